package com.evvolia.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The banner, the middle ad and the full screen ad. Each loads its ADX unit, and its AdMob unit
 * when that load fails. The banner and the middle ad lie over the game's view and start hidden.
 */
public class EvvoliaAdMob {
	private final Activity activity;
	AdSlot banner;
	AdSlot middle;
	InterstitialAd fullAd;

	public EvvoliaAdMob(Activity activity) {
		this.activity = activity;
	}

	/**
	 * givenPixel and designedheight are those of JniMethods.canSmartBanner: the smart banner is
	 * used when it fits, else the standard banner.
	 */
	public void createBannerAd(AdSize adSize, int gravity, String adxUnitId, String admobUnitId, int givenPixel, int designedheight) {
		// If the smart banner does not fit, the standard banner is used, whatever size was passed
		// in.
		if (!JniMethods.canSmartBanner(activity, givenPixel, designedheight)) {
			adSize = AdSize.BANNER;
		}
		banner = new AdSlot(adSize, gravity, adxUnitId, admobUnitId);
	}

	public void createMiddleAd(AdSize adSize, int gravity, String adxUnitId, String admobUnitId) {
		middle = new AdSlot(adSize, gravity, adxUnitId, admobUnitId);
	}

	public void createFullAd(final String adxUnitId, final String admobUnitId) {
		fullAd = new InterstitialAd(activity);
		fullAd.setAdUnitId(adxUnitId);
		fullAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The fallback uses AdMob as both units, so a second failure stops here and does
				// not retry for ever.
				if (!adxUnitId.equals(admobUnitId)) {
					createFullAd(admobUnitId, admobUnitId);
				}
			}

			@Override
			public void onAdClosed() {
				// The next ad loads once the shown one is closed.
				fullAd.loadAd(new AdRequest.Builder().build());
			}
		});
		fullAd.loadAd(new AdRequest.Builder().build());
	}

	public void bannerOnlyView(final boolean bShow) {
		// Views may only change on the UI thread, and the game calls this from its own.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// createBannerAd must have run first; before that, banner is null.
				banner.setShown(bShow);
			}
		});
	}

	public void middleOnlyView(final boolean bShow) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				middle.setShown(bShow);
			}
		});
	}

	public void fullOnlyView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// An ad not yet loaded is skipped, not queued.
				if (fullAd.isLoaded()) {
					fullAd.show();
				}
			}
		});
	}

	/**
	 * Both slots must exist before pause, resume or destroy is called.
	 */
	public void pause() {
		banner.view.pause();
		middle.view.pause();
	}

	public void resume() {
		banner.view.resume();
		middle.view.resume();
	}

	public void destroy() {
		banner.view.destroy();
		middle.view.destroy();
	}

	/**
	 * One ad view over the game's view; a unit that fails to load is replaced by a view of the
	 * AdMob unit, since a view's unit cannot change.
	 */
	class AdSlot extends AdListener {
		final AdSize size;
		final int gravity;
		final String admobUnitId;
		AdView view;
		boolean shown = false;

		AdSlot(AdSize size, int gravity, String adxUnitId, String admobUnitId) {
			this.size = size;
			this.gravity = gravity;
			this.admobUnitId = admobUnitId;
			load(adxUnitId);
		}

		void load(String unitId) {
			// The old view leaves the game's view and is destroyed, so each slot has one view at a
			// time.
			if (view != null) {
				((ViewGroup) view.getParent()).removeView(view);
				view.destroy();
			}
			view = new AdView(activity);
			view.setAdSize(size);
			view.setAdUnitId(unitId);
			view.setAdListener(this);
			// The new view takes the last setShown, so a fallback does not reveal a hidden slot.
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
			activity.addContentView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
			view.loadAd(new AdRequest.Builder().build());
		}

		void setShown(boolean bShow) {
			// shown is kept so a later fallback view gets the same visibility.
			shown = bShow;
			view.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// It stops once the AdMob unit fails too, so each slot falls back at most once; equal
			// units never fall back.
			if (!view.getAdUnitId().equals(admobUnitId)) {
				load(admobUnitId);
			}
		}
	}
}
