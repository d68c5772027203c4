/*
 * Shared base for the app's plain screens. On each resume it shows or hides the header's search
 * and refresh buttons through two hooks that return false unless overridden, and it starts a story
 * reload when the preferences say one is due. The header buttons reach the click handlers below,
 * which open the list, grid or info screens with the current query, or start a manual reload. The
 * reload client calls back onConnectionFinished, which records the time of the reload and so feeds
 * the next resume's check.
 */
package biz.obdemex.rosch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.obdemex.rosch.connection.SuccessStoriesClient;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import org.json.JSONException;

public abstract class BaseActivity extends Activity implements SuccessStoriesClient.SuccessStoriesClientCallbackInterface {
	
	private static final ETBLogger LOG = ETBLogger.getLogger(BaseActivity.class);
	
	/**
	 * Search text handed to the list and grid screens as the "query" extra; it stays null unless a
	 * subclass sets it.
	 */
	protected String query = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// subclasses decide whether the search and refresh buttons are shown
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		Button btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnSearch.setVisibility(isSearchVisible() ? View.VISIBLE : View.GONE);
		btnRefresh.setVisibility(isRefreshVisible() ? View.VISIBLE : View.GONE);
		
		if (SuccessStoriesPreferences.shouldStartAutomaticReload(this)) {
			// This activity is passed both as context and as callback, so onConnectionFinished
			// below runs when the reload ends.
			SuccessStoriesClient.updateStories(this, this);
		}
	}
	
	
	/**
	 * Inflate the menu; this adds items to the action bar if it is present.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.general_info:
				GeneralInfoActivity.show(this);
				break;
				
		}
		// The general-info case still falls through to the superclass, so every item reports the
		// superclass's return value rather than a fixed true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Walks the view tree depth first: each TextView found, Buttons included since they extend
	 * TextView, gets the app font, and nested ViewGroups are searched recursively.
	 */
	protected void setFontForChildTextViews(ViewGroup vg) {
		Typeface font = SuccessStoriesApplication.getFont(this);
		
		for (int i = 0; i < vg.getChildCount(); ++i) {
			View child = vg.getChildAt(i);
			
			if (child instanceof TextView) {
				((TextView) child).setTypeface(font);
			} else if (child instanceof ViewGroup) {
				setFontForChildTextViews((ViewGroup) child);
			}
		}
	}

	
	protected boolean isSearchVisible() {
		return false;
	}
	
	protected boolean isRefreshVisible() {
		return false;
	}
	
	public void showAsList(View v) {
		Intent intent = new Intent(this, StoriesListActivity.class);
		// CLEAR_TOP removes activities stacked above an existing list screen instead of piling up
		// another copy of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("query", query);
		startActivity(intent);
	}
	
	
	public void showAsGrid(View v) {
		Intent intent = new Intent(this, StoriesGridActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("query", query);
		startActivity(intent);
	}
	
	
	public void showRoschInfo(View v) {
		Intent intent = new Intent(this, RoschInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	/**
	 * Bound to the refresh button; it uses the same client and callback as the automatic reload,
	 * so a manual refresh also resets the automatic reload timer.
	 */
	public void updateStories(View v) throws JSONException {
		LOG.debug("updating stories");
		SuccessStoriesClient.updateStories(this, this);
	}

	
	@Override
	public void onConnectionFinished() {
		// Recording the time here means shouldStartAutomaticReload in onResume measures from the
		// last finished reload, whether automatic or manual.
		SuccessStoriesPreferences.updateLastAutomaticReload(this);
	}
	
	public void onInfo(View v) {
		GeneralInfoActivity.show(BaseActivity.this);	
	}	
}
