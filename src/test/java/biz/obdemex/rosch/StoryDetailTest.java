/*
 * Tests the detail screen and in-app billing. Free stories show their full text. Paid ones show
 * the short text, with a purchase panel when the store binds and a not-supported panel when it
 * does not. A purchase either stays locked or fetches the whole story. Restores are asked for
 * once. Purchase answers pass only with a known nonce, and store ints map to codes. The store
 * binder is registered with Robolectric so the activity's bindService reaches it.
 */
package biz.obdemex.rosch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import appstore.StoreBillingBinder;
import biz.obdemex.rosch.billing.Consts;
import biz.obdemex.rosch.billing.Consts.PurchaseState;
import biz.obdemex.rosch.billing.Consts.ResponseCode;
import biz.obdemex.rosch.billing.Security;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class StoryDetailTest extends AppTestBase {
	private static final String FULL_1 = "After a difficult merger the team found its way back together through coaching.";
	private static final String FULL_2 = "In mediation, father and daughter worked out a plan that both of them support.";
	private static final String SHORT_2 = "A family business settles its succession.";

	/** The store stand-in, counting the restore requests it gets. */
	static class CountingStore extends StoreBillingBinder {
		/**
		 * Counts RESTORE_TRANSACTIONS requests seen by this binder.
		 */
		int restores;

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// The start position is kept so that, after the bundle is read here, rewinding lets
			// the parent read the same parcel from its start.
			int pos = data.dataPosition();
			data.enforceInterface(Consts.BILLING_SERVICE_DESCRIPTOR);
			if (Consts.RESTORE_TRANSACTIONS.equals(data.readBundle().getString(Consts.BILLING_REQUEST_METHOD))) {
				restores++;
			}
			data.setDataPosition(pos);
			return super.onTransact(code, data, reply, flags);
		}
	}

	@Before
	public void sync() throws Exception {
		syncStories();
	}

	/**
	 * Opens the story by id; idle lets binding and the billing check run.
	 */
	private StoryDetailActivity open(long id) {
		StoryDetailActivity a = start(StoryDetailActivity.class,
				new Intent(app, StoryDetailActivity.class).putExtra(StoryDetailActivity.EXTRA_STORY_ID, id));
		idle();
		return a;
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_text)).getText().toString();
	}

	@Test
	public void freeStoryShowsFullText() {
		assertEquals(FULL_1, text(open(1)));
	}

	@Test
	public void paidStoryWithStoreShowsShortTextAndPurchasePanel() {
		// Registering makes the bind succeed; without it the next test gets the not-supported
		// panel.
		StoreBillingBinder.register(app);
		StoryDetailActivity a = open(2);
		assertEquals(SHORT_2, text(a));
		assertEquals(View.VISIBLE, vis(a, R.id.purchase));
		assertEquals(View.GONE, vis(a, R.id.billing_not_supported));
	}

	@Test
	public void withoutStoreShowsNotSupportedPanel() {
		StoryDetailActivity a = open(2);
		assertEquals(View.VISIBLE, vis(a, R.id.billing_not_supported));
		assertEquals(View.GONE, vis(a, R.id.purchase));
	}

	@Test
	public void unpaidPurchaseKeepsStoryLocked() throws Exception {
		StoreBillingBinder.register(app);
		StoryDetailActivity a = open(2);
		// The store answers unpaid with USER_CANCELED; the sleep and extra idle give that answer
		// time to arrive.
		a.findViewById(R.id.btn_purchase).performClick();
		idle();
		Thread.sleep(200);
		idle();
		assertEquals(SHORT_2, text(a));
		assertTrue(TextUtils.isEmpty(Story.findById(2).text));
		// The locked story keeps empty stored text and is never fetched whole.
		assertFalse(server.requests.contains("/stories/story_002"));
	}

	@Test
	public void paidPurchaseFetchesStoresAndShowsFullText() throws Exception {
		StoreBillingBinder binder = StoreBillingBinder.register(app);
		StoryDetailActivity a = open(2);
		// Once paid, the store records the sku and returns it in a purchases answer carrying the
		// request's nonce, and the app then fetches /stories/story_002.
		binder.setPaid(true);
		a.findViewById(R.id.btn_purchase).performClick();
		await(() -> FULL_2.equals(text(a)));
		assertFalse(TextUtils.isEmpty(Story.findById(2).text));
		assertTrue(server.requests.contains("/stories/story_002"));
	}

	@Test
	public void restoreIsRequestedUntilOneSucceeded() {
		CountingStore store = new CountingStore();
		// Binds the counting store for the same intent that StoreBillingBinder.register uses.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, "BillingService"), store);
		open(2);
		// The first open sends one restore and sets the restored flag; opening story 3 afterwards
		// sends none.
		assertTrue(SuccessStoriesPreferences.getPurchasesRestored(app));
		assertEquals(1, store.restores);
		open(3);
		assertEquals(1, store.restores);
	}

	@Test
	public void onlyAnswersWithKnownNonceUnlock() {
		String orders = ",\"orders\":[{\"productId\":\"story_002\",\"purchaseState\":0}]}";
		// A nonce that Security did not hand out is refused, so the result is empty.
		assertTrue(Security.verifyPurchases("{\"nonce\":42" + orders).isEmpty());
		String known = "{\"nonce\":" + Security.generateNonce() + orders;
		List<Security.VerifiedPurchase> got = Security.verifyPurchases(known);
		assertEquals(1, got.size());
		assertEquals("story_002", got.get(0).productId);
		assertEquals(PurchaseState.PURCHASED, got.get(0).purchaseState);
		// The same answer a second time yields nothing, so each nonce is accepted once.
		assertTrue(Security.verifyPurchases(known).isEmpty());
	}

	@Test
	public void storeIntsMapToCodes() {
		assertEquals(ResponseCode.RESULT_OK, ResponseCode.valueOf(0));
		assertEquals(ResponseCode.RESULT_USER_CANCELED, ResponseCode.valueOf(1));
		// An unknown int such as 99 maps to RESULT_ERROR.
		assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.valueOf(99));
		assertEquals(PurchaseState.PURCHASED, PurchaseState.valueOf(0));
		assertEquals(PurchaseState.CANCELED, PurchaseState.valueOf(1));
		assertEquals(PurchaseState.REFUNDED, PurchaseState.valueOf(2));
		// 3 maps to CANCELED, as 1 does.
		assertEquals(PurchaseState.CANCELED, PurchaseState.valueOf(3));
	}
}
