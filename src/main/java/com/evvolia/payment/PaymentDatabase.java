/*
 * Stores pending purchase records as JSON, passed through Util.cryptoCode, in a file chosen by
 * charge kind. The constructor loads the file; insertOrder and confirmOrder change the in-memory
 * list and call saveDB, which rewrites the whole file. New records take an id one above the
 * current maximum. queryOrder returns the first record in the list.
 */
package com.evvolia.payment;

import android.content.Context;

import com.google.gson.Gson;
import com.evvolia.payment.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaymentDatabase {

	private static final String TAG = "PaymentDatabase";
	private final static boolean DEBUG_ON = false;
	/**
	 * One file per charge kind; the test kind and any unlisted kind fall back to the Google file
	 * in both loadDB and saveDB.
	 */
	private static final String DATABASE_NAME_SK = "pa_sk.db";
	private static final String DATABASE_NAME_KT = "pa_kt.db";
	private static final String DATABASE_NAME_LG = "pa_lg.db";
	private static final String DATABASE_NAME_GG = "pay_google.db";
	private static final String DATABASE_NAME_SA = "pa_sa.db";
	private static final String DATABASE_NAME_NA = "pa_na.db";

	public static final int CHARGE_KIND_TEST 	= 0;
	public static final int CHARGE_KIND_SK 		= 1;
	public static final int CHARGE_KIND_KT 		= 2;
	public static final int CHARGE_KIND_LG 		= 3;
	public static final int CHARGE_KIND_GOOGLE 	= 4;
	public static final int CHARGE_KIND_SAMSUNG = 5;
	public static final int CHARGE_KIND_NAVER 	= 6;
	
	private int mChargeKind = CHARGE_KIND_GOOGLE;

	private PurchaseDatas purchasedatas;
	Context pcontext;
	public PaymentDatabase(Context context, int chargekind) {
		pcontext = context;
		mChargeKind = chargekind;
		loadDB();
	}
	
	/**
	 * Any exception while reading the file or building the string sets loadsting to null, which
	 * starts an empty list.
	 */
	public void loadDB() {
		byte[] loaddatas = null;
		String loadsting = null;
		try {
			if (mChargeKind == CHARGE_KIND_GOOGLE) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_GG);
				loadsting = new String(loaddatas);
			}
			else if (mChargeKind == CHARGE_KIND_SK) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_SK);
				loadsting = new String(loaddatas);
			}
			else if (mChargeKind == CHARGE_KIND_KT) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_KT);
				loadsting = new String(loaddatas);
			}
			else if (mChargeKind == CHARGE_KIND_LG) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_LG);
				loadsting = new String(loaddatas);
			}
			else if (mChargeKind == CHARGE_KIND_SAMSUNG) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_SA);
				loadsting = new String(loaddatas);
			}
			else if (mChargeKind == CHARGE_KIND_NAVER) {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_NA);
				loadsting = new String(loaddatas);
			}
			else {
				loaddatas = Util.loadFile(pcontext, DATABASE_NAME_GG);
				loadsting = new String(loaddatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadsting = null;
		}

		if (loadsting != null) {
			// cryptoCode runs on the file text before parsing, just as saveDB runs it on the JSON
			// before writing.
			loadsting = Util.cryptoCode(loadsting);
			Gson g = new Gson();
			purchasedatas = g.fromJson(loadsting, PurchaseDatas.class);
		}
		else {
			purchasedatas = new PurchaseDatas();
		}
	}
	/**
	 * Writes the full list on every change, so the file always mirrors the in-memory list.
	 */
	public void saveDB() {
		Gson g = new Gson();
		String datastr = g.toJson(purchasedatas);
		datastr = Util.cryptoCode(datastr);
		if (mChargeKind == CHARGE_KIND_GOOGLE) {
			Util.saveFile(pcontext, DATABASE_NAME_GG, datastr.getBytes());
		}
		else if (mChargeKind == CHARGE_KIND_SK) {
			Util.saveFile(pcontext, DATABASE_NAME_SK, datastr.getBytes());
		}
		else if (mChargeKind == CHARGE_KIND_KT) {
			Util.saveFile(pcontext, DATABASE_NAME_KT, datastr.getBytes());
		}
		else if (mChargeKind == CHARGE_KIND_LG) {
			Util.saveFile(pcontext, DATABASE_NAME_LG, datastr.getBytes());
		}
		else if (mChargeKind == CHARGE_KIND_SAMSUNG) {
			Util.saveFile(pcontext, DATABASE_NAME_SA, datastr.getBytes());
		}
		else if (mChargeKind == CHARGE_KIND_NAVER) {
			Util.saveFile(pcontext, DATABASE_NAME_NA, datastr.getBytes());
		}
		else {
			Util.saveFile(pcontext, DATABASE_NAME_GG, datastr.getBytes());
		}
	}

	/**
	 * Empty body; callers still call it after each use.
	 */
	public void close() {
		
	}
	
	/**
	 * New id is the largest stored id plus one: for ids 3, 7 and 5 the new id is 8, and an empty
	 * list gives 1. createAt is in seconds.
	 */
	private void insertOrder(String orderId, String productId, int state) {
		long maxid = 0;
		if ( purchasedatas.datas.size() > 0 ) {
			for (int i = 0; i < purchasedatas.datas.size(); i++) {
				if ( maxid < purchasedatas.datas.get(i).id) {
					maxid = (int)purchasedatas.datas.get(i).id; 
				}			
			}
		}
		maxid=maxid+1;
		
		PurchaseData pdata = new PurchaseData(maxid, state, System.currentTimeMillis()/1000, orderId, productId);
		purchasedatas.datas.add(pdata);
		saveDB();
	}
	
	/**
	 * Removes only the first record with a matching id and saves; when no id matches, nothing is
	 * written.
	 */
	public void confirmOrder(int id) {
		if ( purchasedatas.datas.size() > 0 ) {
			for( Iterator<PurchaseData> iter = purchasedatas.datas.iterator(); iter.hasNext(); )
			{
			    PurchaseData pdata = iter.next();
			    if ( pdata.id == id ) {
			    	iter.remove();
			    	saveDB();
			    	break;
			    }
			}			
		}
	}
	
	public synchronized void updatePurchase(String orderId, String productId, int state) {
		insertOrder(orderId, productId, state);
	}

	/**
	 * Returns null when the list is empty.
	 */
	public PurchaseData queryOrder() {
		PurchaseData pdata = null;
		if ( purchasedatas.datas.size() > 0 ) {
			pdata = purchasedatas.datas.get(0);
		}
		return pdata;
	}
	
	////////////////////////////////////////////
	// Payment Data
	////////////////////////////////////////////
	class PurchaseDatas {
		public PurchaseDatas(){}
		/**
		 * Gson fills this list from the file's "datas" key on load.
		 */
		public List<PurchaseData> datas = new ArrayList<PurchaseData>(); 
	}
	
	/**
	 * Field names become the JSON keys written to the file, so renaming them changes the stored
	 * format.
	 */
	class PurchaseData {
		long		id;
		long		createAt;
		long		state;
		String 		orderId;
		String 		productId;
		
		public PurchaseData(long id, long state, long createAt, String orderId, String productId) {
			this.id = id;
			this.state = state;
			this.createAt = createAt;
			// Null ids are stored as empty strings, so getPayment never prints "null" for them.
			this.orderId = orderId == null ? "" : orderId;
			this.productId = productId == null ? "" : productId;
		}
	};
}
