/*
 * Static entry point that routes price lookups and purchases by the charge kind stored in
 * initialize. For the Google kind it builds an Intent for the GooglePayment activity and posts its
 * start to the saved handler; the other kinds' methods are empty. getPayment and confirmPayment
 * open a fresh PaymentDatabase, which reloads the file, on every call. initialize must run first,
 * since activity and handler stay null until it does.
 */
package com.evvolia.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evvolia.payment.google.GooglePayment;

import java.util.ArrayList;

public class PaymentManager {
	private static final String TAG = "GooglePayment";
	private static final boolean DEBUG_ON = false;
	
	// Request code for the item price query
	public static final int RC_REQUEST_ITEM_PRICE = 46461;
	
	/**
	 * Google until initialize replaces it.
	 */
	private static int mChargeKind = PaymentDatabase.CHARGE_KIND_GOOGLE;
	private static Activity activity;
	private static Handler handler;
	public static String mGameID;
	private static boolean mTESTMode;
	private static boolean mFreedownMode;
	
	public static void initialize(Activity activity, Handler handler, int chargekind, String gameid, boolean bTest, boolean bFreedownMode) {
		PaymentManager.activity = activity;
		PaymentManager.handler = handler;
		mChargeKind = chargekind;
		mGameID = gameid;
		mTESTMode = bTest;
		mFreedownMode = bFreedownMode;
	}
	/**
	 * Only the Google kind is handled; any other kind makes this call do nothing.
	 */
	public static void getItemPirce(ArrayList<String> itemIds) {
		if (mChargeKind == PaymentDatabase.CHARGE_KIND_GOOGLE) {
			getItemPriceGG(itemIds);
		}
	}
	
	/**
	 * The test kind and any unlisted kind fall through to the Google purchase.
	 */
	public static void purchase(String appId, String productId, int money) {
		if (mChargeKind == PaymentDatabase.CHARGE_KIND_GOOGLE) {
			purchaseGG(appId, productId, money);
		}
		else if (mChargeKind == PaymentDatabase.CHARGE_KIND_SK) {
			purchaseSK(appId, productId, money);
		}
		else if (mChargeKind == PaymentDatabase.CHARGE_KIND_KT) {
			purchaseKT(appId, productId, money);
		}
		else if (mChargeKind == PaymentDatabase.CHARGE_KIND_LG) {
			purchaseLG(appId, productId, money);
		}
		else if (mChargeKind == PaymentDatabase.CHARGE_KIND_SAMSUNG) {
			purchaseSA(appId, productId, money);
		}
		else if (mChargeKind == PaymentDatabase.CHARGE_KIND_NAVER) {
			purchaseNA(appId, productId, money);
		}
		else {
			purchaseGG(appId, productId, money);
		}
	}

	//////////////////////////////////////////////////////
	// SK
	/////////////////////////////////////////////////////
	public static void purchaseSK(String appId, String productId, int money) {
	}
	
	//////////////////////////////////////////////////////
	// LG
	/////////////////////////////////////////////////////
	public static void purchaseLG(String appId, String productId, int money) {
	}
	
	//////////////////////////////////////////////////////
	// KT
	/////////////////////////////////////////////////////
	public static void purchaseKT(String appId, String productId, int money) {
	}
	
	//////////////////////////////////////////////////////
	// GG - pay
	/////////////////////////////////////////////////////
	public static void purchaseGG(String appId, String productId, int money) {
		final Intent intent = new Intent(activity, GooglePayment.class);
		// With CLEAR_TOP and SINGLE_TOP, an already running GooglePayment on top is reused and
		// receives the new Intent instead of a second copy being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// GooglePayment reads these extras by key, so the key names must match there; appId
		// travels under "key".
		intent.putExtra("key", appId);
		intent.putExtra("id", productId);
		intent.putExtra("money", money);
		intent.putExtra("test", mTESTMode);
		intent.putExtra("gameid", mGameID);
		intent.putExtra("freedownmode", mFreedownMode);

		// Posting makes startActivity run on the handler's thread, so purchase can be called from
		// another thread such as the game thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}

	//////////////////////////////////////////////////////
	// SAMSUNG
	/////////////////////////////////////////////////////
	public static void purchaseSA(String appId, String productId, int money) {
	}
	
	//////////////////////////////////////////////////////
	// NAVER
	/////////////////////////////////////////////////////
	public static void purchaseNA(String appId, String productId, int money) {
	}
	
	//////////////////////////////////////////////////////
	// GG - getItemPirce
	/////////////////////////////////////////////////////
	public static void getItemPriceGG(ArrayList<String> itemIds) {
		final Intent intent = new Intent(activity, GooglePayment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("itemIds", itemIds);
		// The "itempirce" key is spelled as here and must match the receiving side.
		intent.putExtra("itempirce", true);
		intent.putExtra("test", mTESTMode);
		intent.putExtra("gameid", mGameID);
		intent.putExtra("freedownmode", mFreedownMode);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Started for result, so the price reply returns through onActivityResult with
				// RC_REQUEST_ITEM_PRICE.
				activity.startActivityForResult(intent, RC_REQUEST_ITEM_PRICE);
			}
		});
	}
	
	/**
	 * Formats the first stored record as id|orderId|productId|state|createAt, for example
	 * "1|A|p|0|100", or returns an empty string when none is stored.
	 */
	public static String getPayment() {
		String rData = "";
		PaymentDatabase mPaymentDatabase = new PaymentDatabase(activity, mChargeKind);
		
		PaymentDatabase.PurchaseData cursor = mPaymentDatabase.queryOrder();
		if(cursor!=null)
		{
		    rData += cursor.id+"|";
		    rData += cursor.orderId+"|";
		    rData += cursor.productId+"|";
		    rData += cursor.state+"|";
		    rData += cursor.createAt+"";
		}
		
		mPaymentDatabase.close();
		
		return rData;
	}

	/**
	 * Removes the record with this id and rewrites the file; an unknown id leaves the file
	 * untouched.
	 */
	public static void confirmPayment(int id) {
		PaymentDatabase mPaymentDatabase = new PaymentDatabase(activity, mChargeKind);
		mPaymentDatabase.confirmOrder(id);
		mPaymentDatabase.close();
	}
}
