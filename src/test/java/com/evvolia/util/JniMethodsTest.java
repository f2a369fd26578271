/*
 * Exercises the static JniMethods calls that the game makes: ads and banner sizing, network
 * checks, analytics and messaging topics, trackers, store and web links, toasts and dialogs,
 * device facts and device control. settle runs the queued work and returns the activities started.
 * game() lists the calls that reached the game. Most checks read state kept by the library classes
 * used here or by Robolectric shadows. Device values such as the country kr and the ANDROID_ID are
 * the ones Host.start puts on the device.
 */
package com.evvolia.util;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.evvolia.jking2man.AppActivity;
import com.evvolia.jking2man.AppTestBase;
import com.evvolia.jking2man.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class JniMethodsTest extends AppTestBase {

	/**
	 * Collects one link per started activity, in start order. A chooser gives the text of the
	 * intent it wraps; any other intent gives its data URI, which is null when it has none, as
	 * with the mail intent.
	 */
	private List<String> started() {
		List<String> links = new ArrayList<>();
		for (IntentForResult s : settle()) {
			Intent i = s.intent;
			links.add(i.getAction().equals(Intent.ACTION_CHOOSER)
					? ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT) : i.getDataString());
		}
		return links;
	}

	@Test
	public void adsShowAndHideAndTheFullAdLoadsTheNextAfterShowing() {
		EvvoliaAdMob ads = JniMethods.mxAdmob;
		// showAd and hideAd switch the banner between VISIBLE and GONE, not INVISIBLE, and the
		// middle ad works the same way.
		JniMethods.showAd(0);
		assertEquals(View.VISIBLE, ads.banner.view.getVisibility());
		JniMethods.hideAd();
		assertEquals(View.GONE, ads.banner.view.getVisibility());
		assertEquals(0, JniMethods.showMidAd(0));
		assertEquals(View.VISIBLE, ads.middle.view.getVisibility());
		JniMethods.hideMidAd();
		assertEquals(View.GONE, ads.middle.view.getVisibility());
		// After one show, the full ad is already loaded again, so the next one is ready.
		JniMethods.showFullAd();
		assertEquals(1, ads.fullAd.shows);
		assertTrue(ads.fullAd.isLoaded());
	}

	@Test
	public void theBannerIsSmartWhereItFitsAndEachAdFallsBackToAdMob() {
		// On the default screen the banner has the fixed BANNER size.
		assertSame(AdSize.BANNER, JniMethods.mxAdmob.banner.view.getAdSize());
		// A 1000dp-high screen is tall enough for a smart banner, which the rebuilt activity uses.
		RuntimeEnvironment.setQualifiers("h1000dp");
		// With the ADX unit failing, each ad must end on its AdMob unit: AdId, MidAdId and
		// FullAdID.
		AdView.failingUnits.add(JniMethods.ADX_AD_UNIT_ID);
		try {
			Robolectric.buildActivity(AppActivity.class).setup();
		} finally {
			// failingUnits is static, so it is cleared in finally to keep the failure out of other
			// tests.
			AdView.failingUnits.clear();
		}
		// mxAdmob is read again after the rebuild.
		EvvoliaAdMob ads = JniMethods.mxAdmob;
		assertSame(AdSize.SMART_BANNER, ads.banner.view.getAdSize());
		assertEquals(JniMethods.AdId, ads.banner.view.getAdUnitId());
		assertEquals(JniMethods.MidAdId, ads.middle.view.getAdUnitId());
		assertEquals(JniMethods.FullAdID, ads.fullAd.getAdUnitId());
		assertTrue(ads.fullAd.isLoaded());
	}

	@Test
	public void bannerRoomAndUnitsFollowTheScreen() {
		// w320dp-h480dp at xhdpi means a density of 2, so the screen is 640 by 960 pixels.
		RuntimeEnvironment.setQualifiers("w320dp-h480dp-xhdpi");
		// With height 480, a regular banner fits at 50 but not at 49, and a smart banner fits at
		// 50 but not at 40.
		assertTrue(JniMethods.canBanner(app, 50, 480));
		assertFalse(JniMethods.canBanner(app, 49, 480));
		assertTrue(JniMethods.canSmartBanner(app, 50, 480));
		assertFalse(JniMethods.canSmartBanner(app, 40, 480));
		// At density 2, 300 px is 150 dp and 10 dp is 20 px.
		assertEquals(150, JniMethods.getPixelToDp(app, 300));
		assertEquals(20, JniMethods.getDpToPixel(app, 10));
	}

	@Test
	public void theNetworkIsCheckedAndAToastTellsWhenItIsDown() {
		// Robolectric's default active network is a connected mobile one, so the check passes and
		// the type is TYPE_MOBILE.
		assertTrue(JniMethods.checkNet());
		assertEquals(ConnectivityManager.TYPE_MOBILE, JniMethods.getConnectedType());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network, the silent check returns false, the type is -1, and settling
		// shows no toast.
		assertFalse(JniMethods.checkNetSilent());
		assertEquals(-1, JniMethods.getConnectedType());
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		// checkNet, unlike checkNetSilent, posts a toast that appears once the queue runs.
		assertFalse(JniMethods.checkNet());
		settle();
		assertEquals("Please check your network connection and try again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsSendsNumbersForNumericKeysAndKeepsPropertiesScreenAndTopics() {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
		// level's 12 arrives as a long while mode's 7 stays a string, so the conversion depends on
		// the key, not only on the value.
		JniMethods.sendAnalytics("clear", "{\"params\":[{\"key\":\"level\",\"value\":\"12\"},{\"key\":\"mode\",\"value\":\"7\"}]}");
		JniMethods.sendUserProperty("tier", "gold");
		JniMethods.sendScreenname("shop");
		JniMethods.setSubscribeTopic("news");
		JniMethods.setSubscribeTopic("sale");
		// Unsubscribing from sale after subscribing leaves only news.
		JniMethods.setUnsubscribeTopic("sale");
		settle();
		assertEquals(asList("clear"), analytics.eventNames);
		Bundle params = analytics.eventParams.get(0);
		assertEquals(12L, params.get("level"));
		assertEquals("7", params.get("mode"));
		assertEquals("gold", analytics.userProperties.get("tier"));
		assertEquals("shop", analytics.currentScreen);
		assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
		assertFalse(FirebaseMessaging.getInstance().topics.contains("sale"));
		// The second clear event, with 1.5 for score, is not logged, so eventNames still holds one
		// entry.
		JniMethods.sendAnalytics("clear", "{\"params\":[{\"key\":\"score\",\"value\":\"1.5\"}]}");
		settle();
		assertEquals(1, analytics.eventNames.size());
	}

	@Test
	public void getTrackerMakesOneTrackerForEachKind() {
		// Each TrackerName has its own tracking id. Repeated calls for one kind return the same
		// object, and different kinds return different ones.
		assertEquals("UA-xxxxxxxx-xxx", JniMethods.getTracker(JniMethods.TrackerName.APP_TRACKER).trackingId);
		assertEquals("UA-xxxxxxxx-1", JniMethods.getTracker(JniMethods.TrackerName.GLOBAL_TRACKER).trackingId);
		assertEquals("UA-xxxxxxxx-2", JniMethods.getTracker(JniMethods.TrackerName.ECOMMERCE_TRACKER).trackingId);
		assertSame(JniMethods.getTracker(JniMethods.TrackerName.GLOBAL_TRACKER), JniMethods.getTracker(JniMethods.TrackerName.GLOBAL_TRACKER));
		assertNotSame(JniMethods.getTracker(JniMethods.TrackerName.GLOBAL_TRACKER), JniMethods.getTracker(JniMethods.TrackerName.ECOMMERCE_TRACKER));
	}

	@Test
	public void storesAndLinksOpenTheirPages() throws Exception {
		// Store codes 1, 5 and 8 choose the tstore, samsungapps and amzn URI forms. goEvvolia uses
		// code 0 for the market search. The expected list pairs each call with its link in order.
		JniMethods.goMarketApp(1, "P1");
		JniMethods.goMarketApp(5, "P5");
		JniMethods.goMarketApp(8, "P8");
		JniMethods.goEvvolia(0);
		JniMethods.goEvvolia(5);
		JniMethods.goEvvolia(8);
		JniMethods.goGoogleEvvolia();
		JniMethods.goEvvoliaYouTube();
		JniMethods.openUrl("https://example.com/");
		// goshare opens a chooser, so its entry is the shared text holding the app's page link for
		// code 8.
		JniMethods.goshare(8);
		JniMethods.kkoCSMailTo("cs@example.com");
		assertEquals(asList("tstore://PRODUCT_VIEW/P1/0", "samsungapps://ProductDetail/P5", "amzn://apps/android?p=P8",
				"market://search?q=pub:examplestudio", "samsungapps://SellerDetail/YOUR_SELLER_ID",
				"amzn://apps/android?s=Example%20Studio%20Corp.", "http://play.google.com/store/apps/dev?id=0000000000000000000",
				"https://www.youtube.com/user/examplestudio", "https://example.com/",
				"\n\nhttp://www.amazon.com/gp/mas/dl/android?p=com.evvolia.jking2man\n", null), started());
		// None of these calls reaches the game.
		assertEquals(emptyList(), game());
		// Of these calls, only goUpdate also ends the app. It opens the market page with CLEAR_TOP
		// and SINGLE_TOP, finishes the activity and sends NativeGoEnd() to the game.
		JniMethods.goUpdate(0, "com.example.game");
		IntentForResult update = settle().get(0);
		assertEquals("market://details?id=com.example.game", update.intent.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, update.intent.getFlags());
		assertTrue(app.isFinishing());
		assertEquals(asList("NativeGoEnd()"), game());
	}

	@Test
	public void toastsShowOnlyTextAndAlertShowsADialog() {
		// An empty or null message shows no toast.
		JniMethods.makeToast("");
		JniMethods.makeToastLong(null);
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		JniMethods.makeToast("short");
		JniMethods.makeToastLong("long");
		settle();
		assertTrue(ShadowToast.showedToast("short"));
		// makeToastLong's toast is the latest one shown, and its duration is long.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		JniMethods.alert("careful");
		settle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert is titled with the app name and shows the given text as its message.
		assertEquals(app.getString(R.string.app_name), shadowOf(alert).getTitle());
		assertEquals("careful", shadowOf(alert).getMessage());
	}

	@Test
	public void deviceFactsAreRead() {
		// md5 returns lowercase hex; this is the well-known MD5 of abc.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", JniMethods.md5("abc"));
		assertEquals("kr", JniMethods.getCountry());
		assertEquals(Locale.getDefault().toString(), JniMethods.getLanguage());
		// The expected id is the name-based (version 3) UUID of the ANDROID_ID bytes set by
		// Host.start.
		String uuid = UUID.nameUUIDFromBytes("3f2a9c4be1d07a55".getBytes()).toString();
		assertEquals(uuid, JniMethods.getDeviceUuid());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Changing ANDROID_ID afterwards gives the same UUID, so the first result is kept.
		assertEquals(uuid, JniMethods.getDeviceUuid());
		// The MAC comes back as 02:00:00:00:00:00, and getDeviceId and getMacAddressNoColon give
		// the same digits without colons.
		assertEquals("020000000000", JniMethods.getDeviceId());
		assertEquals("02:00:00:00:00:00", JniMethods.getMacAddress(app));
		assertEquals("020000000000", JniMethods.getMacAddressNoColon(app));
		assertEquals("", JniMethods.getPhoneNumber());
		JniMethods.showHeap();
		Map<String, Double> heap = new HashMap<>();
		// showHeap logs lines of the form name: number under DEBUG. Lines that do not split into
		// exactly two parts are skipped.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUG")) {
			String[] figure = item.msg.split(":");
			if (figure.length == 2) heap.put(figure[0].trim(), Double.parseDouble(figure[1]));
		}
		// Used memory must equal total minus free, within 0.001.
		assertEquals(heap.get("totalMemory in JVM") - heap.get("freeMemory in JVM"), heap.get("Memory used by JVM"), 0.001);
		// noCheat returns false before the package cn.maocai.gamekiller is installed and true
		// after.
		assertFalse(JniMethods.noCheat());
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "cn.maocai.gamekiller";
		cheat.applicationInfo = new android.content.pm.ApplicationInfo();
		cheat.applicationInfo.packageName = cheat.packageName;
		shadowOf(app.getPackageManager()).installPackage(cheat);
		assertTrue(JniMethods.noCheat());
	}

	@Test
	public void theDeviceIsControlledAndTheGameToldToContinue() throws Exception {
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		JniMethods.vibrate(100);
		// The duration and the whole three-entry pattern reach the Vibrator, and cancelVibrate
		// stops it.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		JniMethods.vibrateWithPattern(new long[] {0, 100, 50}, -1);
		assertEquals(3, shadowOf(vibrator).getPattern().length);
		JniMethods.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
		JniMethods.setContinueGame(true);
		settle();
		// setContinueGame(true) reaches the game as NativeContinueGame(true, false).
		assertEquals(asList("NativeContinueGame(true, false)"), game());
		// With the ringer in normal mode, as Host.start sets it, checkSoundMode returns false.
		assertFalse(JniMethods.checkSoundMode());
		JniMethods.exitProgram();
		// exitProgram finishes the activity.
		assertTrue(app.isFinishing());
	}
}
