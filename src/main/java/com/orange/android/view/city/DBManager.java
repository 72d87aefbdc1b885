/*
 * openDatabase must run before getDatabase or closeDatabase. It copies the raw resource to the
 * database path only when no file is there yet, then opens that file. Later opens reuse the
 * existing copy, so a changed resource does not replace it.
 */
package com.orange.android.view.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.orange.libaray.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the area database that ships with the app (res/raw/city, with the table
 * province(code, name)). On first use it is copied to the app's database folder.
 */
public class DBManager {
  private static final String DB_NAME = "city.db";

  private Context context;
  private SQLiteDatabase database;

  public DBManager(Context context) {
    this.context = context;
  }

  public void openDatabase() {
    // getDatabasePath gives a path in the app's own database folder; that folder may not exist
    // yet.
    File dbFile = context.getDatabasePath(DB_NAME);
    if (!dbFile.exists()) {
      copyDatabase(dbFile);
    }
    // Because this is openOrCreate, an absent or empty file still opens.
    database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
  }

  private void copyDatabase(File dbFile) {
    try {
      // The parent folder is created first because FileOutputStream cannot create missing folders.
      dbFile.getParentFile().mkdirs();
      InputStream is = context.getResources().openRawResource(R.raw.city);
      FileOutputStream fos = new FileOutputStream(dbFile);
      byte[] buffer = new byte[8192];
      int count;
      // read returns -1 at the end of the stream. Copying in 8KB chunks keeps memory use flat
      // whatever the size of the resource.
      while ((count = is.read(buffer)) > 0) {
        fos.write(buffer, 0, count);
      }
      fos.close();
      is.close();
    } catch (IOException e) {
      // The database then opens empty and its queries fail.
      Log.e("DBManager", "copy database failed", e);
    }
  }

  public SQLiteDatabase getDatabase() {
    // Null until openDatabase has run.
    return database;
  }

  public void closeDatabase() {
    database.close();
  }
}
