package com.zenrolix.zenrolix;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrolix.zenrolix.db.DbHelper;

import java.util.Map;

/**
 * Stores each push message's data (title, message, optional video) for NotificationActivity.
 */
public class PushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Missing values are stored as "": NotificationListAdapter calls getVideo().length().
        new DbHelper(this).addNotification(valueOf(data, "title"), valueOf(data, "message"), valueOf(data, "video"));
    }

    private static String valueOf(Map<String, String> data, String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }
}
