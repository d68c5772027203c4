/*
 * Shows the locally stored stories in a grid, either all of them or only those matching a search
 * query kept in the inherited query field. Search intents, whether received at creation or later,
 * set the query. Resuming, a finished server connection, a search action and clearing the search
 * each rebuild the grid. Each rebuild swaps in a new cursor-backed adapter, closes the previous
 * adapter's cursor and refreshes the footer. The footer's counter and clear-search controls depend
 * on the stored counts and on whether a query is set. Tapping a cell opens the detail screen with
 * that cell's row id.
 */
package biz.obdemex.rosch;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import biz.obdemex.rosch.adapter.StoriesGridAdapter;
import biz.obdemex.rosch.connection.BitmapObjectFactory;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import flexjson.JSONDeserializer;

import java.util.List;

/**
 * List of stories. 
 *
 */
public class StoriesGridActivity extends BaseActivity {
	private static final ETBLogger LOG = ETBLogger.getLogger(StoriesGridActivity.class);

	private static final JSONDeserializer<List<Story>> DESERIALIZER = new JSONDeserializer<List<Story>>();
	
	private static final BitmapObjectFactory BITMAP_OBJECT_FACTORY = new BitmapObjectFactory();

	/** Story and person images are deserialized as bitmaps. */
    static {
    	DESERIALIZER.use("*.storyImage", BITMAP_OBJECT_FACTORY);
    	DESERIALIZER.use("*.personImage", BITMAP_OBJECT_FACTORY);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.stories_grid);
        
        handleIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it instead of the one the activity
        // was created with.
        setIntent(intent);
        handleIntent(intent);
    }
    
	private void handleIntent(Intent intent) {
		// A search action runs the query at once. An intent that only carries a query extra sets
		// the query without redrawing, and the next redraw, such as the one in onResume, applies
		// it.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			
			doSearch(query);
		 } else if (intent.hasExtra(SearchManager.QUERY)) {
			 query = intent.getStringExtra(SearchManager.QUERY);
		 }
	}
    
	private void doSearch(String query) {
		LOG.debug("doSearch: %s", query);
		// Assigns the inherited field rather than the parameter of the same name, so later redraws
		// and the footer see the search.
		this.query = query;
		
		viewGrid();
	}

    @Override
	protected void onResume() {
    	super.onResume();
    	// Redraws on every resume, so stories stored while another screen was in front appear on
    	// return.
    	viewGrid();
    }

    @Override
	protected boolean isSearchVisible() {
		return true;
	}

	@Override
	protected boolean isRefreshVisible() {
		return true;
	}

	/**
     * Show grid
     */
    private void viewGrid() {
    	
    	GridView gridview = (GridView) findViewById(R.id.grid);
    	
        // The listener is replaced on each redraw; the id handed to the detail screen is the row
        // id the adapter reports for the tapped cell.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	Intent intent = new Intent(StoriesGridActivity.this, StoryDetailActivity.class);
	            intent.putExtra(StoryDetailActivity.EXTRA_STORY_ID, id);
	            startActivity(intent);
	        }
	    });
                
        Cursor cursor;
        // A null or empty query selects every story; any other text is passed to
        // Story.findAll(query) as a filter.
        if (TextUtils.isEmpty(query)) {
        	cursor = Story.findAll();
        } else {
        	cursor = Story.findAll(query);
        }
        // When no cursor comes back, the current adapter stays in place, but the footer is still
        // refreshed.
        if (cursor != null) {
        	StoriesGridAdapter adapter = new StoriesGridAdapter(this, cursor);
        	// Read before setAdapter, because afterwards the grid holds only the new adapter and
        	// the old cursor could no longer be reached to close it.
        	StoriesGridAdapter replaced = (StoriesGridAdapter) gridview.getAdapter();
            gridview.setAdapter(adapter);
            // The replaced adapter's cursor is closed, so redraws leave no cursors open.
            if (replaced != null) {
            	replaced.getCursor().close();
            }
        }
        
        updateFooter();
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
    	tvStoryCounter.setText(this.getString(R.string.sl_story_counter, localCount, remoteCount));
    	tvStoryCounter.setTypeface(font, Typeface.BOLD);
    	
    	if (remoteCount <= 0) {
    		tvStoryCounter.setVisibility(View.GONE);
    	} else {
    		tvStoryCounter.setVisibility(View.VISIBLE);
    	}

    	TextView tvClearSearch = (TextView) footer.findViewById(R.id.tv_clear_search);
    	Button btnClearSearch = (Button) footer.findViewById(R.id.btn_clear_search);
    	
    	tvClearSearch.setTypeface(font, Typeface.BOLD);
    	
    	// The clear-search label and button show only while a query is set; onClearSearch resets
    	// the query and hides them again on redraw.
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
		// Redraws after a server exchange so newly stored stories and updated counts appear.
		viewGrid();
	}
    
	@Override
    public void showAsGrid(View v) {
    	// nothing to do
    }

    public void onSearch(View v) {
    	// Opens the in-app search prefilled with the current query, with that text selected.
    	startSearch(query, true, null, false);
    }

    public void onClearSearch(View v) {
    	query = null;
    	viewGrid();
    }
}
