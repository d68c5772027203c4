/*
 * Shows one story, chosen by the row id in EXTRA_STORY_ID, and lets the user buy or restore its
 * full text through in-app billing. On creation it creates a BillingService and registers a
 * purchase observer with ResponseHandler. It then asks whether in-app billing is supported and,
 * unless the preferences record a past successful restore, requests restoring transactions. The
 * observer's callbacks set isBillingSupported, reload the story after its purchase state changes
 * and record a successful restore. showStory redraws on each resume and after those callbacks. A
 * story without full text shows its short text plus either the purchase panel or a not-supported
 * notice.
 */
package biz.obdemex.rosch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.obdemex.rosch.billing.BillingService;
import biz.obdemex.rosch.billing.Consts;
import biz.obdemex.rosch.billing.PurchaseObserver;
import biz.obdemex.rosch.billing.ResponseHandler;
import biz.obdemex.rosch.logging.ETBLogger;
import biz.obdemex.rosch.model.Story;
import biz.obdemex.rosch.preferences.SuccessStoriesPreferences;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Shows the details of a particular story.
 * 
 */
public class StoryDetailActivity extends BaseActivity {
	private static final ETBLogger LOG = ETBLogger
			.getLogger(StoryDetailActivity.class);

	/**
	 * Ids passed to showDialog and mapped to dialogs in onCreateDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	public static final String EXTRA_STORY_ID = "biz.obdemex.rosch.EXTRA_STORY_ID";

	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.MEDIUM);

	/**
	 * Registered with ResponseHandler in onCreate and onStart, and unregistered in onStop, so
	 * billing responses reach it only while the activity is started.
	 */
	private SuccessStoriesPurchaseObserver mSuccessStoriesPurchaseObserver;
	private Handler mHandler;

	private BillingService mBillingService;

	private Story story;
	/**
	 * Stays false until onBillingSupported reports otherwise, so before that answer a story
	 * without full text shows the not-supported notice rather than the purchase panel.
	 */
	private boolean isBillingSupported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.story_detail);

		mHandler = new Handler();
		mSuccessStoriesPurchaseObserver = new SuccessStoriesPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);

		// A missing extra gives id 0.
		long storyId = getIntent().getLongExtra(StoryDetailActivity.EXTRA_STORY_ID, 0);
		
		story = Story.findById(storyId);
		LOG.debug("story is %s", story == null ? "NULL" : "OK");
		assert(story != null);

        // Check if billing is supported.
        ResponseHandler.register(mSuccessStoriesPurchaseObserver);
		
        // A false return is shown as the cannot-connect dialog; the supported answer itself
        // reaches the observer's onBillingSupported.
        if (!mBillingService.checkBillingSupported("inapp")) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
        
		// The preference is set only after a successful restore response, so restoring is
		// requested on each creation until one succeeds; a failure here is only logged.
		boolean isPurchasesRestored = SuccessStoriesPreferences.getPurchasesRestored(this);
		if (!isPurchasesRestored && !mBillingService.restoreTransactions()) {
			LOG.warn("billing is not supported on this device");
		}
		
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_right);
		// Made visible so onCancel can close this screen.
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void onCancel(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(mSuccessStoriesPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering on stop pairs with registering on start, so no callbacks arrive while the
		// screen is hidden.
		ResponseHandler.unregister(mSuccessStoriesPurchaseObserver);
	}

	/**
	 * View which story details it is showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showStory();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing service when the activity goes away.
        mBillingService.unbind();
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any other id yields a null dialog.
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        }
        return dialog;
    }

    private Dialog createDialog(int titleId, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button, which has no listener, dismisses it.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

	/**
	 * Show the current story
	 */
	private void showStory() {
		Typeface font = SuccessStoriesApplication.getFont(this);

		ImageView ivPerson = (ImageView) findViewById(R.id.iv_person);
		TextView tvPublishedAt = (TextView) findViewById(R.id.tv_published_at);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvNarrator = (TextView) findViewById(R.id.tv_narrator);
		TextView tvText = (TextView) findViewById(R.id.tv_text);
		LinearLayout layoutPurchase = (LinearLayout) findViewById(R.id.purchase);
		LinearLayout layoutRestore = (LinearLayout) findViewById(R.id.restore);
		LinearLayout layoutBillingNotSupported = (LinearLayout) findViewById(R.id.billing_not_supported);

		tvPublishedAt.setTypeface(font);
		tvTitle.setTypeface(font, Typeface.BOLD);
		tvNarrator.setTypeface(font);
		tvText.setTypeface(font);

		// Falls back to the placeholder drawable when the story has no person bitmap.
		if (story.personImage != null) {
			ivPerson.setImageBitmap(story.personImage);
		} else {
			ivPerson.setImageResource(R.drawable.no_person);
		}

		tvTitle.setText(story.getLocalizedTitle(Locale.getDefault()));

		// For example, a narrator value N shows as "- N".
		tvNarrator.setText(String.format("- %s", story.narrator));

		tvPublishedAt.setText(getString(R.string.sd_published_at,
				DATE_FORMAT.format(story.publishedAt)));

		// Empty text means the full story is not owned, so the short text shows with the purchase
		// panel when billing is supported or the notice when it is not. The restore panel stays
		// hidden either way.
		if (TextUtils.isEmpty(story.text)) {
			tvText.setText(story.getLocalizedShortText(Locale.getDefault()));
			layoutPurchase.setVisibility(isBillingSupported ? View.VISIBLE : View.GONE);
			layoutBillingNotSupported.setVisibility(isBillingSupported ? View.GONE : View.VISIBLE);
			layoutRestore.setVisibility(View.GONE);
		} else {
			tvText.setText(story.getLocalizedText(Locale.getDefault()));
			layoutPurchase.setVisibility(View.GONE);
			layoutRestore.setVisibility(View.GONE);
		}
	}

	/**
	 * Purchase full story text
	 * 
	 * @param v
	 *            the view
	 */
	public void purchaseStory(View v) {
		LOG.debug("purchaseStory");
		// A false return is reported as billing not supported. A sent request reports back through
		// onRequestPurchaseResponse and onPurchaseStateChange.
		if (!mBillingService.requestPurchase(story.sku,"inapp",null)) {
		    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	/**
	 * Restore in app purchase
	 * 
	 * @param v
	 *            the view
	 */
	public void restoreStory(View v) {
		LOG.debug("restoreStory");
		boolean isPurchasesRestored = SuccessStoriesPreferences.getPurchasesRestored(this);
		// Does nothing once purchases are recorded as restored; a request that cannot be sent
		// shows the not-supported dialog.
		if (!isPurchasesRestored && !mBillingService.restoreTransactions()) {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	@Override
	public void showAsList(View v) {
		// Closes this screen before the inherited handler switches to the list view; the grid and
		// info handlers below do the same.
		finish();
		super.showAsList(v);
	}

	@Override
	public void showAsGrid(View v) {
		finish();
		super.showAsGrid(v);
	}

	@Override
	public void showRoschInfo(View v) {
		finish();
		super.showRoschInfo(v);
	}

	private class SuccessStoriesPurchaseObserver extends PurchaseObserver {
		public SuccessStoriesPurchaseObserver(Handler handler) {
			super(StoryDetailActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			LOG.debug("%s is %ssupported", type, supported ? "" : "NOT ");
			// A null type counts as in-app; answers for other types are ignored.
			if (type == null || type.equals("inapp")) {
				isBillingSupported = supported;
				if (!supported) {
					// An unsupported answer also shows the not-supported dialog.
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
				// Redraws so the purchase panel and notice match the new flag.
				showStory();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId) {
			LOG.debug("onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);

			// Only a change for the shown story's sku reloads it, by sku, so showStory reflects
			// the stored row, for example full text once it is no longer empty.
			if (!TextUtils.isEmpty(itemId) && StoryDetailActivity.this.story != null) {
				if (StoryDetailActivity.this.story.sku.equals(itemId)) {
					story = Story.findBySku(itemId);
					showStory();
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			LOG.debug(request.mProductId + ": " + responseCode);
			// Each response code is only logged; the displayed story changes through
			// onPurchaseStateChange instead.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				LOG.debug("purchase was successfully sent to server");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				LOG.debug("user canceled purchase");
			} else {
				LOG.debug("purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				LOG.debug("completed RestoreTransactions request");
				// Records the restore so onCreate and restoreStory stop requesting it.
				SuccessStoriesPreferences.setPurchasesRestored(StoryDetailActivity.this, true);
			} else {
				LOG.debug("RestoreTransactions error: " + responseCode);
			}
		}
	}
}
