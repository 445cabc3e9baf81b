package com.dravato.vnp2;

import com.google.firebase.messaging.FirebaseMessagingService;

import manage.Database;
import manage.Versioning;

/**
 * Receives the push token and keeps it under push_token; AppViewActivity sends it to the server.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Firebase calls this again whenever the token changes, and each call stores the new token
     * under the same key.
     */
    @Override
    public void onNewToken(String token) {
        // The service may run before any activity has opened the database
        Database.createInstance(getApplicationContext());
        Versioning.getIstance().setValue("push_token", token);
    }
}
