// Stand-in for Firebase Analytics: events are written to the log instead of being uploaded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Any name and bundle are logged here without checks, unlike the library, which validates
     * event names.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "Event " + name + (params == null ? "" : " " + params));
    }
}
