/*
 * Keeps storage and database state that all instances share in static fields. The constructor
 * opens the shared SQLite database, finds a removable volume under /storage, and records the
 * primary external storage path, each only once. Later instances find these fields already set and
 * skip that work. The other methods are small helpers: a rounded percentage, joining two arrays,
 * classifying a path by storage, and testing whether a directory has subdirectories.
 */
package com.zaltetec.feynf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

public class helper {
    public static String extStorage, intStorage;
    public int sdkVersion = Build.VERSION.SDK_INT;
    public String[] storages = {"null", "null"};
    public boolean canWriteRem;
    private Context context;
    public static int filtrdFilesSize;
    public static ArrayList<String> filtrdFilePathsStringArrayList = new ArrayList<>();
    public static SQLiteDatabase db;
    public static boolean is_set_saf = false;
    public static int virtualBackStackTop;
    public static DocumentFile extRootDocFileRef;

    helper(Context context) {
        this.context = context;
        initDB();
        getRemStorage();
        getDefaultStorage();
    }

    /**
     * Rounds to the nearest percent, e.g. total 3 and current 1 gives 33.33, so 33. A total of 0
     * gives 0 when current is 0, and Integer.MAX_VALUE when current is positive.
     */
    public int getPercent(int total, int current) {
        double val = Math.round(current/(double)total * 100);
        return (int)val;
    }

    public void initDB() {
        // db is static, so only the first instance builds dbHelper, and every later instance
        // reuses that handle.
        if (db == null) {
            dbHelper dbHelper = new dbHelper(context);
            db = dbHelper.getReadableDatabase();
        }
    }

    public void getRemStorage() {
        File[] r = new File("/storage/").listFiles();
        // extStorage is static, so once found the scan is skipped by later instances. An
        // unlistable /storage leaves it null.
        if (extStorage == null && r != null) {
            for (File i : r) {
                // A candidate must differ from the primary external storage in both path and
                // usable space, and must be a readable directory.
                if (!i.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) && i.getUsableSpace() != Environment.getExternalStorageDirectory().getUsableSpace() && i.isDirectory() && i.canRead()) {
                    // An empty first candidate still ends the scan through the break, so
                    // extStorage stays null.
                    if (i.listFiles() != null && i.listFiles().length > 0) {
                        extStorage = i.getAbsolutePath();
                    }
                    // only the first matching storage directory is considered
                    break;
                }
            }
        }
    }

    public void getDefaultStorage() {
        if (intStorage == null) {
            intStorage = Environment.getExternalStorageDirectory().toString();
        }
    }
    public String[] addArray(String[] x, String[] y){
        int xL = 0,yL = 0;
        if(x != null){ xL = x.length;}
        if(y != null){yL = y.length;}
        int newL = xL + yL;
        ArrayList<String> newArr = new ArrayList<>();
        int i;
        for(i = 0; i < xL; i++){
            newArr.add(x[i]);
        }
        for( i = 0; i < yL; i++){
            newArr.add(y[i]);
        }
        // A null argument counts as empty, so addArray(null, null) returns a zero-length array.
        return newArr.toArray(new String[newL]);
    }
    public int getFileStorageLocation(String currentFilePath){
        int returnVal;
        String remStorage;
        if(extStorage != null){
            // Takes the third path segment, e.g. /storage/ABCD-1234 gives ABCD-1234. The test
            // below is a substring match anywhere in the path.
            remStorage = extStorage.split("/")[2];
        }
        else{
            remStorage = "//__null__//";
        }
        if(currentFilePath.contains(remStorage)){
            returnVal = 1;
        }
        else{
            returnVal = 0;
        }
        return returnVal;
    }
    /**
     * Returns true when the path can't be listed or none of its children can be listed, that is,
     * when it has no readable subdirectory.
     */
    public boolean isLastDir(String filePath){
        boolean returnVal = true;
        File tempFile = new File(filePath);
        File [] temFileChilds = tempFile.listFiles();
        if (temFileChilds == null) return returnVal;
        for(File f: temFileChilds){
            if(f.listFiles() != null){
                returnVal = false;
            }
        }
        return returnVal;
    }

}
