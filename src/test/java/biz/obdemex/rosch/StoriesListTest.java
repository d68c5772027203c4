/*
 * Tests the list screen: the disclaimer dialog on first start, fetching and listing, the counter,
 * the dialog for unread infos, refreshes that ask only for newer stories, a failed fetch, and
 * updates that leave out text.
 */
package biz.obdemex.rosch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import biz.obdemex.rosch.model.Info;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoriesListTest extends AppTestBase {

	@Test
	public void acceptingTheDisclaimerFetchesAndListsStories() throws Exception {
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// The positive button accepts; idle runs the work this posts to the main thread.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(SuccessStoriesPreferences.isDisclaimerAccepted(app));
		// The fetch runs off the main thread, so await keeps idling until four rows appear.
		await(() -> list.getListAdapter().getCount() == 4);
	}

	@Test
	public void refusingTheDisclaimerClosesTheList() {
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// Refusing must finish the list and leave the preference unset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(list.isFinishing());
		assertFalse(SuccessStoriesPreferences.isDisclaimerAccepted(app));
	}

	@Test
	public void listShowsCounterAndOpensTappedStory() throws Exception {
		acceptAndSync();
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// The counter reads as stories shown of stories available.
		assertEquals("4 of 4 stories", ((TextView) list.findViewById(R.id.tv_story_counter)).getText().toString());
		ListView listView = list.getListView();
		// populateItems lays out the rows so getChildAt(0) exists.
		shadowOf(listView).populateItems();
		assertEquals("Mediation instead of dispute", ((TextView) listView.getChildAt(0).findViewById(R.id.tv_title)).getText());
		shadowOf(listView).performItemClick(0);
		// Tapping the first row opens story 4, so story 4 is listed first.
		assertEquals(4L, nextStarted().getLongExtra(StoryDetailActivity.EXTRA_STORY_ID, 0));
	}

	@Test
	public void unreadInfosAreShownUntilMarkedRead() throws Exception {
		SuccessStoriesPreferences.setDisclaimerAccepted(app);
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// With no stored infos, the first start fetches them, and the new ones bring up a dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, ((ListView) dialog.findViewById(android.R.id.list)).getAdapter().getCount());
		// The neutral button marks every shown info read.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(Info.haveNewInfos());
		list.updateStories(null);
		// Waits until the server has logged four requests, then settles so the reply handling
		// finishes before the dialog is checked.
		await(() -> server.requests.size() == 4);
		settle();
		assertFalse(dialog.isShowing());
		// An unread info saved locally must make the next update show the dialog again, now with
		// one entry.
		Info.fromJSON("{\"id\":7,\"text_en\":\"News\",\"createdAt\":5}").save();
		list.updateStories(null);
		await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void refreshFetchesOnlyNewerStoriesAndDropsWithdrawnOnes() throws Exception {
		acceptAndSync();
		StoriesListActivity list = start(StoriesListActivity.class, new Intent());
		// Withdrawing sets NOT_AVAILABLE and moves updatedAt 100000 later, so the story is newer
		// than the last sync.
		server.withdraw("story_004");
		list.updateStories(null);
		await(() -> list.getListAdapter().getCount() == 3);
		// acceptAndSync stored 5000 as the last sync time, and the refresh sends it as since.
		assertTrue(server.requests.contains("/stories?since=5000"));
		assertEquals(null, Story.findBySku("story_004"));
		// Only published stories are counted by the server, so the withdrawn one leaves three.
		assertEquals(3, SuccessStoriesPreferences.getNumberAvailableStoriesOnServer(app));
	}

	@Test
	public void failedFetchStillCallsBackAndKeepsStories() throws Exception {
		syncStories();
		// With "/missing" added, the path no longer matches any route and the server answers 404.
		SuccessStoriesPreferences.setServerUrl(app, server.url() + "/missing");
		// syncStories returns only because the callback fires even on failure.
		syncStories();
		assertEquals(4, Story.count());
		// The failed fetch leaves the stored time at 5000.
		assertEquals(5000, SuccessStoriesPreferences.getLastSyncTimestamp(app));
	}

	@Test
	public void updateWithoutTextKeepsStoredText() throws Exception {
		syncStories();
		// The JSON has no text_en; saving it must keep the stored text while taking the new title.
		Story update = Story.fromJSON("{\"id\":1,\"sku\":\"story_001\",\"title_en\":\"New title\",\"publishedAt\":1338508800000,\"state\":\"PUBLISHED\"}");
		update.save();
		Story stored = Story.findById(1);
		assertEquals("New title", stored.title_en);
		assertEquals("After a difficult merger the team found its way back together through coaching.", stored.text_en);
	}
}
