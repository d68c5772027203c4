/*
 * Bilingual notices kept in the infos table, each with a read flag. An Info comes from a cursor
 * row or from JSON, and save() inserts or updates it by id. Static queries test for existence,
 * count rows, detect unread notices, list rows newest first and mark every row as read. All of
 * them use the shared db handle that SuccessStoriesDatabase sets.
 */
package biz.obdemex.rosch.model;

import android.content.ContentValues;
import android.database.Cursor;

import biz.obdemex.rosch.logging.ETBLogger;

import flexjson.JSONDeserializer;

import java.util.Locale;

public class Info extends BaseModel
{
  private static final long serialVersionUID = 1L;
  
  private static final ETBLogger LOG = ETBLogger.getLogger(Info.class);

  public static final String TABLE_NAME = "infos";
  public static final String TEXT_DE = "text_de";
  public static final String TEXT_EN = "text_en";
  public static final String MARKED_AS_READ = "marked_as_read";

  /**
   * The table prefix keeps the column unambiguous when this clause is used in a join.
   */
  public static final String WHERE_ID = Info.TABLE_NAME + "._id = ?";
    
  public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
      + BaseModel.ID + " INTEGER PRIMARY KEY, "
      + Info.TEXT_DE + " TEXT, "
      + Info.TEXT_EN + " TEXT, "
      + Info.MARKED_AS_READ + " INTEGER"
      + ");";

  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + Info.TABLE_NAME;
  
  /**
   * Selects a constant 1 per row, so callers read the cursor's row count; the two queries below
   * add filters to it.
   */
  private static final String SQL_COUNT = "select 1 from " + Info.TABLE_NAME;
  
  private static final String SQL_EXISTS = SQL_COUNT + " where _id=?";
  
  private static final String SQL_EXISTS_NEW_INFOS = SQL_COUNT + " where " + MARKED_AS_READ + "=0";
 
  private static final JSONDeserializer<Info> DESERIALIZER = new JSONDeserializer<Info>();
  
  public static final String[] ALL_COLUMNS = new String[] {
    TABLE_NAME + "." + ID,
    TABLE_NAME + "." + TEXT_DE,
    TABLE_NAME + "." + TEXT_EN,
    TABLE_NAME + "." + MARKED_AS_READ
  };
  
  public String text_de;
  public String text_en;
  public boolean markedAsRead;
  /**
   * Not a table column: neither the cursor constructor nor save() reads or writes it.
   */
  public long createdAt;

  /**
   * English is the default; a German locale returns text_de even when that is null.
   */
  public String getLocalizedText(Locale locale) {
    String text = text_en;
    if (isGerman(locale)) {
      text = text_de;
    }
    return text;
  }

  public Info() {
  }
  
  public Info(final Cursor c) {
    super(c);

    this.text_de = c.getString(c.getColumnIndex(TEXT_DE));
    this.text_en = c.getString(c.getColumnIndex(TEXT_EN));
    // The flag is stored as an INTEGER, so any nonzero value reads as true.
    this.markedAsRead = c.getInt(c.getColumnIndex(MARKED_AS_READ)) != 0;
  }

  @Override
  public String toString() {
    return "Info [text_de=" + text_de + ", text_en=" + text_en + ", markedAsRead=" + markedAsRead + ", id=" + id + "]";
  }

  @Override
  public void save() {
    // Existence is checked by the current id, and the id is written into the row, so the object
    // keeps its id, such as one taken from JSON; insert returns that rowid, or -1 if it fails.
    boolean existing = exists(id);

    values.put(BaseModel.ID, id);
    values.put(Info.TEXT_DE, text_de);
    values.put(Info.TEXT_EN, text_en);

    // The read flag is put only on insert, so updating a freshly built Info leaves the stored flag
    // as markAllAsRead or an earlier insert set it.
    if (!existing) {
      values.put(Info.MARKED_AS_READ, markedAsRead);
      id = db.insert(TABLE_NAME, null, values);
      LOG.trace("added %s with id %d", this.toString(), id);
    } else {
      long affectedRows = db.update(Info.TABLE_NAME, values, WHERE_ID, getWhereArgsId());
      LOG.trace("%d rows have been updated in %s", affectedRows, TABLE_NAME);
    }
  }

  public static boolean exists(long id) {
    boolean exists = false;

    final Cursor cursor = db.rawQuery(SQL_EXISTS, new String[] { Long.toString(id) });

    if (cursor.getCount() > 0) {
      exists = true;
    }
    cursor.close();
    return exists;
  }

  /**
   * Fetches one row per record and returns the cursor's row count.
   */
  public static int count() {
    int count = 0;
    final Cursor cursor = db.rawQuery(SQL_COUNT, new String[0]);

    count = cursor.getCount();
    cursor.close();
    return count;
  }

  public static boolean haveNewInfos() {
    boolean flag = false;
    final Cursor cursor = db.rawQuery(SQL_EXISTS_NEW_INFOS, new String[0]);

    flag = cursor.getCount() > 0;
    cursor.close();
    return flag;
  }  
  
  public static Info fromJSON(String jsonString) {
    return DESERIALIZER.deserialize(jsonString, Info.class);
  }
  
  public static Cursor findAll() {    
    return db.query(Info.TABLE_NAME, Info.ALL_COLUMNS, null, null, null, null, ID + " desc");
  }
  
  public static Cursor findAllNew() {    
    // Only unread rows, with the highest id first.
    return db.query(Info.TABLE_NAME, Info.ALL_COLUMNS, MARKED_AS_READ + "=0", null, null, null, ID + " desc");
  }

  public static void markAllAsRead() {
    ContentValues values = new ContentValues();
    
    // The Boolean is stored as 1; with no where clause, every row is updated.
    values.put(MARKED_AS_READ, true);
    db.update(Info.TABLE_NAME, values, null, null);
  }
  
  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

}
