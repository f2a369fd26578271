/*
 * Robolectric tests of AppActivity's lifecycle. Each starts from the activity AppTestBase launches
 * and checks the effects on the two ad views, the wake lock, the sound state and the calls the
 * game receives, read through game(). Lifecycle steps go through the ActivityController in the
 * order Android uses, such as pause before stop.
 */
package com.evvolia.jking2man;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvolia.payment.PaymentManager;
import com.evvolia.util.JniMethods;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

public class AppActivityTest extends AppTestBase {

	/**
	 * Collects the AdView children of the content frame, where addContentView places the banner
	 * and the middle ad.
	 */
	private List<AdView> adViews() {
		ViewGroup content = app.findViewById(android.R.id.content);
		List<AdView> ads = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof AdView) ads.add((AdView) content.getChildAt(i));
		}
		return ads;
	}

	@Test
	public void startCreatesHiddenAdsSetsUpPaymentsAndHoldsTheWakeLock() {
		assertEquals(2, adViews().size());
		for (AdView ad : adViews()) {
			assertEquals(View.GONE, ad.getVisibility());
			assertEquals(1, ad.loads);
		}
		assertEquals("1293", PaymentManager.mGameID);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// False here because the ringer starts in normal mode; the next test shows that vibrate
		// turns it true.
		assertFalse(JniMethods.checkSoundMode());
	}

	@Test
	public void startMutesTheGameUnlessTheRingerIsNormal() {
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// A second activity is built after the ringer change, since the mode is read at start.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(JniMethods.checkSoundMode());
	}

	@Test
	public void pauseAndResumeFollowTheAdsAndResumeTheSound() throws Exception {
		controller.pause();
		for (AdView ad : adViews()) assertTrue(ad.paused);
		controller.resume();
		for (AdView ad : adViews()) assertFalse(ad.paused);
		assertEquals(asList("NativeSetSoundResume()"), game());
	}

	@Test
	public void behindTheKeyguardTheSoundResumesOnceWhenTheUserUnlocks() throws Exception {
		// With input restricted by the keyguard, resume holds the sound back until
		// ACTION_USER_PRESENT arrives; the second broadcast shows it is released only once.
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		controller.pause().resume();
		assertEquals(emptyList(), game());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertEquals(asList("NativeSetSoundResume()"), game());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertEquals(emptyList(), game());
	}

	@Test
	public void thePowerKeyPausesTheGameAndOtherKeysGoToTheSystem() throws Exception {
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
		assertEquals(asList("NativeSetPause()"), game());
		// Returning false hands other keys to the default handling, and the game hears nothing.
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(emptyList(), game());
	}

	@Test
	public void stopLeavesTheRoomAndDestroyEndsTheAdsAndTheWakeLock() throws Exception {
		signIn();
		send("{'cmd':'startmatch'}");
		// Drains the sign-in and match messages so that only the leave shows below.
		game();
		controller.pause().stop();
		assertNull(games.room);
		assertEquals(asList("{\"setdatacom\":\"myoutend\"}"), game());
		controller.destroy();
		for (AdView ad : adViews()) assertTrue(ad.destroyed);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
