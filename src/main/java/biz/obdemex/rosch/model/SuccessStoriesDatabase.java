/*
 * SQLiteOpenHelper singleton for successstories.db at version 2. It creates the stories and infos
 * tables, upgrades older files and points the models' static handle at the writable database.
 * getInstance must run before any model query. close() clears both statics, so the next
 * getInstance opens a fresh helper and handle.
 */
package biz.obdemex.rosch.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import biz.obdemex.rosch.logging.ETBLogger;

public class SuccessStoriesDatabase extends SQLiteOpenHelper {
  
  private static final ETBLogger LOG = ETBLogger.getLogger(SuccessStoriesDatabase.class);

  private static final String DATABASE_NAME = "successstories.db";
  private static final int DATABASE_VERSION = 2;

  /**
   * The positional arguments are left table, right table, left column and right column: a, b, x, y
   * give "a LEFT JOIN b ON (a.x = b.y)". The short form leaves out the leading table.
   */
  public static final String JOIN_FORMAT = "%1$s LEFT JOIN %2$s ON (%1$s.%3$s = %2$s.%4$s)";
  public static final String JOIN_FORMAT_SHORT = "LEFT JOIN %2$s ON (%1$s.%3$s = %2$s.%4$s)";
  
  private static SuccessStoriesDatabase INSTANCE = null;
  private static SQLiteDatabase SQLITEDB = null;

  /**
   * Creates the helper and the writable handle once, and again after close. Every call points the
   * models' static db at that handle again.
   */
  private static void initialize(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new SuccessStoriesDatabase(context);
    }
    if (SQLITEDB == null) {
      SQLITEDB = INSTANCE.getWritableDatabase();
    }
    setDatabaseForEntities(SQLITEDB);
  }

  public static final SuccessStoriesDatabase getInstance(Context context) {
    SuccessStoriesDatabase.initialize(context);
    return INSTANCE;
  }

  public SQLiteDatabase getDatabase() {
    return SQLITEDB;
  }

  public SuccessStoriesDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Story.db and Info.db name the same inherited static field as BaseModel.db, so all three
   * assignments write one field.
   */
  private static void setDatabaseForEntities(SQLiteDatabase db) {
    BaseModel.db = db;
    Story.db = db;
    Info.db = db;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(Story.SQL_CREATE);
    db.execSQL(Info.SQL_CREATE);

    // onCreate runs inside getWritableDatabase, so the models get the handle even before
    // initialize makes its own call.
    setDatabaseForEntities(db);
  }
  
  /**
   * Drops and recreates both tables, removing every row; it uses the static handle, so getInstance
   * must have run first.
   */
  public void purgeData() {
    SQLITEDB.execSQL(Story.SQL_DROP);
    SQLITEDB.execSQL(Info.SQL_DROP);
    
    SQLITEDB.execSQL(Story.SQL_CREATE);
    SQLITEDB.execSQL(Info.SQL_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    LOG.debug("oldVersion: %d - newVersion: %d", oldVersion, newVersion);
    
    // Any file below version 2 gets the infos table; the stories table is left as it is.
    if ((oldVersion < newVersion) && (oldVersion < 2)) {
      migrateFromVersion1To2(db);
    }
  }

  private void migrateFromVersion1To2(SQLiteDatabase db) {
    db.execSQL(Info.SQL_CREATE);
  }

  @Override
  public synchronized void close() {
    // The models' db still holds the closed handle until the next getInstance points it at a new
    // one.
    if (INSTANCE != null) {
      super.close();
      INSTANCE = null;
      SQLITEDB = null;
    }
  }
}
