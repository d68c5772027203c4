package biz.obdemex.rosch.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import flexjson.ObjectBinder;
import flexjson.ObjectFactory;

import java.lang.reflect.Type;

/**
 * Turns an image sent by the stories server as a base64 PNG string into a Bitmap.
 */
public class BitmapObjectFactory implements ObjectFactory {

	@Override
	public Object instantiate(ObjectBinder context, Object value, Type targetType, @SuppressWarnings("rawtypes") Class targetClass) {
		if (value == null || TextUtils.isEmpty(value.toString())) {
			return null;
		}
		byte[] data = Base64.decode(value.toString(), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
