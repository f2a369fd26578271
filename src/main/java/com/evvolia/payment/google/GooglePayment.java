/*
 * Runs one billing request per launch and then finishes. onCreate sets up an IabHelper from the
 * intent's "gameid" and "key". Once setup succeeds, it either queries prices or opens the buy
 * screen, as the "itempirce" flag chooses. The store's answer to the buy screen comes back through
 * onActivityResult to the helper, which then calls the purchase listener. The helper is disposed
 * in onDestroy.
 */
package com.evvolia.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvolia.payment.PaymentDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase screen that PaymentManager starts. With "id" it buys that product and records a
 * paid purchase as pending; with "itempirce" it answers the prices of "itemIds" as JSON under
 * "data".
 */
public class GooglePayment extends Activity {
	/**
	 * Request code of the buy screen; handleActivityResult only claims results that carry it.
	 */
	static final int RC_REQUEST = 10001;

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		mHelper = new IabHelper(this, intent.getStringExtra("gameid"), intent.getStringExtra("key"));
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup finishes without setResult, so the caller gets the default
				// canceled result and no "data".
				if (result.isFailure()) {
					finish();
				}
				else if (intent.getBooleanExtra("itempirce", false)) {
					// Passing true asks for product details; a null or empty id list still
					// succeeds with no entries, so the reply is "{}".
					mHelper.queryInventoryAsync(true, intent.getStringArrayListExtra("itemIds"), mGotInventoryListener);
				}
				else {
					mHelper.launchPurchaseFlow(GooglePayment.this, intent.getStringExtra("id"), RC_REQUEST, mPurchaseFinishedListener);
				}
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Only a successful query sets RESULT_OK; a failed one finishes with the default
			// canceled result.
			if (result.isSuccess()) {
				JSONObject prices = new JSONObject();
				try {
					for (SkuDetails sku : inventory.mSkuMap.values()) {
						prices.put(sku.getSku(), sku.getPrice());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK, new Intent().putExtra("data", prices.toString()));
			}
			finish();
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				// Records the order with the purchase state read from the store's JSON; a canceled
				// or failed purchase records nothing.
				PaymentDatabase db = new PaymentDatabase(GooglePayment.this, PaymentDatabase.CHARGE_KIND_GOOGLE);
				db.updatePurchase(purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseState());
				db.close();
			}
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not claim, such as those with other request codes, go to the
		// default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		mHelper.dispose();
		super.onDestroy();
	}
}
