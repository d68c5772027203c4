package biz.obdemex.rosch.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the billing answers passed on by {@link ResponseHandler}; each callback runs on the
 * observer's Handler.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * @param activity
	 *            the activity whose screen the callbacks update
	 * @param handler
	 *            the Handler the callbacks run on
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Whether billing of the given type ("inapp") is supported.
	 */
	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * An order changed state; for PURCHASED the story's full text has been fetched and stored
	 * already.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void postBillingSupported(final boolean supported, final String type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
