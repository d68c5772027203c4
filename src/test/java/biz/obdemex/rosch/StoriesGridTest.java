/*
 * Tests the grid screen and search. Before each test the disclaimer is accepted and the stories
 * are synced with no reload due, so both screens show the four stored stories without fetching.
 * Searches arrive as ACTION_SEARCH intents through newIntent, on the activity that is already
 * running.
 */
package biz.obdemex.rosch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.CursorAdapter;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class StoriesGridTest extends AppTestBase {

	@Before
	public void storeStories() throws Exception {
		acceptAndSync();
	}

	/**
	 * Builds the intent a system search delivers, with the query under SearchManager.QUERY.
	 */
	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridDrawsShelvesAndOpensTappedStory() {
		StoriesGridActivity grid = start(StoriesGridActivity.class, new Intent());
		GridView gridView = (GridView) grid.findViewById(R.id.grid);
		Bitmap bitmap = Bitmap.createBitmap(gridView.getWidth(), gridView.getHeight(), Bitmap.Config.ARGB_8888);
		gridView.draw(new Canvas(bitmap));
		// At x = 5 nothing is painted, while at x = 12 the row's drawing has begun.
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 20));
		assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(12, 20));
		assertEquals(4, gridView.getAdapter().getCount());
		// Position 1 opens story id 3, so the grid's order is not the order of ids.
		gridView.performItemClick(null, 1, gridView.getAdapter().getItemId(1));
		assertEquals(3L, nextStarted().getLongExtra(StoryDetailActivity.EXTRA_STORY_ID, 0));
	}

	@Test
	public void searchFiltersListAndGridUntilCleared() {
		ActivityController<StoriesListActivity> list = Robolectric.buildActivity(StoriesListActivity.class).setup();
		list.newIntent(search("Huber"));
		assertEquals(1, list.get().getListAdapter().getCount());
		// The filtered cursor is kept so the test can check it is closed once replaced.
		Cursor shownInList = ((CursorAdapter) list.get().getListAdapter()).getCursor();
		// Clearing brings back all four stories and must close the cursor it replaces.
		list.get().onClearSearch(null);
		assertEquals(4, list.get().getListAdapter().getCount());
		assertTrue(shownInList.isClosed());

		ActivityController<StoriesGridActivity> grid = Robolectric.buildActivity(StoriesGridActivity.class).setup();
		grid.newIntent(search("Gruber"));
		assertEquals(1, ((GridView) grid.get().findViewById(R.id.grid)).getAdapter().getCount());
		Cursor shownInGrid = ((CursorAdapter) ((GridView) grid.get().findViewById(R.id.grid)).getAdapter()).getCursor();
		// In the grid, an empty query acts as clearing.
		grid.newIntent(search(""));
		assertEquals(4, ((GridView) grid.get().findViewById(R.id.grid)).getAdapter().getCount());
		assertTrue(shownInGrid.isClosed());
	}

	@Test
	public void gridSearchCarriesOverToTheList() {
		// The list is set up, then paused and stopped, so it sits behind the grid as if the grid
		// had been opened from it.
		ActivityController<StoriesListActivity> list = Robolectric.buildActivity(StoriesListActivity.class).setup().pause().stop();
		ActivityController<StoriesGridActivity> grid = Robolectric.buildActivity(StoriesGridActivity.class).setup();
		grid.newIntent(search("Huber"));
		grid.get().findViewById(R.id.btn_list).performClick();
		// The intent from the grid's list button goes to the stopped list, which is then brought
		// back through restart; one story shown means the search came along.
		list.newIntent(nextStarted()).restart().start().resume();
		assertEquals(1, list.get().getListAdapter().getCount());
	}
}
