/*
 * Shows the locally stored stories as a list, either all of them or only those matching a search
 * query kept in the inherited query field. The list has a footer that shows counts and
 * clear-search controls. On creation it asks Disclaimer to show its confirmation. Once the user
 * agrees, a story update is requested from the server and the current intent is checked for a
 * search. Search intents, resuming, a finished server connection and clearing the search each
 * rebuild the list with a new cursor adapter and close the old adapter's cursor. Selecting an item
 * opens the detail screen with that row's id.
 */
package biz.obdemex.rosch;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import biz.obdemex.rosch.adapter.StoriesListAdapter;
import biz.obdemex.rosch.connection.SuccessStoriesClient;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

/**
 * List of stories. 
 *
 */
public class StoriesListActivity extends BaseListActivity
		implements Disclaimer.OnDisclaimerAgreedTo 
{

	private static final ETBLogger LOG = ETBLogger.getLogger(StoriesListActivity.class);
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stories_list);

		// Zero divider height removes the separator lines between rows.
		getListView().setDividerHeight(0);
		
        // The result is only logged; the server update and intent handling happen in
        // onDisclaimerAgreedTo.
        boolean confirmed = Disclaimer.showConfirm(this);
        if (confirmed) {
        	LOG.debug("Disclaimer confirmed");
        }
        else {
        	LOG.debug("Disclaimer not confirmed");
        }
	}

	@Override
	public void onDisclaimerAgreedTo() {
		// When the connection ends, onConnectionFinished below redraws the list with the fetched
		// stories.
		SuccessStoriesClient.updateStories(StoriesListActivity.this, this);
		// Handled here and in onNewIntent only, so a search that launched this activity takes
		// effect after the disclaimer is agreed to.
		handleIntent(getIntent());
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }
    
	private void handleIntent(Intent intent) {
		// A search action runs the query at once. An intent that only carries a query extra sets
		// the query, and the next redraw applies it.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			doSearch(query);
		} else if (intent.hasExtra(SearchManager.QUERY)) {
			 query = intent.getStringExtra(SearchManager.QUERY);
		 }
	}

	private void doSearch(String query) {
		LOG.debug("doSearch: %s", query);
		// Sets the inherited field, not the parameter, so viewList and the footer use the search.
		this.query = query;

		viewList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewList();
	}
	
	@Override
	protected boolean isSearchVisible() {
		return true;
	}

	@Override
	protected boolean isRefreshVisible() {
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, StoryDetailActivity.class);
		intent.putExtra(StoryDetailActivity.EXTRA_STORY_ID, id);
		startActivity(intent);
	}

	/**
	 * Show list
	 */
	private void viewList() {
		Cursor c;
		// A null or empty query lists every story; otherwise Story.findAll(query) filters them.
		if (TextUtils.isEmpty(query)) {
			c = Story.findAll();
		} else {
			c = Story.findAll(query);
		}
		if (c != null) {
			LOG.debug("cursor count is %d", c.getCount());
			StoriesListAdapter adapter = new StoriesListAdapter(this, c);
			// Fetched before setListAdapter replaces it, so its cursor can still be closed
			// afterwards.
			StoriesListAdapter replaced = (StoriesListAdapter) getListAdapter();
			setListAdapter(adapter);
			// The replaced adapter's cursor is closed, so redraws leave no cursors open.
			if (replaced != null) {
				replaced.getCursor().close();
			}
		} else {
			// With no cursor the old adapter stays, and the header and footer are still updated.
			LOG.debug("cursor is null");
		}
		
		updateHeader();
		updateFooter();
	}
	
	private void updateHeader() {
	}

	/**
	 * Show footer
	 */
	private void updateFooter() {

		Typeface font = SuccessStoriesApplication.getFont(this);

		View footer = findViewById(R.id.footer);

		int localCount = Story.count();
    	// For example, 12 local and 40 server stories fill the counter string with 12 and 40; a
    	// server count of 0 or less hides the counter.
    	long remoteCount = SuccessStoriesPreferences.getNumberAvailableStoriesOnServer(this);

		TextView tvStoryCounter = (TextView) footer.findViewById(R.id.tv_story_counter);
		tvStoryCounter.setText(this.getString(R.string.sl_story_counter,
				localCount, remoteCount));
		tvStoryCounter.setTypeface(font, Typeface.BOLD);

		if (remoteCount <= 0) {
			tvStoryCounter.setVisibility(View.GONE);
		} else {
			tvStoryCounter.setVisibility(View.VISIBLE);
		}

    	TextView tvClearSearch = (TextView) footer.findViewById(R.id.tv_clear_search);
    	Button btnClearSearch = (Button) footer.findViewById(R.id.btn_clear_search);
    	
    	tvClearSearch.setTypeface(font, Typeface.BOLD);
    	
    	// The clear-search controls appear only while a query is set.
    	if (TextUtils.isEmpty(query)) {
    		tvClearSearch.setVisibility(View.GONE);
    		btnClearSearch.setVisibility(View.GONE);
    	} else {
    		tvClearSearch.setVisibility(View.VISIBLE);
    		btnClearSearch.setVisibility(View.VISIBLE);
    	}
	}
	
	/** 
	 * Called at end of connection.
	 */
	@Override
	public void onConnectionFinished() {
		super.onConnectionFinished();
		// Redraws after a server exchange so new stories and counts show.
		viewList();
	}

	@Override
	public void showAsList(View v) { // nothing to do
	}

    public void onSearch(View v) {
    	// Opens in-app search prefilled with the current query, with its text selected.
    	startSearch(query, true, null, false);
    }

    public void onClearSearch(View v) {
    	query = null;
    	viewList();
    }	
}
