/*
 * List-based counterpart of BaseActivity with the same header buttons, menu, font helper and
 * navigation handlers, plus a dialog listing new infos. On resume, if the disclaimer is accepted
 * and a reload is due, stories are fetched. The isUpdatingInfos flag then turns the shared
 * onConnectionFinished callback into a two-step chain that fetches infos after the stories. When
 * that second fetch ends with new infos, showDialog builds the dialog through onCreateDialog, and
 * dismissing it closes its cursor and removes it so it is rebuilt next time.
 */
package biz.obdemex.rosch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.obdemex.rosch.adapter.InfoListAdapter;
import biz.obdemex.rosch.connection.SuccessStoriesClient;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.model.Info;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import flexjson.JSONException;

public abstract class BaseListActivity extends ListActivity implements SuccessStoriesClient.SuccessStoriesClientCallbackInterface {

	private static final ETBLogger LOG = ETBLogger.getLogger(BaseListActivity.class);

	/**
	 * The only dialog id this activity builds; onCreateDialog ignores the id it is given.
	 */
	private static final int INFO_DIALOG_ID = 0;
	
	protected String query = null;
	/**
	 * Tells which request the next onConnectionFinished belongs to: false while stories load, true
	 * while infos load.
	 */
	private boolean isUpdatingInfos;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// subclasses decide whether the search and refresh buttons are shown
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		Button btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnSearch.setVisibility(isSearchVisible() ? View.VISIBLE : View.GONE);
		btnRefresh.setVisibility(isRefreshVisible() ? View.VISIBLE : View.GONE);

		// Stories are not fetched until the disclaimer has been accepted.
		if (SuccessStoriesPreferences.isDisclaimerAccepted(this) &&
			SuccessStoriesPreferences.shouldStartAutomaticReload(this)) 
			SuccessStoriesClient.updateStories(this, this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout infoListView = (LinearLayout) getLayoutInflater().inflate(R.layout.info_list, null);
		ListView listView = (ListView) infoListView.findViewById(android.R.id.list);
		// Only the infos returned by findAllNew at the moment the dialog is built are listed.
		listView.setAdapter(new InfoListAdapter(this, Info.findAllNew()));
		builder.setView(infoListView)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Its cursor is closed and the dialog forgotten, so the next showDialog lists the infos new then.
					((InfoListAdapter) listView.getAdapter()).getCursor().close();
					removeDialog(INFO_DIALOG_ID);
				}
			})
			.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marking them read before dismissing makes haveNewInfos false after later
					// updates unless more infos arrive; closing the dialog any other way skips
					// this, so those infos stay new and are shown again.
					Info.markAllAsRead();
					dialog.dismiss();
				}
			});
			
		return builder.create();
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
		return super.onOptionsItemSelected(item);
	}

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
	
	
	public void updateStories(View v) throws JSONException {
		LOG.debug("updating stories");
		// Uses the same client as onResume, so a manual refresh also runs the two-step chain in
		// onConnectionFinished.
		SuccessStoriesClient.updateStories(this, this);
	}

	
	@Override
	public void onConnectionFinished() {
		
		// Example: after a reload, the first callback finds the flag false, records the reload
		// time, sets the flag and requests infos; the second callback finds it true, shows the
		// dialog only if new infos exist, and clears the flag so the next reload starts at the
		// stories again.
		if (isUpdatingInfos) {
			
			if (Info.haveNewInfos()) 
				showDialog(INFO_DIALOG_ID);
			
			isUpdatingInfos = false;
			
		} else {
			
			SuccessStoriesPreferences.updateLastAutomaticReload(this);
			
			// The flag is set before updateInfos is called so that its callback is taken as the
			// info step.
			isUpdatingInfos = true;
			SuccessStoriesClient.updateInfos(this, this);
		}
	}
	
	
	
	
	public void onInfo(View v) { 
		GeneralInfoActivity.show(this);
	}	
	
}
