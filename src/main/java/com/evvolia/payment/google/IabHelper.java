/*
 * Wraps the Play Store billing service bound over AIDL. startSetup binds the service and checks
 * in-app support; queryInventoryAsync and launchPurchaseFlow then call the bound service, so they
 * belong in the setup listener's success branch. A purchase spans two steps that share
 * mRequestCode and mPurchaseListener: launchPurchaseFlow stores them before it starts the buy
 * screen, and handleActivityResult matches and clears them when the answer arrives. Outcomes reach
 * listeners as an IabResult whose code is the service's response or IABHELPER_ERROR, and dispose
 * unbinds the service and drops the stored listener.
 */
package com.evvolia.payment.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service (API version 3): setup, the price query
 * and the purchase flow.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative, so it can never equal BILLING_RESPONSE_RESULT_OK and isFailure always sees it.
	 */
	public static final int IABHELPER_ERROR = -1000;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final int API_VERSION = 3;

	Context mContext;
	String mGameId;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the buy screen now open; launchPurchaseFlow sets both, and the
	 * listener is cleared once its result is handled.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The game id goes with each purchase as its developer payload.
	 */
	public IabHelper(Context ctx, String gameId, String appKey) {
		// Only the application context is kept, so the helper holds no reference to the activity.
		mContext = ctx.getApplicationContext();
		mGameId = gameId;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	/**
	 * Binds the billing service and checks that it sells in-app items; the listener hears the
	 * outcome once the service is connected, or at once when it cannot be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Any non-zero code from isBillingSupported, or a remote failure, reaches the
					// listener as a failure.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				logDebug("setup response: " + response);
				listener.onIabSetupFinished(new IabResult(response, "setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which bindService needs on newer platform
		// versions.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never made.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing service unavailable"));
		}
	}

	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Queries the details of the given products off the main thread; the listener hears the
	 * outcome on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new AsyncTask<Void, Void, IabResult>() {
			final Inventory inv = new Inventory();

			@Override
			protected IabResult doInBackground(Void... params) {
				// An absent or empty id list, or querySkuDetails false, answers OK with an empty
				// inventory and never calls the service.
				if (!querySkuDetails || moreSkus == null || moreSkus.isEmpty()) {
					return new IabResult(BILLING_RESPONSE_RESULT_OK, "nothing to query");
				}
				try {
					Bundle query = new Bundle();
					// Copied into an ArrayList, the only list type that putStringArrayList takes.
					query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
					Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
					// Read with getInt, so a bundle without the key counts as 0, which is OK.
					int response = details.getInt(RESPONSE_CODE);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						return new IabResult(response, "sku details");
					}
					// Each entry is one JSON string keyed by its product id, so a repeated id
					// keeps the last entry. A malformed entry fails the whole query, and the
					// entries parsed before it stay in inv.
					for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
						SkuDetails sku = new SkuDetails(json);
						inv.mSkuMap.put(sku.getSku(), sku);
					}
					return new IabResult(BILLING_RESPONSE_RESULT_OK, "inventory");
				} catch (RemoteException e) {
					return new IabResult(IABHELPER_ERROR, "remote exception");
				} catch (JSONException e) {
					return new IabResult(IABHELPER_ERROR, "bad sku details");
				}
			}

			@Override
			protected void onPostExecute(IabResult result) {
				// Runs on the main thread with the inventory filled in the background, which is
				// empty after any early return.
				listener.onQueryInventoryFinished(result, inv);
			}
		}.execute();
	}

	/**
	 * Opens the store's buy screen for the product; its answer comes back to the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, mGameId);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A non-OK code is reported at once with no purchase, and the stored request and
			// listener stay as they were.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored before the screen starts, since the answer can only be matched against these.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "cannot open the buy screen"), null);
		}
	}

	/**
	 * Returns false for another request's result. The purchase succeeds only when the buy screen
	 * answered OK with the purchase's data.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no pending purchase is left to the activity, even when its code matches.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared first so that a repeated result with the same code is not reported twice.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; a missing intent counts as a helper error.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// With an OK code but a non-OK activity result or no purchase data, the purchase is
			// reported as user canceled: RESULT_CANCELED with code 0 gives code 1.
			if (response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			listener.onIabPurchaseFinished(new IabResult(response, "purchase not made"), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "purchase made"), new Purchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "bad purchase data"), null);
		}
		return true;
	}
}
