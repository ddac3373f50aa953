// Stand-in for Firebase Cloud Messaging: a push message carrying a data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(
                data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
