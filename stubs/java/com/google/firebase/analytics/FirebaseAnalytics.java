// Stand-in for Firebase Analytics: it keeps the events, user properties and screen it is handed.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context app;
    public final List<String> eventNames = new ArrayList<>();
    public final List<Bundle> eventParams = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String currentScreen;

    private FirebaseAnalytics(Context app) {
        this.app = app;
    }

    /** One instance for each application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        eventNames.add(name);
        eventParams.add(params);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // Only the screen name is kept, and the activity and class override are ignored, whereas
        // Firebase also records a screen class, the activity's by default.
        currentScreen = screenName;
    }
}
