/*
 * Parses the purchase JSON handed over by handleActivityResult; a missing field becomes "" or 0
 * through optString and optInt, and only unreadable JSON throws.
 */
package com.evvolia.payment.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's buy screen gives it in JSON.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	int mPurchaseState;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}
}
