package com.galvevik.jp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The local question bank data.db, in the app's databases folder, where
 * Context.openOrCreateDatabase("data.db", ...) finds it.
 */
public class DBUtil {

    private static final String DB_NAME = "data.db";

    private Context context;

    public DBUtil(Context context) {
        this.context = context;
    }

    /**
     * Copies assets/data.db into place the first time (an existing file is never replaced), then
     * opens it. The caller closes the database it gets.
     */
    public SQLiteDatabase openDatabase() {
        File dbFile = context.getDatabasePath(DB_NAME);
        synchronized (DBUtil.class) {
            if (!dbFile.exists()) {
                Log.e("db_file", "!exists");
                dbFile.getParentFile().mkdirs();
                try {
                    InputStream is = context.getAssets().open(DB_NAME);
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial copy would count as present next time and never be recopied.
                    dbFile.delete();
                }
            }
        }
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }
}
