// Stand-in for Firebase Analytics: events are written to the log instead of being uploaded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String VALUE = "value";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("Event ").append(name);
        if (params != null) {
            sb.append(" {");
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
                first = false;
            }
            sb.append('}');
        }
        Log.i(TAG, sb.toString());
    }
}
