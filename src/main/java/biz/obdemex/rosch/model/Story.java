/*
 * Stories in the stories table: PNG image blobs, German and English texts, a SKU and a free flag.
 * A Story is built from a cursor row or from JSON through flexjson, with the two image fields
 * handed to BitmapObjectFactory. save() inserts or updates by id, and static finders return
 * cursors or single stories. Equality needs both the id and the SKU to match. The state, purchase
 * and notification fields live only on the object and are never read from or written to the table.
 */
package biz.obdemex.rosch.model;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import biz.obdemex.rosch.billing.Consts;
import biz.obdemex.rosch.connection.BitmapObjectFactory;
import biz.obdemex.rosch.logging.ETBLogger;

import flexjson.JSONDeserializer;

import java.util.Date;
import java.util.Locale;

public class Story extends BaseModel {
  private static final long serialVersionUID = 1L;

  private static final ETBLogger LOG = ETBLogger.getLogger(Story.class);

  public static final String TABLE_NAME = "stories";
  public static final String STORY_IMAGE = "storyImage";
  public static final String PERSON_IMAGE = "personImage";
  public static final String SKU = "sku";
  public static final String TITLE = "title";
  public static final String TITLE_EN = "title_en";
  public static final String NARRATOR = "narrator";
  public static final String PUBLISHED_AT = "publishedAt";
  public static final String SHORT_TEXT = "shortText";
  public static final String SHORT_TEXT_EN = "shortText_en";
  public static final String TEXT = "text";
  public static final String TEXT_EN = "text_en";
  public static final String FREE = "free";

  public static final String WHERE_ID = Story.TABLE_NAME + "._id = ?";
  public static final String WHERE_SKU = Story.TABLE_NAME + "." + SKU + " = ?";

  /**
   * The column is AUTOINCREMENT, but save() always writes the object's own id.
   */
  public static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                                        + BaseModel.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                                        + Story.STORY_IMAGE + " BLOB, "
                                        + Story.PERSON_IMAGE + " BLOB, "
                                        + Story.SKU + " TEXT, "
                                        + Story.TITLE + " TEXT, "
                                        + Story.TITLE_EN + " TEXT, "
                                        + Story.PUBLISHED_AT + " INTEGER, "
                                        + Story.SHORT_TEXT + " TEXT, "
                                        + Story.SHORT_TEXT_EN + " TEXT, "
                                        + Story.TEXT + " TEXT, "
                                        + Story.TEXT_EN + " TEXT, "
                                        + Story.FREE + " INTEGER, "
                                        + Story.NARRATOR + " TEXT"
                                        + ");";

  public static final String SQL_DROP = "DROP TABLE IF EXISTS " + Story.TABLE_NAME;
  
  private static final String SQL_COUNT = "select 1 from " + Story.TABLE_NAME;
  
  private static final String SQL_EXISTS = SQL_COUNT + " where _id=?";

  private transient static final JSONDeserializer<Story> DESERIALIZER = new JSONDeserializer<Story>();
  
  @SuppressWarnings("rawtypes")
  private transient static final BitmapObjectFactory BITMAP_OBJECT_FACTORY = new BitmapObjectFactory();

  static {
    // Registers the factory for the two image paths, so their JSON values are built by
    // BitmapObjectFactory rather than by default binding.
    DESERIALIZER.use(Story.STORY_IMAGE, BITMAP_OBJECT_FACTORY);
    DESERIALIZER.use(Story.PERSON_IMAGE, BITMAP_OBJECT_FACTORY);
  }
  
  public static final String[] ALL_COLUMNS = new String[] {
    TABLE_NAME + "." + ID,
    TABLE_NAME + "." + STORY_IMAGE,
    TABLE_NAME + "." + PERSON_IMAGE,
    TABLE_NAME + "." + SKU,
    TABLE_NAME + "." + TITLE,
    TABLE_NAME + "." + TITLE_EN,
    TABLE_NAME + "." + PUBLISHED_AT,
    TABLE_NAME + "." + SHORT_TEXT,
    TABLE_NAME + "." + SHORT_TEXT_EN,
    TABLE_NAME + "." + TEXT,
    TABLE_NAME + "." + TEXT_EN,
    TABLE_NAME + "." + NARRATOR,
    TABLE_NAME + "." + FREE
  };
  
  /**
   * A lighter list: it lacks personImage, the short texts and the full texts, so Story(Cursor),
   * which reads those columns, needs a cursor built with ALL_COLUMNS instead.
   */
  public static final String[] LIST_COLUMNS = new String[] {
    TABLE_NAME + "." + ID,
    TABLE_NAME + "." + STORY_IMAGE,
    TABLE_NAME + "." + SKU,
    TABLE_NAME + "." + TITLE,
    TABLE_NAME + "." + TITLE_EN,
    TABLE_NAME + "." + PUBLISHED_AT,
    TABLE_NAME + "." + NARRATOR,
    TABLE_NAME + "." + FREE
  };

  /**
   * state, notificationId, purchaseState, updatedAt and count are not table columns; only JSON or
   * callers set them.
   */
  public static final String STATE = "state";
  public static final String STATE_PUBLISHED = "PUBLISHED";
  public static final String STATE_NOT_AVAILABLE = "NOT_AVAILABLE";
  
  public Bitmap  storyImage;
  public Bitmap  personImage;
  public String  sku;
  public String  title;
  public String  title_en;
  public String  narrator;
  public String  state;
  public Date    publishedAt;
  public String  shortText;
  public String  shortText_en;
  public String  text;
  public String  text_en;
  public boolean free;

  public long    updatedAt;
  public long    count;

  /**
   * The localized getters share one rule: a German locale picks the field without the _en suffix,
   * and any other locale picks the _en field.
   */
  public String getLocalizedTitle(Locale locale) {
    String title = this.title_en;
    if (isGerman(locale)) {
      title = this.title;
    }
    return title;
  }
  
  public String getLocalizedShortText(Locale locale) {
    String shortText = this.shortText_en;
    if (isGerman(locale)) {
      shortText = this.shortText;
    }
    return shortText;
  }

  public String getLocalizedText(Locale locale) {
    String text = this.text_en;
    if (isGerman(locale)) {
      text = this.text;
    }
    return text;
  }

  public String notificationId;

  public Consts.PurchaseState purchaseState;

  public Story() {
  }

  public Story(final Cursor c) {
    super(c);

    this.storyImage = cursorToBitmap(c, STORY_IMAGE);
    this.personImage = cursorToBitmap(c, PERSON_IMAGE);
    this.sku = c.getString(c.getColumnIndex(SKU));
    this.title = c.getString(c.getColumnIndex(TITLE));
    this.title_en = c.getString(c.getColumnIndex(TITLE_EN));
    this.narrator = c.getString(c.getColumnIndex(NARRATOR));
    // The date is stored as epoch milliseconds, which save() writes with getTime().
    long millis = c.getLong(c.getColumnIndex(PUBLISHED_AT));
    this.publishedAt = new Date(millis);
    this.shortText = c.getString(c.getColumnIndex(SHORT_TEXT));
    this.shortText_en = c.getString(c.getColumnIndex(SHORT_TEXT_EN));
    this.text = c.getString(c.getColumnIndex(TEXT));
    this.text_en = c.getString(c.getColumnIndex(TEXT_EN));
    this.free = c.getInt(c.getColumnIndex(FREE)) != 0;
  }

  @Override
  public String toString() {
    return "Story [title=" + title + ", publishedAt=" + publishedAt + "]";
  }
  
  /**
   * Returns null for a NULL blob; decodeByteArray also returns null when the bytes are not a
   * decodable image.
   */
  public static Bitmap cursorToBitmap(final Cursor c, String columnName) {
    Bitmap bitmap = null;
    byte[] data = c.getBlob(c.getColumnIndex(columnName));
    if (data != null) {
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    }
    return bitmap;
  }

  @Override
  public void save() {
    final boolean existing = exists(id);

    values.put(BaseModel.ID, id);
    // Images are written only when present, so an update from a Story without images keeps the
    // blobs already stored.
    if (this.storyImage != null) {
      values.put(Story.STORY_IMAGE, imageToByte(this.storyImage));
    }
    if (this.personImage != null) {
      values.put(Story.PERSON_IMAGE, imageToByte(this.personImage));
    }
    values.put(Story.SKU, sku);
    values.put(Story.TITLE, title);
    values.put(Story.TITLE_EN, title_en);
    values.put(Story.NARRATOR, narrator);
    // publishedAt must be non-null here, or getTime() throws.
    values.put(Story.PUBLISHED_AT, publishedAt.getTime());
    values.put(Story.SHORT_TEXT, shortText);
    values.put(Story.SHORT_TEXT_EN, shortText_en);
    values.put(Story.FREE, free);
    
    // Empty or null full texts are skipped, so updating from list or JSON data without text keeps
    // the stored text; isPurchased depends on that text.
    if (!TextUtils.isEmpty(text)) {
      values.put(Story.TEXT, text);
    }
    if (!TextUtils.isEmpty(text_en)) {
      values.put(Story.TEXT_EN, text_en);
    }
    
    if (!existing) {
      id = db.insert(TABLE_NAME, null, values);
      LOG.trace("added %s with id %d", this.toString(), id);
    } else {
      long affectedRows = db.update(Story.TABLE_NAME, values, WHERE_ID, getWhereArgsId());
      LOG.trace("%d rows have been updated in %s", affectedRows, TABLE_NAME);
    }
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    // Mixes the id hash with the SKU hash: id 5 with a null SKU gives 31*36+0 = 1116.
    int result = super.hashCode();
    result = prime * result + ((sku == null) ? 0 : sku.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!super.equals(obj)) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    }
    final Story other = (Story) obj;
    if (sku == null) {
      if (other.sku != null) {
        return false;
      }
    } else if (!sku.equals(other.sku)) {
      return false;
    }
    return true;
  }
  

  public static Story fromJSON(String jsonString) {
    return DESERIALIZER.deserialize(jsonString, Story.class);
  }
  
  public static Cursor findAll() {    
    // Uses LIST_COLUMNS, newest publishedAt first.
    return db.query(Story.TABLE_NAME, Story.LIST_COLUMNS, null, null, null, null, Story.PUBLISHED_AT + " desc");
  }

  public static Cursor findAll(String filter) {
    LOG.debug("findAll: %s", filter);
    // %% yields a literal percent sign, so the filter abc becomes %abc%, a substring match; any %
    // or _ inside the filter still acts as a LIKE wildcard.
    String filterFormatted = String.format("%%%s%%", filter);
    StringBuilder where = new StringBuilder();
    
    where.append(Story.TABLE_NAME).append(".").append(Story.TITLE)
           .append(" LIKE ?");
    where.append(" OR ");
    where.append(Story.TABLE_NAME).append(".").append(Story.NARRATOR)
           .append(" LIKE ?");
    where.append(" OR ");
    where.append(Story.TABLE_NAME).append(".").append(Story.SHORT_TEXT)
           .append(" LIKE ?");
    where.append(" OR ");
    where.append(Story.TABLE_NAME).append(".").append(Story.TEXT)
           .append(" LIKE ?");
    
    // one bound pattern per LIKE placeholder
    String[] whereArgs = new String[] { filterFormatted, filterFormatted, filterFormatted, filterFormatted };
    
    LOG.debug("findAll, where: %s", where.toString());
    
    // Searches only title, narrator, shortText and text (the German fields), binding one pattern
    // per placeholder and sorting newest first.
    return db.query(Story.TABLE_NAME, Story.ALL_COLUMNS, where.toString(), whereArgs, null, null, Story.PUBLISHED_AT + " desc");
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

  public static int count() {
    int count = 0;
    final Cursor cursor = db.rawQuery(SQL_COUNT, new String[0]);

    count = cursor.getCount();
    cursor.close();
    return count;
  }
  
  /**
   * Returns the first matching row, or null when there is none or any exception occurs.
   */
  public static Story findById(long id) {
    Story story = null;
    
    try {
      String where = Story.WHERE_ID;
      String[] whereArgs = new String[] { Long.toString(id) };
      
      Cursor c = db.query(Story.TABLE_NAME, Story.ALL_COLUMNS, where, whereArgs, null, null, null);
      
      if (c.getCount() > 0) {
        if (c.moveToNext()) {
          story = new Story(c);
        }
      }
      c.close();      
      LOG.debug("findById(%d): %s", id, story);
    } catch (Exception e) { }
    
    return story;
  }
  
  /**
   * Same as findById, but by SKU; when several rows share a SKU, the first row the query returns
   * wins.
   */
  public static Story findBySku(String sku) {
    Story story = null;
    
    try {
      String where = Story.WHERE_SKU;
      String[] whereArgs = new String[] { sku };
      
      Cursor c = db.query(Story.TABLE_NAME, Story.ALL_COLUMNS, where, whereArgs, null, null, null);
      
      if (c.getCount() > 0) {
        if (c.moveToNext()) {
          story = new Story(c);
        }
      }
      c.close();
      LOG.debug("findBySku(%s): %s", sku, story);
    } catch (Exception e) { }
    
    return story;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * state must be set, for example from JSON, because the cursor constructor never loads it.
   */
  public boolean isPublished() {
    return state.equals(STATE_PUBLISHED);
  }

  public boolean isNotAvailable() {
    return state.equals(STATE_NOT_AVAILABLE);
  }
  
  /**
   * True only for a paid story whose full German text is stored.
   */
  public boolean isPurchased() {
    return !this.free && !TextUtils.isEmpty(this.text);
  }
}
