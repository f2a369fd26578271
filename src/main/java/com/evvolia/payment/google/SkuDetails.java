package com.evvolia.payment.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service gives them in JSON.
 */
public class SkuDetails {
	String mSku;
	String mPrice;

	public SkuDetails(String json) throws JSONException {
		// Throws only on text that is not a JSON object; missing fields give "".
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		// The price is the store's formatted text, e.g. "$0.99", not a number.
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
