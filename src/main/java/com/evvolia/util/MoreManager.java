/*
 * Holds the "more games" settings given to init in public fields; nothing is checked, so nulls are
 * kept as given.
 */
package com.evvolia.util;

import android.app.Activity;

/**
 * Keeps the "more games" settings that AppActivity hands it.
 */
public class MoreManager {
	public Activity activity;
	public String packageKey;
	public String imageType;
	public int kind;
	public String country;

	public void init(Activity activity, String packageKey, String imageType, int kind, String country) {
		this.activity = activity;
		this.packageKey = packageKey;
		this.imageType = imageType;
		this.kind = kind;
		this.country = country;
	}
}
