/*
 * Holds the cross-promotion settings given to init in public fields for other code to read, and
 * reports the device locale's country.
 */
package com.evvolia.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Keeps the cross-promotion settings that AppActivity hands it.
 */
public class CrossManager {
	public Activity activity;
	public String packageKey;
	public String imageType;
	public String imageSize;
	public int kind;

	public void init(Activity activity, String packageKey, String imageType, String imageSize, int kind) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageType = imageType;
		this.imageSize = imageSize;
		this.kind = kind;
	}

	public static String cross_getCountry() {
		// Taken from the default locale alone, and it can be empty.
		return Locale.getDefault().getCountry();
	}
}
