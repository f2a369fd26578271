// Stand-in for Play Games services' screen result codes: the ones the game reads.
package com.google.android.gms.games;

import android.app.Activity;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = Activity.RESULT_FIRST_USER + 100;
    public static final int RESULT_LEFT_ROOM = Activity.RESULT_FIRST_USER + 101;
}
