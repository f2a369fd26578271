/*
 * Builds view intents with store-specific URI schemes for a product page or a publisher search.
 * The caller starts them, and on a device without the matching store app no activity handles them.
 */
package com.evvolia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open a product page or a publisher search in each store.
 */
public class callShop {

	private static Intent view(String link) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}

	public static Intent shopProductGoogle(String pid) {
		return view("market://details?id=" + pid);
	}

	public static Intent shopProductSK(Context context, String pid) {
		return view("tstore://PRODUCT_VIEW/" + pid + "/0");
	}

	public static Intent shopProductKT(String pid) {
		return view("ollehmarket://details?appId=" + pid);
	}

	public static Intent shopProductLG(Context context, String pid) {
		return view("ozstore://STORE/PID=" + pid);
	}

	public static Intent shopProductSamsung(Context context, String pid) {
		return view("samsungapps://ProductDetail/" + pid);
	}

	public static Intent shopProductAmazone(Context context, String pid) {
		return view("amzn://apps/android?p=" + pid);
	}

	public static Intent shopSearchGoogle(String name) {
		// The name is URI-encoded so spaces and reserved characters survive, and the "pub:" prefix
		// limits the search to that publisher.
		return view("market://search?q=pub:" + Uri.encode(name));
	}

	public static Intent shopSearchSamsung(Context context, String sellerId, String name) {
		return view("samsungapps://SellerDetail/" + sellerId);
	}

	public static Intent shopSearchAmazone(Context context, String name) {
		return view("amzn://apps/android?s=" + Uri.encode(name));
	}
}
