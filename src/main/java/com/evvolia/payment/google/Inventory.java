package com.evvolia.payment.google;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details from a query, by product id.
 */
public class Inventory {
	/**
	 * Filled by queryInventoryAsync; stays empty when nothing was asked for.
	 */
	public Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
}
