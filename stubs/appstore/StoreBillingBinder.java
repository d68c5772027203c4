// Stand-in for the phone's app store billing service, which can't be had here: a Binder that
// answers the app's billing requests the way the store would, registered for the store's bind
// intent with Robolectric.
package appstore;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import biz.obdemex.rosch.billing.Consts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Billing is supported; a purchase is answered unpaid (user canceled) unless a test's own call
 * of {@link #setPaid(boolean)} made it paid; restore answers OK with the purchases made while
 * paid.
 */
public class StoreBillingBinder extends Binder {

	private final Set<String> purchasedSkus = new LinkedHashSet<String>();
	private boolean paid;

	/**
	 * Makes a stand-in and has the application's bindService hand it out for the store's bind
	 * intent.
	 */
	public static StoreBillingBinder register(Application app) {
		StoreBillingBinder binder = new StoreBillingBinder();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE),
				new ComponentName(Consts.MARKET_PACKAGE, "BillingService"), binder);
		return binder;
	}

	/**
	 * Whether the following purchases are paid; only tests call this.
	 */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		if (code != FIRST_CALL_TRANSACTION) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(Consts.BILLING_SERVICE_DESCRIPTOR);
		Bundle req = data.readBundle();
		reply.writeBundle(answer(req));
		return true;
	}

	private Bundle answer(Bundle req) {
		Bundle answer = new Bundle();
		String method = req.getString(Consts.BILLING_REQUEST_METHOD);
		long nonce = req.getLong(Consts.BILLING_REQUEST_NONCE);
		Consts.ResponseCode code = Consts.ResponseCode.RESULT_OK;
		if (Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
			// supported
		} else if (Consts.REQUEST_PURCHASE.equals(method)) {
			String sku = req.getString(Consts.BILLING_REQUEST_ITEM_ID);
			if (sku == null) {
				code = Consts.ResponseCode.RESULT_DEVELOPER_ERROR;
			} else if (paid) {
				purchasedSkus.add(sku);
				answer.putString(Consts.BILLING_RESPONSE_PURCHASES, purchasesJson(nonce, Set.of(sku)));
			} else {
				code = Consts.ResponseCode.RESULT_USER_CANCELED;
			}
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			answer.putString(Consts.BILLING_RESPONSE_PURCHASES, purchasesJson(nonce, purchasedSkus));
		} else {
			code = Consts.ResponseCode.RESULT_DEVELOPER_ERROR;
		}
		answer.putInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
		return answer;
	}

	private static String purchasesJson(long nonce, Set<String> skus) {
		try {
			JSONArray orders = new JSONArray();
			for (String sku : skus) {
				orders.put(new JSONObject().put(Consts.JSON_PRODUCT_ID, sku)
						.put(Consts.JSON_PURCHASE_STATE, Consts.PurchaseState.PURCHASED.ordinal()));
			}
			return new JSONObject().put(Consts.JSON_NONCE, nonce).put(Consts.JSON_ORDERS, orders)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
