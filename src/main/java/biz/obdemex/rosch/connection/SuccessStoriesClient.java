package biz.obdemex.rosch.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.model.Info;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import us.monoid.json.JSONArray;
import us.monoid.web.Resty;

/**
 * Fetches stories and infos from the stories server through Resty and stores them. Every request
 * runs off the main thread and calls back on the main thread, also after a failed fetch.
 */
public class SuccessStoriesClient {

	private static final ETBLogger LOG = ETBLogger.getLogger(SuccessStoriesClient.class);

	/**
	 * Implemented by the screens that redraw once a request has ended.
	 */
	public interface SuccessStoriesClientCallbackInterface {
		void onConnectionFinished();
	}

	/**
	 * Stories changed since the last sync: published ones are saved, withdrawn ones deleted.
	 */
	public static void updateStories(Context context, SuccessStoriesClientCallbackInterface callback) {
		final Context appContext = context.getApplicationContext();
		final String url = SuccessStoriesPreferences.getServerUrl(appContext) + "/stories?since="
				+ SuccessStoriesPreferences.getLastSyncTimestamp(appContext);
		run(callback, new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray stories = new Resty().json(url).array();
					long lastSync = SuccessStoriesPreferences.getLastSyncTimestamp(appContext);
					long count = SuccessStoriesPreferences.getNumberAvailableStoriesOnServer(appContext);
					for (int i = 0; i < stories.length(); i++) {
						Story story = Story.fromJSON(stories.getJSONObject(i).toString());
						if (story.isPublished()) {
							story.save();
						} else if (story.isNotAvailable()) {
							story.delete();
						}
						lastSync = Math.max(lastSync, story.updatedAt);
						count = story.count;
					}
					SuccessStoriesPreferences.setLastSyncTimestamp(appContext, lastSync);
					SuccessStoriesPreferences.setNumberAvailableStoriesOnServer(appContext, count);
					LOG.debug("%d stories updated", stories.length());
				} catch (Exception e) {
					LOG.error(e, "updating stories from %s failed", url);
				}
			}
		});
	}

	/**
	 * Infos created since the last info sync are saved as new.
	 */
	public static void updateInfos(Context context, SuccessStoriesClientCallbackInterface callback) {
		final Context appContext = context.getApplicationContext();
		final String url = SuccessStoriesPreferences.getServerUrl(appContext) + "/infos?since="
				+ SuccessStoriesPreferences.getLastInfoSyncTimestamp(appContext);
		run(callback, new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray infos = new Resty().json(url).array();
					long lastSync = SuccessStoriesPreferences.getLastInfoSyncTimestamp(appContext);
					for (int i = 0; i < infos.length(); i++) {
						Info info = Info.fromJSON(infos.getJSONObject(i).toString());
						info.save();
						lastSync = Math.max(lastSync, info.createdAt);
					}
					SuccessStoriesPreferences.setLastInfoSyncTimestamp(appContext, lastSync);
				} catch (Exception e) {
					LOG.error(e, "updating infos from %s failed", url);
				}
			}
		});
	}

	/**
	 * One story whole, its full text included, as the server gives it after a purchase.
	 */
	public static void updateStory(Context context, String sku, SuccessStoriesClientCallbackInterface callback) {
		final String url = SuccessStoriesPreferences.getServerUrl(context) + "/stories/" + Resty.enc(sku);
		run(callback, new Runnable() {
			@Override
			public void run() {
				try {
					Story.fromJSON(new Resty().json(url).object().toString()).save();
				} catch (Exception e) {
					LOG.error(e, "fetching %s failed", url);
				}
			}
		});
	}

	private static void run(final SuccessStoriesClientCallbackInterface callback, final Runnable request) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				request.run();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onConnectionFinished();
					}
				});
			}
		}).start();
	}
}
