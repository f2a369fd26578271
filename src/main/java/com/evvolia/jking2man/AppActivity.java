/*
 * Android activity that hosts the game view and ties its lifecycle to ads, a screen wake lock,
 * sound pause and resume, game-services sign-in and payments. onCreate publishes the instance
 * through a static field and JniMethods.activity, then builds the listener, payment manager, wake
 * lock, ads and promotion managers in that order. onResume and onPause pair the wake lock and ad
 * resume and pause calls. Sound resume is deferred to an unlock broadcast while the lock screen is
 * up, with bPauseContinue shared between onResume and the receiver. Start, stop, activity results
 * and sign-in callbacks are forwarded to MxPlayGameMultiListener.
 */
package com.evvolia.jking2man;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.evvolia.payment.PaymentDatabase;
import com.evvolia.payment.PaymentManager;
import com.evvolia.util.CrossManager;
import com.evvolia.util.JniMethods;
import com.evvolia.util.MoreManager;
import com.evvolia.util.NativeMethods;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends BaseGameActivity {

	private static final String TAG = "AppActivity";
	public static final boolean DEBUG_ON = false;

	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAIL = 0;
	
	/**
	 * Created in onCreate; onStart, onStop, onActivityResult and the sign-in callbacks all
	 * dereference it.
	 */
	public MxPlayGameMultiListener mxPlayGameMultiListener;

	/**
	 * Acquired once in onCreate and again in each onResume; released in onPause and in onDestroy.
	 */
	public PowerManager.WakeLock lock;
	public PowerManager pm;
	
	/**
	 * True when JniMethods.getCountry() equals "kr", ignoring case.
	 */
	public boolean bKor;
	/**
	 * Set while a resume is waiting for the user to unlock; the receiver acts only while it is
	 * true and clears it, so sound resumes once per wait.
	 */
	public boolean bPauseContinue;
	
	public MoreManager 		moreManager;
	public CrossManager		crossManager;
	
	/**
	 * Set in onCreate, so the static mxPlayGameMessage works only after the activity has been
	 * created.
	 */
	public static AppActivity activity;
	/**
	 * Created in onCreate and handed to PaymentManager, which posts its activity starts through
	 * it.
	 */
	protected static Handler handler;
	
	@Override
	public void onStart() { 
	    super.onStart(); 
		mxPlayGameMultiListener.onStart();
		
	}
	@Override 
    public void onStop() { 
        super.onStop(); 
		mxPlayGameMultiListener.onStop();
    } 
	
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState); 
    }  
    
    public boolean bfirst=true;
    @Override
	protected void onPause()
	{
		JniMethods.mxAdmob.pause();	
		super.onPause();

		lock.release();
	}

    @Override
	protected void onResume()
	{
			super.onResume();
			
			JniMethods.mxAdmob.resume();
			
			lock.acquire();
			if (bfirst) {
				bfirst = false;
			}
			
			// While the screen is locked, sound resumes only once the user unlocks it
			KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			// True while the lock screen is showing, in which case resuming sound waits for the
			// unlock broadcast.
			boolean isDisplayLocked = km.inKeyguardRestrictedInputMode();
			
			if(isDisplayLocked)
			{
				IntentFilter userunlock = new IntentFilter(Intent.ACTION_USER_PRESENT);
				// The receiver unregisters itself in onReceive once the user unlocks.
				registerReceiver(unlockdone, userunlock);
				bPauseContinue=true;
			}
			else
			{
				bPauseContinue=false;
				// Screen already unlocked, so sound resumes at once and no receiver is registered.
				NativeMethods.NativeSetSoundResume();
			}
			JniMethods.refresh_plusBtn();
			
			// Gives focus back to the GL view when something else holds it, so key input reaches
			// the game.
			if(getCurrentFocus()!=Cocos2dxGLSurfaceView.getInstance())
				Cocos2dxGLSurfaceView.getInstance().requestFocus();
	}

	BroadcastReceiver unlockdone = new BroadcastReceiver(){
		public static final String present = "android.intent.action.USER_PRESENT";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The bPauseContinue check stops a second broadcast from unregistering or resuming
			// again.
			if (intent.getAction().equals(present)&&bPauseContinue)
			{
				unregisterReceiver(unlockdone);
				bPauseContinue= false;
				NativeMethods.NativeSetSoundResume();
			}
		}
		
	};

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        // The power key triggers a native pause and is consumed; every other key goes to the base
        // class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_POWER:
        	NativeMethods.NativeSetPause();
        	ret = true;
        	break;
        }
        if (ret==false) {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    protected void onDestroy()
    {
    	JniMethods.mxAdmob.destroy();
    	lock.release();
    	super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Static references are set before the JniMethods init calls and before anything can reach
    	// the static mxPlayGameMessage.
    	activity = this;
    	JniMethods.activity = activity;
    	JniMethods.plusoneBtn = null;
    	JniMethods.init_admob();
    	JniMethods.initFirebase();

    	bKor = JniMethods.getCountry().equalsIgnoreCase("kr");
    	bPauseContinue = false;
    	handler = new Handler();
		mxPlayGameMultiListener = new MxPlayGameMultiListener(this);
		// Both set before super.onCreate; with zero allowed auto sign-in attempts, sign-in does
		// not start on its own.
		super.setRequestedClients(11);
		super.getGameHelper().setMaxAutoSignInAttempts(0);

    	super.onCreate(savedInstanceState);

		// Payment routing is fixed to the Google kind here, with test mode off and freedown mode
		// on.
		PaymentManager.initialize(activity, handler, PaymentDatabase.CHARGE_KIND_GOOGLE, "1293", false, true);

		pm = (PowerManager) getSystemService(POWER_SERVICE);    
    	// FULL_WAKE_LOCK keeps the screen on while the game runs.
    	lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "global");
    	lock.acquire();
    	
    	JniMethods.createAd();
    	JniMethods.createMidAd();
    	JniMethods.createFullAD();
    	
    	AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
    	int iRingerMode = manager.getRingerMode();
    	// Any ringer mode other than normal, such as silent or vibrate, sets bMute to true.
    	if ( iRingerMode == AudioManager.RINGER_MODE_NORMAL ) {
    		JniMethods.bMute = false;
    	}
    	else {
    		JniMethods.bMute = true;
    	}

		crossManager = new CrossManager();
		crossManager.init(this, "AOS_PACKAGE", "webp", "720", 1);
		moreManager = new MoreManager();
		moreManager.init(this, "AOS_PACKAGE", "webp", 1, CrossManager.cross_getCountry());
    }
    
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Each result goes to the base class, then the listener, then JniMethods.
		super.onActivityResult(requestCode, responseCode, intent);
		mxPlayGameMultiListener.onActivityResult(requestCode, responseCode, intent);
		JniMethods.onActivityResult(requestCode, responseCode, intent);
	}

	/**
	 * Static bridge for callers without an instance; it reads the static activity set in onCreate.
	 */
	public static String mxPlayGameMessage(String message) {
		return activity.mxPlayGameMultiListener.mxPlayGameMessage(message);
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public static void igaworksendsession() {
	}

	@Override
	public void onSignInFailed() {
		mxPlayGameMultiListener.onSignInFailed();
	}

	@Override
	public void onSignInSucceeded() {
		// The plus button is set up before the listener hears of the sign-in.
		JniMethods.init_plusBtn();
		mxPlayGameMultiListener.onSignInSucceeded();
	}
			
}
