package biz.obdemex.rosch.billing;

/**
 * Names and codes shared with the phone's app store billing service.
 */
public final class Consts {

	/**
	 * The store's answer to a request; the store sends the ordinal.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * The code with the given ordinal; RESULT_ERROR when out of range.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
		}
	}

	/**
	 * State of an order; the store sends the ordinal.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * The state with the given ordinal; CANCELED when out of range.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return index >= 0 && index < values.length ? values[index] : CANCELED;
		}
	}

	/** Bind action of the store's billing service. */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/** The store's package; makes the bind intent explicit. */
	public static final String MARKET_PACKAGE = "com.android.vending";
	/** Interface token written before each request. */
	public static final String BILLING_SERVICE_DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
	/** Version of the request protocol sent with each request. */
	public static final int BILLING_API_VERSION = 2;

	// request methods
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// request keys
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	// answer keys
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	/**
	 * The purchases as JSON: {"nonce":123,"orders":[{"productId":"sku","purchaseState":0}]}.
	 */
	public static final String BILLING_RESPONSE_PURCHASES = "PURCHASES";

	// keys of the purchases JSON
	public static final String JSON_NONCE = "nonce";
	public static final String JSON_ORDERS = "orders";
	public static final String JSON_PRODUCT_ID = "productId";
	public static final String JSON_PURCHASE_STATE = "purchaseState";

	private Consts() {
	}
}
