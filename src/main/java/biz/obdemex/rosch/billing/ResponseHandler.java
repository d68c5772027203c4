package biz.obdemex.rosch.billing;

import android.content.Context;

import biz.obdemex.rosch.connection.SuccessStoriesClient;
import biz.obdemex.rosch.logging.ETBLogger;

/**
 * Passes the store's answers on to the registered {@link PurchaseObserver}. A purchased story's
 * full text is fetched from the server and stored before the observer hears of it.
 */
public final class ResponseHandler {
	private static final ETBLogger LOG = ETBLogger.getLogger(ResponseHandler.class);

	private static PurchaseObserver sObserver;

	private ResponseHandler() {
	}

	public static synchronized void register(PurchaseObserver observer) {
		sObserver = observer;
	}

	/**
	 * Clears the registration only if the given observer is the registered one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer() {
		return sObserver;
	}

	public static void checkBillingSupportedResponse(boolean supported, String type) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postBillingSupported(supported, type);
		}
	}

	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = observer();
		if (observer != null) {
			observer.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * A verified order. PURCHASED first has the story's full text fetched and stored; the observer
	 * registered when that has finished (also after a failure) is then told.
	 */
	public static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId) {
		LOG.debug("purchaseResponse %s: %s", productId, purchaseState);
		if (purchaseState != Consts.PurchaseState.PURCHASED) {
			PurchaseObserver observer = observer();
			if (observer != null) {
				observer.postPurchaseStateChange(purchaseState, productId);
			}
			return;
		}
		SuccessStoriesClient.updateStory(context, productId,
				new SuccessStoriesClient.SuccessStoriesClientCallbackInterface() {
					@Override
					public void onConnectionFinished() {
						PurchaseObserver observer = observer();
						if (observer != null) {
							observer.postPurchaseStateChange(purchaseState, productId);
						}
					}
				});
	}
}
