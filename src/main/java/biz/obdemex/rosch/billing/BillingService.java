package biz.obdemex.rosch.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import biz.obdemex.rosch.logging.ETBLogger;

import java.util.LinkedList;

/**
 * The app's connection to the store's billing service. Requests wait in a queue until the
 * service is bound; each one is sent through the binder as a Bundle and answered through
 * {@link ResponseHandler}.
 */
public class BillingService implements ServiceConnection {
	private static final ETBLogger LOG = ETBLogger.getLogger(BillingService.class);

	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	private Context mContext;
	private IBinder mService;
	private boolean mBound;

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Asks whether billing of the given type ("inapp") is supported; the answer goes to
	 * {@link PurchaseObserver#onBillingSupported}.
	 * 
	 * @return false if the store's service cannot be bound
	 */
	public boolean checkBillingSupported(String type) {
		return new CheckBillingSupported(type).run();
	}

	/**
	 * Asks the store to sell the given item.
	 * 
	 * @param developerPayload
	 *            may be null
	 * @return false if the store's service cannot be bound
	 */
	public boolean requestPurchase(String productId, String type, String developerPayload) {
		return new RequestPurchase(productId, type, developerPayload).run();
	}

	/**
	 * Asks the store for the purchases made so far.
	 * 
	 * @return false if the store's service cannot be bound
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactions().run();
	}

	/**
	 * Unbinds from the store's service if bound; waiting requests are dropped.
	 */
	public void unbind() {
		mPendingRequests.clear();
		mService = null;
		if (mBound) {
			mBound = false;
			try {
				mContext.unbindService(this);
			} catch (IllegalArgumentException e) {
				LOG.warn("billing service was not bound: %s", e.getMessage());
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LOG.debug("billing service connected: %s", service);
		mService = service;
		BillingRequest request;
		while ((request = mPendingRequests.poll()) != null) {
			request.send();
		}
		if (service == null) {
			// No store: let the next request bind afresh and fail likewise.
			unbind();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		LOG.warn("billing service disconnected");
		mService = null;
	}

	private boolean bind() {
		try {
			mBound = mContext.bindService(
					new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
					this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			LOG.error(e, "billing service may not be bound");
			mBound = false;
		}
		if (!mBound) {
			LOG.warn("billing service could not be bound");
		}
		return mBound;
	}

	/**
	 * One request to the store: its Bundle keys and what to do with the answer.
	 */
	abstract class BillingRequest {
		private final String mMethod;
		private final boolean mWithNonce;

		BillingRequest(String method, boolean withNonce) {
			mMethod = method;
			mWithNonce = withNonce;
		}

		/**
		 * Adds this request's own keys.
		 */
		void putExtras(Bundle request) {
		}

		/**
		 * Handles the store's answer, which is null when the request failed.
		 */
		abstract void answered(Bundle answer);

		/**
		 * Sends now if connected, else queues and binds.
		 */
		boolean run() {
			if (mService != null) {
				send();
				return true;
			}
			mPendingRequests.add(this);
			if (mBound || bind()) {
				return true;
			}
			mPendingRequests.remove(this);
			return false;
		}

		void send() {
			Bundle answer = null;
			long nonce = 0;
			if (mService != null) {
				Bundle request = new Bundle();
				request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
				request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
				request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
				if (mWithNonce) {
					nonce = Security.generateNonce();
					request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
				}
				putExtras(request);
				answer = transact(request);
			}
			answered(answer);
			if (mWithNonce) {
				Security.removeNonce(nonce);
			}
		}

		private Bundle transact(Bundle request) {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(Consts.BILLING_SERVICE_DESCRIPTOR);
				data.writeBundle(request);
				if (!mService.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) {
					LOG.error("billing service did not take %s", mMethod);
					return null;
				}
				return reply.readBundle();
			} catch (RemoteException e) {
				LOG.error(e, "%s failed", mMethod);
				mService = null;
				return null;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		/**
		 * The answer's code; RESULT_SERVICE_UNAVAILABLE for a failed request.
		 */
		Consts.ResponseCode responseCode(Bundle answer) {
			if (answer == null) {
				return Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE;
			}
			return Consts.ResponseCode.valueOf(answer.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					Consts.ResponseCode.RESULT_ERROR.ordinal()));
		}

		/**
		 * Passes on the answer's orders whose nonce checks out.
		 */
		void passOnPurchases(Bundle answer) {
			if (answer == null || answer.getString(Consts.BILLING_RESPONSE_PURCHASES) == null) {
				return;
			}
			for (Security.VerifiedPurchase purchase : Security.verifyPurchases(answer
					.getString(Consts.BILLING_RESPONSE_PURCHASES))) {
				ResponseHandler.purchaseResponse(mContext, purchase.purchaseState, purchase.productId);
			}
		}
	}

	private class CheckBillingSupported extends BillingRequest {
		private final String mItemType;

		CheckBillingSupported(String itemType) {
			super(Consts.CHECK_BILLING_SUPPORTED, false);
			mItemType = itemType;
		}

		@Override
		void putExtras(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
		}

		@Override
		void answered(Bundle answer) {
			ResponseHandler.checkBillingSupportedResponse(
					responseCode(answer) == Consts.ResponseCode.RESULT_OK, mItemType);
		}
	}

	/**
	 * A purchase request for one item.
	 */
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mItemType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String itemType, String developerPayload) {
			super(Consts.REQUEST_PURCHASE, true);
			mProductId = productId;
			mItemType = itemType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void putExtras(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}

		@Override
		void answered(Bundle answer) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode(answer));
			passOnPurchases(answer);
		}
	}

	/**
	 * A request for the purchases made so far.
	 */
	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS, true);
		}

		@Override
		void answered(Bundle answer) {
			ResponseHandler.responseCodeReceived(mContext, this, responseCode(answer));
			passOnPurchases(answer);
		}
	}
}
