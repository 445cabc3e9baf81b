/*
 * Process-wide start-up: after logging, it initialises Firebase, sets the cache directory for
 * CacheData and sets up Payment, each with the application context rather than an activity.
 */
package com.dravato.vnp2;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import manage.CacheData;
import manage.Utility;

public class VnpApplication extends MultiDexApplication {
    public VnpApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utility.Log("Started Vnp Application");

        FirebaseApp.initializeApp(this.getApplicationContext());

        CacheData.getSharedInstance().cacheDir(this.getApplicationContext());

        Payment.shared.setup(this.getApplicationContext());

    }
}
