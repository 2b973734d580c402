/*
 * Gathers the files under a storage root in one of two ways. For a plain path, startOp lists the
 * root, counts every file in depth, sizes trackedPaths to that count, then walks the same tree
 * again to fill it in the same order. For a DocumentFile root, it walks the tree depth first and
 * writes one fileInfo row per entry through helper.db, skipping rows that already exist with
 * identical values.
 */
package com.zaltetec.feynf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.provider.DocumentFile;

import java.io.File;

public class dirTraverse {

    /**
     * Next free slot in trackedPaths during the fill pass.
     */
    private int trackedIndex;

    private File opDir;
    private int fileCount;
    private int dirCount;
    private int dirDocCount;
    private File rootFiles[];
    private DocumentFile rootDocFiles[];
    private DocumentFile dirDocFiles[];
    private DocumentFile trackedDocFiles[];
    private String trackedPaths[];
    private helper helper;
    private Context context;

    dirTraverse(Context ctx){
        context = ctx;
        helper = new helper(context);
    }

    public void startOp(String storage){
        File rootDir = new File(storage);

        opDir = rootDir;

        dirCount  = 0;
        fileCount = 0;
        // Reset so a repeated startOp counts and fills from zero rather than adding to the last
        // run.
        trackedIndex = 0;

        // Must run first, since it sets rootFiles, which the next two calls walk.
        getDirCount();
        getFilesCount(rootFiles);
        // The fill pass assumes the tree has not changed since counting, as trackedPaths holds
        // exactly fileCount slots.
        getFilesArray(rootFiles);

    }

    public void startOp(DocumentFile docFileRoot){

        setFilesInDB(docFileRoot);

    }

    private void getDirCount(){
        File iternalPaths [] = opDir.listFiles();
        // A root that can't be listed, as without the storage permission, counts as empty.
        if (iternalPaths == null) iternalPaths = new File[0];
        rootFiles = iternalPaths;
        dirCount = iternalPaths.length;

    }

    private void getDirCount(DocumentFile dFileRoot){
        DocumentFile iternalPaths [] = dFileRoot.listFiles();
        dirDocFiles = iternalPaths;
        dirDocCount = iternalPaths.length;
    }

    private void getFilesCount(File dPaths[]){
        for(File path : dPaths){
            if(path.isFile()){
                fileCount++;
            }else if(path.isDirectory()){
                File[] tempDirPaths = path.listFiles();
                if (tempDirPaths != null) getFilesCount(tempDirPaths);
            }
        }
        // Each recursive level reassigns the array, but the outermost call finishes last, so the
        // final size is the full total.
        trackedPaths = new String[fileCount];

    }

    private void getFilesCount(DocumentFile[] docPaths){
        for(DocumentFile path : docPaths){
            if(path.isFile()){
                fileCount++;
            }else if (path.isDirectory()) {
                DocumentFile[] tempDirPaths = path.listFiles();
                getFilesCount(tempDirPaths);
            }

        }
        trackedDocFiles = new DocumentFile[fileCount];

    }

    public void getFilesArray(File dPaths[]) {
        for(File path : dPaths){
            if(path.isFile()){
                trackedPaths[trackedIndex] = path.getPath();
                trackedIndex++;

            }else if(path.isDirectory()){
                File[] tempDirPaths = path.listFiles();
                if (tempDirPaths != null) getFilesArray(tempDirPaths);
            }
        }
    }

    private void setFilesInDB(DocumentFile docRoot){

        DocumentFile[] dPaths = docRoot.listFiles();
        // Takes the third "/"-separated segment; for "/storage/ABCD-1234" the leading slash yields
        // an empty first segment, so this is "ABCD-1234".
        String remStorage = helper.extStorage.split("/")[2];

        for(DocumentFile path : dPaths){

                // Turns a document id such as "ABCD-1234:Music" into the path
                // "/storage/ABCD-1234/Music".
                String parentDir = path.getParentFile().getUri().getLastPathSegment().replaceFirst(remStorage+":", "/storage/" + remStorage + "/");
                if (path.isFile()) {
                    insertData(path.getName(), path.getUri().toString(), 1, parentDir, 0);
                } else if (path.isDirectory()) {

                    // Children are inserted before their directory, so rows appear in post-order.
                    setFilesInDB(path);                                                                             //Keep traversing (depth first)
                    // files_count holds only direct children, not all descendants.
                    insertData(path.getName(), path.getUri().toString(), 0, parentDir,  path.listFiles().length);  //Insert the number of direct entries of the directory.



                }
            }

        }

    private void insertData (String name, String uri, int isFile, String parentDir, int filesCount){
        // All six columns must match to count as a duplicate, so a directory whose entry count
        // changed gets a second row.
        if(rowCount(name, uri, isFile, parentDir, filesCount)<1) {
            int storageLocation = helper.getFileStorageLocation(uri);
            ContentValues values = new ContentValues();
            values.put("file_name", name);
            values.put("file_uri", uri);
            values.put("storage", storageLocation);
            values.put("is_file", isFile);
            values.put("parent_dir", parentDir);
            values.put("files_count", filesCount);

            helper.db.insert("fileInfo", null, values);
        }
    }

    private int rowCount(String name, String uri, int isFile, String parentDir, int filesCount){
        int storageLocation = helper.getFileStorageLocation(uri);

        // Parameters are bound as strings, so numeric columns are compared by their text form.
        Cursor cursor = helper.db.rawQuery("SELECT * FROM fileInfo WHERE file_name=? AND file_uri=? AND storage=? AND is_file=? AND parent_dir=? AND files_count=?",
                new String[]{name, uri, String.valueOf(storageLocation), String.valueOf(isFile), parentDir, String.valueOf(filesCount)});
        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    public String[] getData(){
        return trackedPaths;
    }

    public DocumentFile[] getData(int mode){
        return trackedDocFiles;
    }

}
