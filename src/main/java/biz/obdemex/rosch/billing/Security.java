package biz.obdemex.rosch.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import biz.obdemex.rosch.logging.ETBLogger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Nonces sent with requests, and the check of the store's purchases answers against them.
 */
public final class Security {
	private static final ETBLogger LOG = ETBLogger.getLogger(Security.class);

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final Set<Long> KNOWN_NONCES = new HashSet<Long>();

	/**
	 * One order of an answer whose nonce was known.
	 */
	public static class VerifiedPurchase {
		public final Consts.PurchaseState purchaseState;
		public final String productId;

		VerifiedPurchase(Consts.PurchaseState purchaseState, String productId) {
			this.purchaseState = purchaseState;
			this.productId = productId;
		}
	}

	private Security() {
	}

	/**
	 * A new random nonce, remembered until removed or used by {@link #verifyPurchases(String)}.
	 */
	public static long generateNonce() {
		long nonce = RANDOM.nextLong();
		synchronized (KNOWN_NONCES) {
			KNOWN_NONCES.add(nonce);
		}
		return nonce;
	}

	public static boolean isNonceKnown(long nonce) {
		synchronized (KNOWN_NONCES) {
			return KNOWN_NONCES.contains(nonce);
		}
	}

	public static void removeNonce(long nonce) {
		synchronized (KNOWN_NONCES) {
			KNOWN_NONCES.remove(nonce);
		}
	}

	/**
	 * The orders of a purchases answer (see {@link Consts#BILLING_RESPONSE_PURCHASES}). Only an
	 * answer with a known nonce gives orders, and its nonce is then forgotten; an unknown nonce or
	 * bad JSON gives an empty list.
	 */
	public static List<VerifiedPurchase> verifyPurchases(String purchasesJson) {
		List<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		if (purchasesJson == null) {
			return purchases;
		}
		try {
			JSONObject json = new JSONObject(purchasesJson);
			long nonce = json.optLong(Consts.JSON_NONCE);
			if (!isNonceKnown(nonce)) {
				LOG.warn("purchases with unknown nonce %d ignored", nonce);
				return purchases;
			}
			removeNonce(nonce);
			JSONArray orders = json.optJSONArray(Consts.JSON_ORDERS);
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(
						Consts.PurchaseState.valueOf(order.getInt(Consts.JSON_PURCHASE_STATE)),
						order.getString(Consts.JSON_PRODUCT_ID)));
			}
		} catch (JSONException e) {
			LOG.error(e, "bad purchases answer: %s", purchasesJson);
			purchases.clear();
		}
		return purchases;
	}
}
