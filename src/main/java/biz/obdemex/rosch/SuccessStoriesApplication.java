package biz.obdemex.rosch;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import biz.obdemex.rosch.logging.ETBLogService;
import biz.obdemex.rosch.model.SuccessStoriesDatabase;

/**
 * Opens the database, so that the models' shared handle is set before any screen queries, and
 * hands the context to the log service, which then reads the stored logging settings.
 */
public class SuccessStoriesApplication extends Application {

	private static final String FONT_ASSET = "fonts/DejaVuSans.ttf";

	private static Typeface font = null;

	@Override
	public void onCreate() {
		super.onCreate();
		SuccessStoriesDatabase.getInstance(this);
		ETBLogService.getInstance(this);
	}

	/**
	 * The app font, loaded from the assets on the first call and shared afterwards.
	 */
	public static synchronized Typeface getFont(Context context) {
		if (font == null) {
			font = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
		}
		return font;
	}

	public static float convertPixelsToDp(float px, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return px / metrics.density;
	}
}
