/*
 * Gives read-only access to a database that ships as an app asset. The first call streams the
 * asset of the same name into the app's database path, and every later call opens that copy
 * directly.
 */
package com.talnotia.ckdictionary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled database asset to the app's database path on first use and opens it.
 */
public class DBReader {

    private Context context;
    private String dbName;

    public DBReader(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public SQLiteDatabase openDataBase() {
        File file = context.getDatabasePath(dbName);
        // An existing file is never replaced, so a changed asset only reaches installs that have
        // no copy yet.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(dbName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Removes a partly written copy so that the next call copies again instead of
                // opening a truncated file.
                file.delete();
                throw new RuntimeException("cannot copy " + dbName, e);
            }
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }
}
