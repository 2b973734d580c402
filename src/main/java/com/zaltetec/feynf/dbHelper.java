package com.zaltetec.feynf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database; table fileInfo holds one row per SD-card file or folder that
 * dirTraverse indexes, for finalActivity to find its DocumentFile by path.
 */
public class dbHelper extends SQLiteOpenHelper {

    dbHelper(Context context) {
        super(context, "feynf.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE fileInfo (file_name TEXT, file_uri TEXT, storage INTEGER, is_file INTEGER, parent_dir TEXT, files_count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
