package com.evvolia.util;

/**
 * The rewarded ad; JniMethods keeps a field of this type, which nothing fills yet.
 */
public class AdmobReward {
}
