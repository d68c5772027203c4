/*
 * Base class for the SQLite-backed model records. It holds the row id and a static database handle
 * shared by every model, and it supplies delete, equality and hashing by id. It also has helpers
 * that turn a Bitmap into PNG bytes or Base64 text. Subclasses give the table name and implement
 * save(), filling the inherited values map.
 */
package biz.obdemex.rosch.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Base64;

import biz.obdemex.rosch.logging.ETBLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Locale;

public abstract class BaseModel implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  private static final ETBLogger LOG = ETBLogger.getLogger(BaseModel.class);

  public static final String ID = "_id";
  
  /**
   * Static, so every subclass shares this one handle; SuccessStoriesDatabase assigns it, and it
   * must be set before delete() or any subclass query runs.
   */
  public static SQLiteDatabase db = null;
 
  public long id;
  
  /**
   * Column map that subclasses fill in save(); it is transient and kept on the object, so keys put
   * by an earlier save stay in it.
   */
  transient ContentValues values = new ContentValues();
  
  public abstract String getTableName();
  
  public abstract void save();
  
  /**
   * Compares only the language code, ignoring case, so German with any region counts; every other
   * locale returns false.
   */
  public static boolean isGerman(Locale locale) {
    return locale.getLanguage().equalsIgnoreCase("de");
  }
  
  public String idAsString() {
    return String.valueOf(this.id);
  }
  
  public String[] getWhereArgsId() {
    return new String[] {idAsString()};
  }
  
  public BaseModel() {
  }
  
  /**
   * Reads only the _id column, so the cursor must already be positioned on a row that contains it.
   */
  public BaseModel(final Cursor c) {
    id = c.getLong(c.getColumnIndex(ID));
  }
  
  public void delete() {
    db.delete(this.getTableName(), "_id=?", getWhereArgsId());
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Folds the 64-bit id into 32 bits by XOR of its high and low halves; id 5 gives 31*1+5 = 36.
    result = prime * result + (int) (id ^ (id >>> 32));
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      // Exact class comparison, so an Info and a Story with the same id are never equal.
      return false;
    }
    final BaseModel other = (BaseModel) obj;
    if (id != other.id) {
      return false;
    }
    return true;
  }

  public static String imageToBase64(Bitmap bitmap) {
    return Base64.encodeToString(imageToByte(bitmap), Base64.DEFAULT);
  }

  /**
   * Returns null when the bitmap is null or compression fails; PNG is lossless, so the quality
   * argument has no effect.
   */
  public static byte[] imageToByte(Bitmap bitmap) {
    byte[] compressedImage = null;
    if (bitmap != null) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
      if (success) {
        compressedImage = bos.toByteArray();
        try {
          bos.close();
        } catch (IOException e) {
          LOG.error(e.getMessage(), e);
        }
      }
    }
    return compressedImage;
  }
  
}
