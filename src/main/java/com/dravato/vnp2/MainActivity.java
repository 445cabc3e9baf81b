/*
 * Boots the app's single full-screen activity. It sets up the shared singletons (icons, cookies,
 * image loader, database, download manager, cache), puts an Updater view inside a RelativeLayout,
 * and starts loading updates. After that it mostly passes state through MessageHandlerManager. It
 * listens for STOP_EXIT and connection messages and sends orientationChange whenever the sensor
 * listener or a configuration change moves the static orientation field to a new value. When
 * stopExit is set, it sends KEY_BACK_PRESS instead of letting back close the activity.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.util.HashMap;

import manage.CacheData;
import manage.Database;
import manage.UserData;
import manage.Utility;
import manage.WebkitCookieManagerProxy;
import manage.connection.ClientRest;
import manage.downloadmanager.DownloadManager;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.network.NetworkChangeReceiver;
import manage.server.API;

/**
 * Implements API.APIInterface for apiCallBack and MessageReceiver for messageReceived. onCreate
 * registers it as the receiver for four message names: STOP_EXIT, ConnectionPaused,
 * ConnectionResumed and finishLoading.
 */
public class MainActivity extends Activity implements API.APIInterface, MessageReceiver {

    /**
     * When true, the back key is consumed and turned into a KEY_BACK_PRESS message. Only the
     * STOP_EXIT message changes it. Because it is static, it outlives any single activity
     * instance.
     */
    public static boolean stopExit = false;

    /**
     * Set by the first loadAll call and never cleared, so loadAll's work runs at most once per
     * activity instance. onCreate makes that first call, so later ConnectionResumed messages find
     * it already true.
     */
    boolean started = false;

    RelativeLayout view;
    Updater updaterView;
    OrientationEventListener orientationListener;

    // 1 = portrait, 2 = landscape
    public static int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables remote inspection of WebView contents in debug builds only. The setting applies
        // to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        Utility.Log("START APP");

        // -----------------------------------------------------------
        //
        //                 FULL SCREEN WINDOWS
        //
        // -----------------------------------------------------------

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Phones are locked to portrait here and again in onConfigurationChanged. Tablets rotate
        // freely, and the orientation listener and onConfigurationChanged track that rotation.
        if (!Utility.isTablet(this)) {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Iconify init and load fonts
        Iconify.with(new FontAwesomeModule());

        // -----------------------------------------------------------
        //
        //                 NETWORK REFRESH CONNECTION
        //
        // -----------------------------------------------------------
        NetworkChangeReceiver.refreshConnection(this);
        // STOP_EXIT carries a Boolean payload, which messageReceived copies into stopExit.
        MessageHandlerManager.sharedManager().listenToMessage("STOP_EXIT", this);

        // --------------------- COOKIES ---------------------
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        new WebkitCookieManagerProxy();

        // --------------------- SETUP UTILITY CONTEXT ---------------------

        Utility.mainActivity = this;
        // The application context is stored, not the activity, so the stored reference does not
        // depend on this activity's lifecycle.
        Utility.context = getApplicationContext();

        // --------------------------------------------------------------------------------
        //
        //                       SET UP IMAGELOADER
        //
        // --------------------------------------------------------------------------------

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Images are cached on disk and in a WeakMemoryCache. The garbage collector may reclaim
        // entries in that cache, so a memory hit is not guaranteed.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);

        // ----------------------------------DATABASE----------------------------------------
        Database.createInstance(getApplicationContext());
        DownloadManager.createInstance(getApplicationContext());

        // Init CacheData
        CacheData.getSharedInstance().cacheDir(this);

        // ---------------------------------- Cookies -------------------------------------------
        CookieManager webCookieManager = CookieManager.getInstance();
        webCookieManager.setAcceptCookie(true);
        // Installs a process-wide java.net cookie store, which HttpURLConnection-based requests
        // use. This is separate from the WebView CookieManager configured above.
        CookieHandler.setDefault(new java.net.CookieManager());

        // ------------------------ SET MAIN LOOPER ----------------------------
        ClientRest.getInstance().setLooper(getMainLooper());

        // ---------------------- Start up DB
        Database.createInstance(getApplicationContext());
        DownloadManager.createInstance(getApplicationContext());


        // ----------------------------------------------------------------------------------------
        //
        //
        //          Loading UPDATES
        //
        //
        // ----------------------------------------------------------------------------------------

        // -------------------------- Set Main APP VIEW

        this.view = new RelativeLayout(this);

        // The root layout must be the content view before the Updater is added to it and loaded.
        setContentView(view);

        // ------------------------- UPDATER CONTROLLER ---------------

        this.updaterView = new Updater(this);
        view.addView(updaterView);

        updaterView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // updaterView must exist and be loaded before loadAll runs, because loadAll calls
        // updaterView.loadUpdates.
        updaterView.loadView();

        // Load updates
        this.loadAll();

        // ORIENTATION CHANGE MODE
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            // With THRESHOLD at 0, the checks below match exact angles only. Landscape matches
            // only 90 degrees and portrait only 0 or 360, so readings such as 85 or 270 change
            // nothing.
            int THRESHOLD = 0;

            private boolean isLandscape(int orientation) {
                return orientation >= 90 - THRESHOLD && orientation <= 90 + THRESHOLD;
            }

            private boolean isPortrait(int orientation) {
                return (orientation >= 360 - THRESHOLD && orientation <= 360)
                        || (orientation >= 0 && orientation <= THRESHOLD);
            }

            @Override
            public void onOrientationChanged(int orientation) {
                // The parameter shadows the static field, which is why the stored value is always
                // written as MainActivity.orientation. ORIENTATION_UNKNOWN (-1), delivered while
                // the device lies flat, matches neither branch. Each branch returns early when the
                // stored value already matches, so the readings 90, 90, 0 send LANDSCAPE once and
                // then PORTRAIT once.
                if (isLandscape(orientation)) {
                    if (MainActivity.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) return;
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                    Utility.Log("Orientation Refresh Landscape");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_LANDSCAPE, this);
                } else if (isPortrait(orientation)) {
                    if (MainActivity.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) return;
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
                    Utility.Log("Orientation Refresh Portrait");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_PORTRAIT, this);
                }
            }
        };
        // disabled again in onDestroy
        orientationListener.enable();

        MessageHandlerManager.sharedManager().listenToMessage("ConnectionPaused", this);
        MessageHandlerManager.sharedManager().listenToMessage("ConnectionResumed", this);
        MessageHandlerManager.sharedManager().listenToMessage("finishLoading", this);

        Utility.Log("Create Application");
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks, which would otherwise keep arriving for this activity after it
        // is destroyed.
        orientationListener.disable();
        super.onDestroy();
    }

    // Message received
    @Override
    public void messageReceived(Object sender, String messageName, Object obj) {
        // Only ConnectionResumed and STOP_EXIT have an effect; ConnectionPaused and finishLoading
        // are received but ignored. ConnectionResumed calls loadAll, which does nothing once
        // started is true.
        if (messageName.equals("ConnectionResumed")) {
            loadAll();
        } else if (messageName.equals("ConnectionPaused")) {


        } else if (messageName.equals("finishLoading")) {

        } else if (messageName.equals("STOP_EXIT")) {
            // obj must be a Boolean, because the cast unboxes it.
            if ((boolean) obj) {
                stopExit = true;
            } else {
                stopExit = false;
            }
        }
    }

    // ------------------- Back Button stop event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returning true consumes the key so the activity does not finish, and whoever listens
            // for KEY_BACK_PRESS decides what back means. Without stopExit, the default handling
            // applies.
            if (stopExit) {
                // disable the default back button event
                MessageHandlerManager.sharedManager().sendMessage("KEY_BACK_PRESS", null, this);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    // OrientationListener
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utility.Log("Orientation Scroll onConfiguration Changed");

        // Phones are forced back to portrait. Nothing is broadcast and the orientation field stays
        // unchanged.
        if (!Utility.isTablet(this)) {
            this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {

            // Returns early when the new value equals the stored one. The sensor listener writes
            // the same field, so the same orientation is not broadcast twice.
            if (newConfig.orientation == MainActivity.orientation)
                return;

            // For an undefined orientation, the display size decides. A display at least as tall
            // as it is wide, square included, stores and sends LANDSCAPE; a wider one sends
            // PORTRAIT. The square check only logs.
            if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_UNDEFINED) {
                WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = winManager.getDefaultDisplay();

                if (display.getWidth() == display.getHeight()) {

                    // It's square!
                    Utility.Log("Orientation It's Square????");

                }

                if (display.getHeight() >= display.getWidth()) {
                    // is portrait
                    Utility.Log("Orientation It's force landscape");
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_LANDSCAPE, this);
                } else {
                    // Is landscape
                    Utility.Log("Orientation It's force portrait");
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_PORTRAIT, this);
                }

            } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                // set orientation landscape
                if (MainActivity.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                    Utility.Log("Orientation Landscape");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_LANDSCAPE, this);
                }

            } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                // set orientation portrait
                if (MainActivity.orientation != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                    MainActivity.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
                    Utility.Log("Orientation Portrait");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_PORTRAIT, this);
                }
            }
        }
    }

    /**
     * If a user is logged in, refreshes the user data asynchronously, saving the fresh data or
     * logging out when the callback receives null. Independently, it starts
     * updaterView.loadUpdates without waiting for that refresh.
     */
    public void loadAll() {
        if (!started) {
            started = true;
            Utility.Log("Start updates...");
            if (UserData.isLogged()) {
                UserData.update(data -> {
                    if (data != null)
                        UserData.save(data);
                    else {
                        UserData.logout();
                    }
                });
            }
            updaterView.loadUpdates();
        }
    }

    /**
     * Reads the nested versioning map from the response and logs its resources entry. cmd and _id
     * are not used.
     */
    @Override
    public void apiCallBack(String cmd, String _id, HashMap response) {

        // check state from service
        HashMap versioning = (HashMap) response.get("versioning");

        Utility.Log("Resources " + versioning.get("resources").toString());

    }
}
