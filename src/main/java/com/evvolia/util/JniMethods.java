/*
 * Acts as a static bridge between native game code and Android services. It keeps the running
 * BaseGameActivity in a shared static field, and most methods read that field, so it must be set
 * before they are called. Work that shows UI or starts activities is wrapped in Runnables and
 * posted to one shared Handler, so the caller returns at once and the work runs later on that
 * handler's looper. Ads go through the EvvoliaAdMob instance that init_admob builds, analytics go
 * through the FirebaseAnalytics instance that initFirebase builds, and purchases pass straight to
 * PaymentManager.
 */
package com.evvolia.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvolia.jking2man.R;
import com.evvolia.payment.PaymentManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class JniMethods {
	private static final String TAG = "JniMethods";
   	public static final boolean DEBUG = false;
   	public static final boolean AD_BANNER_ON	= true;		// true: admob on, false: admob off
   	public static final boolean AD_MID_ON		= true;		// true: admob on, false: admob off
   	public static final boolean FULLADON		= true;		// full screen banner on
   	public static final boolean GOOGLE_ANALYTICS = false; //구글(파이어) 애널리틱스 쓸지 결정한다.
   	public static final boolean BANNER_TEST_DEVICE = false; //디바이스 ID로 DEBUG 배너 광고 모드
   	
   	/**
   	 * Assigned from outside this class. Every service lookup, intent launch and Firebase or AdMob
   	 * setup here dereferences it, so calls made before assignment fail with a
   	 * NullPointerException.
   	 */
   	public static BaseGameActivity activity;
	public static EvvoliaAdMob mxAdmob;
	public static AdmobReward mxAdmobReward;
	public static boolean bMute = false;
	
	public static final String  AdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //banner ad
	public final static String ADX_AD_UNIT_ID = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static final String  MidAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //middle ad
	public final static String ADX_MIDAD_UNIT_ID = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public static final String  FullAdID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; //full screen ad
	public final static String ADX_INTERAD_UNIT_ID = "ca-mb-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Stays null until initFirebase runs. The posted analytics Runnables dereference it without a
	 * check.
	 */
	private static FirebaseAnalytics mFirebaseAnalytics;
    private static final String APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
	private static final int PLUS_ONE_REQUEST_CODE = 19199;
	public static final String GPLUS_ONE_URL = "https://play.google.com/store/apps/details?id=";
	public static int PLUSBTN_SIZE = 3;
	public static PlusOneButton plusoneBtn;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that first initializes
	 * this class. Every posted Runnable below runs on that thread.
	 */
	public static Handler handler = new Handler();  
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER
	}

    // ** GoogleAnalytics (begin) **//
    private static final String PROPERTY_ID = "UA-xxxxxxxx-xxx"; 
    /**
     * Cache keyed by TrackerName. getTracker fills it lazily with at most one tracker per key.
     */
    static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized on the class, so two threads asking for the same name cannot each create and
	 * store a tracker. APP_TRACKER is built from the property id, GLOBAL_TRACKER from its XML
	 * resource, and any other name falls to the ecommerce XML. Later calls return the cached
	 * instance.
	 */
	synchronized public static Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
			Tracker t = trackerId == TrackerName.APP_TRACKER ? analytics.newTracker(PROPERTY_ID)
					: trackerId == TrackerName.GLOBAL_TRACKER ? analytics.newTracker(R.xml.global_tracker)
					: analytics.newTracker(R.xml.ecommerce_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	// ** GoogleAnalytics (end) **//

	
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent intent){
		// Only the plus-one request code is handled. Every other request code and result is
		// ignored.
		if (requestCode == PLUS_ONE_REQUEST_CODE) {
			click_plusBtn();
		}
	}

	/**
	 * Must run before createAd, createMidAd, createFullAD and the show or hide calls, because all
	 * of them dereference mxAdmob.
	 */
	public static void init_admob() {
		MobileAds.initialize(activity.getApplicationContext(), APP_ID);
		
		mxAdmob = new EvvoliaAdMob(activity);
	}
	
	public static void init_plusBtn() {
	}
	
	public static void plusBtn_pos(float pl, float pt, float pr, float pb, 
			float pw, float ph){
	}

	public static void  plusBtn_visible( boolean bIsShow, boolean bOnview ){
	}

	public static void refresh_plusBtn(){
	}
	
	public static void click_plusBtn(){
	}
	
	public static boolean checkNet() {
		// Delegates the actual test to checkNetSilent and only adds a toast when the result is
		// false.
		boolean bCheck = checkNetSilent();
		if(!bCheck){
			makeToast("Please check your network connection and try again.");
		}
		return bCheck;
	}
	
	//just check it, without showing a toast
	public static boolean checkNetSilent() {
		ConnectivityManager connMgr = (ConnectivityManager)activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// The result depends only on the active network: true requires one to exist and report
		// connected, so a network that is still connecting yields false.
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return (activeInfo != null && activeInfo.isConnected());
	}
	
	/**
	 * Returns the ConnectivityManager type constant for an active, available, connected Wi-Fi,
	 * mobile or WiMAX network. Any other type, a disconnected state or no active network falls
	 * through to -1, so an Ethernet link also gives -1.
	 */
	public static int getConnectedType(){
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr != null)
		{
			NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			if(activeNetwork != null && activeNetwork.isAvailable())
				if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.getState() == android.net.NetworkInfo.State.CONNECTED)
					return ConnectivityManager.TYPE_WIFI;
				else
				if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.getState()== android.net.NetworkInfo.State.CONNECTED)
					return ConnectivityManager.TYPE_MOBILE;
				else
				if(activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX && activeNetwork.getState()== android.net.NetworkInfo.State.CONNECTED)
					return ConnectivityManager.TYPE_WIMAX;
		}
		return -1;
	}

	public static void sendPaymentInfo(final String oid, final String kind, final String platform, final float price, final String currency) {
		handler.post(new Runnable(){
			public void run() {
			}
		});
	}

	public static void sendTrackerScreenInfo(final String screen)
	{
	}
	
	public static void sendTrackerInfo(final String screen, final String category, final String action, final String label, final long value)
	{
	}

	public static void sendTrackerInfo(final String category, final String action, final String label, final long value)
	{
	}


	/**
	 * Gson fills one instance per element of the params array, matching the JSON members key and
	 * value to these fields by name.
	 */
	private class AnalyticsParm
	{
		String key;
		String value;
	}

	/**
	 * Expects JSON such as
	 * {"params":[{"key":"level","value":"12"},{"key":"mode","value":"hard"}]}. A null param_json
	 * skips the whole call, even when an event name is given. Parsing and logging run later on the
	 * handler thread, and initFirebase must have run first.
	 */
	public static void sendAnalytics(final String event_name, final String param_json) {
		handler.post(new Runnable(){
			public void run() {
				if (param_json != null) {
					JsonParser parser = new JsonParser();
					JsonObject o = parser.parse(param_json).getAsJsonObject();
					// A JSON object without a params array throws here, inside the posted
					// Runnable, before anything is logged.
					JsonArray subnode = o.get("params").getAsJsonArray();

					Gson gson = new Gson();

					Bundle bundle = new Bundle();
					for ( int i= 0 ; i < subnode.size() ; i++ ) {
						AnalyticsParm param = gson.fromJson( subnode.get(i) , AnalyticsParm.class );

						// Entries with no key member are dropped, and the remaining entries still
						// go into the bundle.
						if (param.key != null) {
							// numeric keys are sent as long values
							if (param.key.endsWith("value") || param.key.endsWith("level") || param.key.endsWith("score") || param.key.endsWith("count"))  {
								// The value must parse as a long, e.g. "level" with "12" is sent
								// as 12L; a non-numeric or missing value such as "1.5" skips the
								// event.
								try {
									bundle.putLong(param.key, Long.valueOf(param.value).longValue());
								} catch (NumberFormatException e) {
									// Returning leaves the run method, so entries already put into
									// the bundle are discarded along with the event.
									return;
								}
							} else {
								// Keys without one of the four numeric suffixes keep their value
								// as a string, and a null value is stored as null.
								bundle.putString(param.key, param.value);
							}
						}
					}

					// With a null event name the parameters are still parsed, but nothing is sent.
					if (event_name != null) {
						mFirebaseAnalytics.logEvent(event_name, bundle);
					}
				}
			}
		});
	}

	public static void sendUserProperty(final String property, final String value) {
		handler.post(new Runnable(){
			public void run() {
				// Null property or value makes the call a no-op instead of reaching Firebase.
				if (property != null && value != null) {
					mFirebaseAnalytics.setUserProperty(property, value);
				}
			}
		});
	}

	public static void sendScreenname(final String value) {
		handler.post(new Runnable(){
			public void run() {
				if ( value != null ) {
					// Reports the screen against the shared activity; the null third argument
					// passes no screen class override.
					mFirebaseAnalytics.setCurrentScreen(activity, value, null);
				}
			}
		});
	}

	public static void setSubscribeTopic(final String name) {
		handler.post(new Runnable(){
			public void run() {
				// A null topic name is ignored; otherwise the subscription request goes to
				// Firebase Messaging from the handler thread.
				if ( name != null ) {
					FirebaseMessaging.getInstance().subscribeToTopic(name);
				}
			}
		});
	}

	public static void setUnsubscribeTopic(final String name) {
		handler.post(new Runnable(){
			public void run() {
				if ( name != null ) {
					FirebaseMessaging.getInstance().unsubscribeFromTopic(name);
				}
			}
		});
	}

	/**
	 * Must run before sendAnalytics, sendUserProperty and sendScreenname execute their posted
	 * Runnables.
	 */
	public static void initFirebase() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	/**
	 * These three calls pass through to PaymentManager unchanged, so their behaviour and threading
	 * are PaymentManager's.
	 */
	public static void purchase(String appId, String productId, int itemType ) {
		PaymentManager.purchase(appId, productId, itemType);
	}
	public static String getPayment() {
		return PaymentManager.getPayment();
	}
	public static void confirmPayment( int id ) {
		PaymentManager.confirmPayment( id );
	}

	/**
	 * Returns true when any installed package name contains one of the four listed substrings, and
	 * false otherwise. The loop keeps scanning after a match, but that does not change the result.
	 */
	public static boolean noCheat()
	{
		List<ApplicationInfo> appList = activity.getPackageManager().getInstalledApplications(0);
		boolean bcheat = false;
		int nSize = appList.size();
		for (int i = 0 ; i < nSize; i++ )
		{
			// indexOf matches substrings, so a package that only contains one of these names
			// anywhere in it also counts.
			if ( appList.get(i).packageName.indexOf("com.cih.gamecih2") != -1 ||
					appList.get(i).packageName.indexOf("com.cih.game_cih") != -1 ||
					appList.get(i).packageName.indexOf("cn.maocai.gamekiller") != -1 ||
					appList.get(i).packageName.indexOf("idv.aqua.bulldog") != -1)
			{
				bcheat = true;
			}
		}
		return bcheat;
	}
	
	public static void setContinueGame(final boolean b) {
		handler.post(new Runnable(){
			public void run() {
	   			// Reaches native code from the handler thread, always with false as the second
	   			// argument.
	   			NativeMethods.NativeContinueGame(b, false);
			}
		});
	}

	/**
	 * Returns the bMute flag as it stands. Nothing in this class sets it except its initializer.
	 */
	public static boolean checkSoundMode(){
		return bMute;
	}

	public static void checkAgree(){
		handler.post(new Runnable(){
			public void run() {
			}
		});
	}
	
	public static void createMidAd() {
		// Gravity flags are combined with +. CENTER_HORIZONTAL and TOP occupy different bits, so
		// the sum equals a bitwise OR.
		mxAdmob.createMiddleAd(AdSize.MEDIUM_RECTANGLE, Gravity.CENTER_HORIZONTAL+Gravity.TOP, ADX_MIDAD_UNIT_ID, MidAdId);
	}
	public static void requestMidAd(){
	}
	
	/**
	 * localposit is not read, and the return value is 0 on both paths.
	 */
	public static int showMidAd(int localposit) {
		if( !AD_MID_ON )
			return 0;
		
		mxAdmob.middleOnlyView(true);
		return 0;
	}
	public static void hideMidAd() {
		//Admob off
		if( !AD_MID_ON )
			return ;
		mxAdmob.middleOnlyView(false);
	}
	
	/**
	 * Divides by the density scale densityDpi/160. For example, 300 px at 480 dpi gives 300 / 3.0
	 * = 100 dp. The cast truncates, and any exception while reading metrics leaves the result at
	 * 0.
	 */
	public static int getPixelToDp(Context c, int pixel) {
		float dp = 0f;
		try
		{
			DisplayMetrics metrics =  c.getResources().getDisplayMetrics();
			dp =  pixel / (metrics.densityDpi / 160f);
		}
		catch(Exception e)
		{}
		return (int)dp;
	}
	
	/**
	 * applyDimension multiplies by the display density. For example, 50 dp at density 3.0 gives
	 * 150 px, and the cast truncates fractions. Any exception yields 0.
	 */
	public static int getDpToPixel(Context c, int DP) {
		float px = 0f;
		try
		{
			px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, c.getResources().getDisplayMetrics());
		}
		catch(Exception e)
		{}
		
		return (int) px;
	}
	
	/**
	 * Scales a height measured in a layout designed designedheight pixels tall to the real screen
	 * height, then checks whether it can hold a smart banner. For example, 130 in a 1280 design on
	 * a 1920-pixel screen gives a scale of 1.5, so 195 px is compared with SMART_BANNER's pixel
	 * height.
	 */
	public static boolean canSmartBanner( Context c, int givenPixel , int designedheight)
	{
		int Height = 0;
		try
		{
			DisplayMetrics metrics =  c.getResources().getDisplayMetrics();
			Height = metrics.heightPixels;
		}
		catch(Exception e)
		{}
		
		// If reading the metrics failed, Height stays 0, so scale and the scaled height are 0 and
		// the result is false for any positive ad height.
		float scale = ((float) Height) / designedheight ;
		int givenPixelScale= (int)( givenPixel * scale);
		
		int adPixelHeight = AdSize.SMART_BANNER.getHeightInPixels(c);
		return  (  givenPixelScale >= adPixelHeight  );
	}
	
	/**
	 * Same scaling as canSmartBanner, but compared against the fixed BANNER size's pixel height.
	 */
	public static boolean canBanner( Context c, int givenPixel , int designedheight)
	{
		int Height = 0;
		try
		{
			DisplayMetrics metrics =  c.getResources().getDisplayMetrics();
			Height = metrics.heightPixels;
		}
		catch(Exception e)
		{}
		
		float scale = ((float) Height) / designedheight ;
		int givenPixelScale= (int)( givenPixel * scale);
		
		int adPixelHeight = AdSize.BANNER.getHeightInPixels(c);
		return  (  givenPixelScale >= adPixelHeight  );
	}
	
	public static void createAd() {
		// Creates the top-centred smart banner, passing the second-network unit before the plain
		// AdMob unit, as the other create calls do.
		mxAdmob.createBannerAd(AdSize.SMART_BANNER, Gravity.CENTER_HORIZONTAL+Gravity.TOP, ADX_AD_UNIT_ID, AdId, 130, 1280);
	}
	
	/**
	 * localposit is not read. With AD_BANNER_ON true, this only toggles visibility of a banner
	 * already created by createAd.
	 */
	public static void showAd(int localposit) {
		//Admob off
		if( !AD_BANNER_ON )
			return ;
		mxAdmob.bannerOnlyView(true);
	}
	
	public static void hideAd() {
		//Admob off
		if( !AD_BANNER_ON )
			return ;
		mxAdmob.bannerOnlyView(false);
	}
	
	public static void showHeap() {
		// Requests a collection first so the free-memory figure is less inflated by garbage. All
		// values are logged in KiB, after dividing by 1024.0.
		System.gc();
		double freeSize = Runtime.getRuntime().freeMemory() / 1024.0;
		double totalSize = Runtime.getRuntime().totalMemory() / 1024.0;
		double maxMemSize = Runtime.getRuntime().maxMemory() / 1024.0;

		double nativeHeap = Debug.getNativeHeapSize() / 1024.0;
		double nativeHeapFreeSize = Debug.getNativeHeapFreeSize() / 1024.0;
		double nativeHeapUsed = Debug.getNativeHeapAllocatedSize() / 1024.0;

		Log.d("DEBUG", "nativeHeap: "+nativeHeap);
		Log.d("DEBUG", "nativeHeapFree: "+nativeHeapFreeSize);
		Log.d("DEBUG", "nativeHeapUsed : "+nativeHeapUsed);

		Log.d("DEBUG", "------------------------------" );
		// JVM usage is derived as total minus free within the heap currently allocated, not
		// against maxMemory.
		Log.d("DEBUG", "Memory used by JVM: " + (totalSize - freeSize));
		Log.d("DEBUG", "freeMemory in JVM: " + freeSize);
		Log.d("DEBUG", "totalMemory in JVM : " + totalSize );
		Log.d("DEBUG", "maxMemory in JVM: " + maxMemSize);
	}
	
	public static void createFullAD() {
		// Full-screen ads follow the same argument order as the banner and middle ads: the
		// second-network unit first, then the plain AdMob unit.
		mxAdmob.createFullAd(ADX_INTERAD_UNIT_ID, FullAdID);
	}
	
	public static void requestFullAd(){
	}
	
	/* Full Screen Ad Call */
	public static void showFullAd(){
		mxAdmob.fullOnlyView();
	}
	
	/**
	 * telkind selects the store. Codes 0 and 4 both build the same Google intent, codes 1, 2, 3, 5
	 * and 8 use other callShop helpers, code 6 uses a URL or an app-store scheme, and code 7 or
	 * any other value launches nothing. Each launched intent keeps its own flags plus CLEAR_TOP
	 * and SINGLE_TOP.
	 */
	public static void goUpdate(final int telkind, final String  aid)
	{
		handler.post(new Runnable(){
			public void run() {
				if(telkind == 0)
				{
					Intent it = callShop.shopProductGoogle(aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if(telkind == 1)
				{
					Intent it = callShop.shopProductSK(activity, aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if(telkind == 2)
				{
					Intent it = callShop.shopProductKT(aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if(telkind == 3)
				{
					Intent it = callShop.shopProductLG(activity, aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if(telkind == 4)
				{
					Intent it = callShop.shopProductGoogle(aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if(telkind == 5)
				{
					Intent it = callShop.shopProductSamsung(activity, aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}else if (telkind == 6){
					if(aid.startsWith("http://")){
						openUrl(aid);
					}
					else{
						// startActivity throws when no app handles the appstore scheme. The catch
						// then falls back to the store's web page through openUrl.
						try{
							String scheme = "appstore://store?packageName="+aid;
							Uri uri = Uri.parse(scheme);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(it);
						}
						catch (Exception e){
							e.printStackTrace();
							openUrl("http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId="+aid);
						}

					}
				} else if (telkind == 7){

				} else if (telkind == 8){
					Intent it = callShop.shopProductAmazone(activity, aid);
					it.setFlags(it.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(it);
				}
				// Reached for every telkind, including 7 and unknown codes, so the activity is
				// finished and native code told to end even when no store was opened. In case 6
				// openUrl only posts, so that launch runs in a later Runnable after finish.
				activity.finish();
				NativeMethods.NativeGoEnd();
			}
		});
	}
	
	/**
	 * Uses the same telkind-to-store mapping as goUpdate, but adds no intent flags and leaves the
	 * activity and native state running.
	 */
	public static void goMarketApp(final int telkind, final String aid)
	{
		handler.post(new Runnable(){
			public void run() {
				if(telkind == 0)
				{
					activity.startActivity(callShop.shopProductGoogle(aid));
				}else if(telkind == 1)
				{
					activity.startActivity(callShop.shopProductSK(activity, aid));
				}else if(telkind == 2)
				{
					activity.startActivity(callShop.shopProductKT(aid));
				}else if(telkind == 3)
				{
					activity.startActivity(callShop.shopProductLG(activity, aid));
				}else if(telkind == 4)
				{
					activity.startActivity(callShop.shopProductGoogle(aid));
				}else if(telkind == 5)
				{
					activity.startActivity(callShop.shopProductSamsung(activity, aid));
				}else if (telkind == 6){

					if(aid.startsWith("http://")){
						openUrl(aid);
					}
					else{
						try{
							String scheme = "appstore://store?packageName="+aid;
							Uri uri = Uri.parse(scheme);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(it);
						}
						catch (Exception e){
							e.printStackTrace();
							openUrl("http://m.nstore.naver.com/appstore/web/detail.nhn?originalProductId="+aid);
						}

					}
				} else if (telkind == 7){

				} else if (telkind == 8){
					activity.startActivity(callShop.shopProductAmazone(activity, aid));
				}
			}
		});
	}
	
	/**
	 * Builds a plain-text share of the app's store link. Code 8 uses a different store's link;
	 * every other code, including unknown values, uses the Play Store link with this package name.
	 * Any failure while building or launching is caught and only printed.
	 */
	public static void goshare(final int telkind)
	{
		handler.post(new Runnable(){
			public void run() {
				try
				{
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
					if(telkind == 0)
					{
						 i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");

					}else if(telkind == 1)
					{
						 i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}else if(telkind == 2)
					{
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}else if(telkind == 3)
					{
						 i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}else if(telkind == 4)
					{
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}else if(telkind == 5)
					{
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}else if(telkind == 6)
					{
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					} else if (telkind == 7) {
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					} else if (telkind == 8) {
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttp://www.amazon.com/gp/mas/dl/android?p="+activity.getPackageName()+"\n");
					}else
					{
						i.putExtra(Intent.EXTRA_TEXT, "\n\nhttps://play.google.com/store/apps/details?id="+activity.getPackageName()+"\n");
					}
					activity.startActivity(Intent.createChooser(i,  activity.getString(R.string.mx_sharevia)));
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

    /**
     * If the Play Store package is installed, its launch intent is retargeted to VIEW the
     * developer page so that app opens it. A missing package raises NameNotFoundException, and the
     * catch falls back to a generic VIEW intent.
     */
    public static void goGoogleEvvolia() {
		handler.post(new Runnable(){
			public void run() {
				Intent it=null;
				try
				{
					ApplicationInfo pkg = activity.getPackageManager().getApplicationInfo("com.android.vending", 0);
					if(pkg.packageName.equals("com.android.vending"))
					{
					  it = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
					  it.setAction(Intent.ACTION_VIEW);
					  it.addCategory(Intent.CATEGORY_BROWSABLE);					  
					  Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000");
					  it.setData(uri);
					  
					}else
					{
						Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000");
					    it = new Intent(Intent.ACTION_VIEW, uri);
					}
				}catch(PackageManager.NameNotFoundException ex)
				{
					Uri uri = Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000");
					it = new Intent(Intent.ACTION_VIEW, uri);
				}
				
				activity.startActivity(it);
			}
		});
    	
    }
	
	 public static void goEvvoliaYouTube() {
		 handler.post(new Runnable(){
			public void run() {
				// A non-null launch intent is used only as a test that the YouTube app is
				// installed. The actual VIEW intent is pinned to that package.
				Intent startLink = activity.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
				if (startLink != null) {
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW);
					    intent.setPackage("com.google.android.youtube");
					    intent.setData(Uri.parse("https://www.youtube.com/user/examplestudio"));
					    activity.startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
					    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplestudio"));
					    activity.startActivity(myIntent);
					}
				}else {
				    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplestudio"));
				    activity.startActivity(myIntent);
				}
			}
		 });
	 }
	 
	/**
	 * Codes 0 and 4 run the same Google search, 5 and 8 use other callShop search helpers, and 6
	 * opens a web search page. Codes 1, 2, 3, 7 and any other value do nothing.
	 */
	public static void goEvvolia(final int telkind)
	{
		handler.post(new Runnable(){
			public void run() {
				if(telkind == 0)
				{
					activity.startActivity(callShop.shopSearchGoogle("examplestudio"));
					
				}else if(telkind == 4)
				{
					activity.startActivity(callShop.shopSearchGoogle("examplestudio"));
				}else if(telkind == 5)
				{
					activity.startActivity(callShop.shopSearchSamsung(activity,"YOUR_SELLER_ID", "examplestudio"));
				}else if (telkind == 6){
					try{
						openUrl("http://m.nstore.naver.com/appstore/s2/web/search/appSearch.nhn?t=apps&fs=apps&q=examplestudio");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				} else if (telkind == 7){

				} else if (telkind == 8){
					activity.startActivity(callShop.shopSearchAmazone(activity, "Example Studio Corp."));

				}
			}
		});
	}
	
	/**
	 * Posts the launch, so a URL passed here opens only after the caller's current handler work
	 * finishes. Uri.parse does not validate the string.
	 */
	public static void openUrl(final String url)
	{
		handler.post(new Runnable(){
			public void run() {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(myIntent);
			}
		});
	}
	
	/**
	 * The argument is used as the recipient address, not as a link: it becomes the single
	 * EXTRA_EMAIL entry. The message/rfc822 type limits the chooser to mail-capable apps.
	 */
	public static void kkoCSMailTo(final String url)
	{
		handler.post(new Runnable(){
			public void run() {
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				String[] urls = {url};
				intent.putExtra(Intent.EXTRA_EMAIL, urls );
				activity.startActivity(Intent.createChooser(intent, "Send Email"));

			}
		});
	}
	
	public static void makeToast(final String message) {
		// Null or empty messages are dropped before posting. Otherwise the toast is built on the
		// handler thread, so this can be called from other threads.
		if (message != null && message.length() > 0) {
			handler.post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}
	
	public static void makeToastLong(final String message) {
		if (message != null && message.length() > 0) {
			handler.post(new Runnable() {
				public void run() {
					Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
	}
	
	/**
	 * Returns the digest as 32 lowercase hex characters. Each byte is masked with 0xFF, so -1
	 * becomes "ff" rather than a sign-extended value, and single digits are padded, so 0x0a gives
	 * "0a". On NoSuchAlgorithmException the result is the empty string. Input bytes use the
	 * platform default charset.
	 */
	public final static String md5(final String s) {
	    final String MD5 = "MD5";
	    String hex = "";
	    
	    try {
	    	MessageDigest digest = MessageDigest.getInstance(MD5);
	    	digest.update(s.getBytes());
	    	byte messageDigest[] = digest.digest();
	    
	    	StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			hex = hexString.toString();
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("ADD TEST DEVICE", "ADD TEST DEVICE ERROR!!");		
		}
		
	    return hex;
	}
	public static String getCountry() {
		String country = "";
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkCountryIso gives the registered network's ISO country code in lower case, such
		// as "us". It can be empty when no network is registered.
		country = manager.getNetworkCountryIso();
		return country;
	}
	public static String getLanguage() {
		// Locale.toString includes the country when one is set, so this returns values like
		// "en_US", not just "en".
		String language = Locale.getDefault().toString();
		return language;
	}
	
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Derives a UUID once and stores it in private preferences, and every later call returns the
	 * stored value. The first derivation uses a name-based UUID of ANDROID_ID, so the same
	 * ANDROID_ID always gives the same UUID. For the one excluded value it uses the telephony
	 * device id, or a random UUID when that is null.
	 */
	public static String getDeviceUuid() {
	    UUID uuid = null;
	    final SharedPreferences prefs = activity.getSharedPreferences( PREFS_FILE, 0);
	    final String id = prefs.getString(PREFS_DEVICE_ID, null );
	    if (id != null ) {
	        uuid = UUID.fromString(id);
	    } else {
	        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	        try {
	            // this ANDROID_ID value is shared by many devices, so fall back to the device id
	            if (!"9774d56d682e549c".equals(androidId)) {
	                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
	            } else {
	            	TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	                final String deviceId =  tm.getDeviceId();
	                uuid = deviceId!=null? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
	            }
	        } catch (UnsupportedEncodingException e) {
	            // "utf8" is an alias of UTF-8, which every Java platform must support, so this
	            // wrap only turns the checked exception into an unchecked one.
	            throw new RuntimeException(e);
	        }
	        // commit writes synchronously, so the id is on disk before the method returns.
	        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
	    }
	    

		return uuid.toString();
	}
	
	/**
	 * Prefers the telephony device id. When that is null or the lookup throws, it falls back to
	 * the MAC address with colons removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	 */
	public static String getDeviceId() {
		String deviceId = null;
		try
		{
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId =  tm.getDeviceId();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(deviceId == null)
		{
			deviceId = getMacAddress(activity);
			deviceId = deviceId.replace(":", "");
		}
 
		if(deviceId == null)
		{
			deviceId = "";
		}
		return deviceId;
	}
	
	/**
	 * Returns the Wi-Fi MAC string, or "" when the platform reports null. Only an exception during
	 * the lookup falls back to the persisted UUID from getDeviceUuid.
	 */
	public final static String getMacAddress(final Context context)
	{
		try {
			
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
			return (m_szWLANMAC != null? m_szWLANMAC : "");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return getDeviceUuid();
				
	}
	
	public final static String getMacAddressNoColon(final Context context)
	{
		// Looks up the address through the shared activity, not through the context argument.
		String szMac = getMacAddress(activity);
		szMac = szMac.replace(":", "");
		return szMac;
	}
	
	/**
	 * Always returns the empty string.
	 */
	public static String getPhoneNumber() {
		return "";
	}

	public static void exitProgram(){
		activity.finish();
	}
	
	public static void vibrate(final long duration)
	{
		// Vibrates once for duration milliseconds, looking up the Vibrator service on every call.
		Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE); 
		vibe.vibrate(duration);
	}
	
	/**
	 * pattern alternates off and on durations in milliseconds, starting with a wait. repeat is the
	 * index to loop from, or -1 to play once. cancelVibrate stops a repeating pattern.
	 */
	public static void vibrateWithPattern(final long[] pattern, final int repeat)
	{
		Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE); 
		vibe.vibrate(pattern, repeat);
	} 

	public static void cancelVibrate()
	{
		Vibrator vibe = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.cancel();
	} 
	
	/**
	 * The dialog is built on the handler thread with the app name as its title. The OK button has
	 * a null listener, so pressing it only dismisses the dialog.
	 */
	public static void alert(final String message)
	{
		handler.post(new Runnable(){
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.app_name)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
			}
		});
	}
	
	public static void goWithMob()
	{
	}
}
