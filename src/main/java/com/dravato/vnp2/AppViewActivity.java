/*
 * Hosts the app's main screen: a DrawerLayout whose content area shows one web-app tab at a time
 * and whose left drawer holds the menu, with an optional overlay on top. It reacts to messages
 * from the shared manager: showMenu and hideMenu open and close the drawer, while changeTab,
 * changeMainTab and ProductBuyed swap the tab, the last also opening a PDF. A sensor listener
 * publishes orientationChange on landscape or portrait readings and keeps the value in the static
 * orientation field. The message listeners, network receiver and orientation listener set up in
 * onCreate are released in onDestroy.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.artifex.mupdfdemo.PdfActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

import manage.ApiUtils;
import manage.Utility;
import manage.Versioning;
import manage.connection.ClientRest;
import manage.connection.NSURLConnection;
import manage.gui.UIView;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.network.NetworkChangeReceiver;

import org.apache.commons.lang3.StringUtils;

public class AppViewActivity extends Activity implements MessageReceiver {

    /**
     * Last orientation published by the listener, as a Configuration constant; it starts at 0,
     * which matches neither, so the first qualifying reading is always sent.
     */
    public static int orientation;
    public static AppViewActivity shared;
    UIView leftMenuView;
    UIView contentView, currentContent;
    WebAppView menu, webAppView;
    /**
     * Id of the tab on screen; null until loadAppTab succeeds once, and onBackPressed depends on
     * that.
     */
    String currentTab = null;
    DrawerLayout drawerLayout;
    NavigationView navigationViewLeft;
    private ActionBarDrawerToggle t;
    private OverlayView overlayView;
    private NetworkChangeReceiver networkReceiver;
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create instance
        shared = this;

        NetworkChangeReceiver.refreshConnection(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(networkReceiver = new NetworkChangeReceiver(), filter);

        final Window window = this.getWindow();

        // The translucent flag is cleared and system bar backgrounds enabled, because
        // setStatusBarColor only takes effect with that flag set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.color("color_status_bar"));

        this.drawerLayout = new DrawerLayout(this);
        this.drawerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawerLayout.setBackgroundColor(Color.GREEN);
        this.setContentView(this.drawerLayout);

        this.contentView = new UIView(this);
        contentView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundColor(Color.RED);
        this.drawerLayout.addView(contentView);

        // The menu drawer is 80% of the screen wide and slides in from the left.
        DrawerLayout.LayoutParams dl = new DrawerLayout.LayoutParams(Utility.getScreenPercentWidth(0.80f), DrawerLayout.LayoutParams.MATCH_PARENT);
        dl.gravity = Gravity.LEFT;

        this.leftMenuView = new UIView(this);
        this.leftMenuView.setLayoutParams(dl);
        this.leftMenuView.setBackgroundColor(Color.GREEN);
        this.drawerLayout.addView(this.leftMenuView);

        // Both description resources are 0; syncState aligns the toggle with the drawer's current
        // open or closed state.
        t = new ActionBarDrawerToggle(this, this.drawerLayout, 0, 0);

        drawerLayout.addDrawerListener(t);
        t.syncState();

        manageEditions.getSharedInstance().purgeEditions();

        // register to listen to orientation change message.
        MessageHandlerManager.sharedManager().listenToMessage("orientationChange", this);
        MessageHandlerManager.sharedManager().listenToMessage("showMenu", this);
        MessageHandlerManager.sharedManager().listenToMessage("hideMenu", this);
        MessageHandlerManager.sharedManager().listenToMessage("changeTab", this);
        MessageHandlerManager.sharedManager().listenToMessage("changeMainTab", this);
        MessageHandlerManager.sharedManager().listenToMessage("ProductBuyed", this);

        // Loads after the listeners are registered and the content and menu containers exist,
        // since load adds views to both.
        load();

        // Only exact readings of 90, 0 or 360 count, because THRESHOLD is 0. The listener is
        // enabled below and disabled in onDestroy.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

            int THRESHOLD = 0;

            private boolean isLandscape(int orientation) {
                return orientation >= 90 - THRESHOLD && orientation <= 90 + THRESHOLD;
            }

            private boolean isPortrait(int orientation) {
                return (orientation >= 360 - THRESHOLD && orientation <= 360) || (orientation >= 0 && orientation <= THRESHOLD);
            }

            @Override
            public void onOrientationChanged(int arg0) {
                // 2 = landscape, 1 = portrait
                if (isLandscape(arg0)) {

                    // Repeated readings in the same orientation are dropped, so only real changes
                    // are sent.
                    if (AppViewActivity.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
                        return;

                    AppViewActivity.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;

                    Utility.Log("Orientation Refresh Landscape");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_LANDSCAPE, this);

                } else if (isPortrait(arg0)) {

                    if (AppViewActivity.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
                        return;

                    AppViewActivity.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;

                    Utility.Log("Orientation Refresh Portrait");
                    MessageHandlerManager.sharedManager().sendMessage("orientationChange", android.content.res.Configuration.ORIENTATION_PORTRAIT, this);
                }
            }
        };
        orientationListener.enable();

        // The token is sent only when online and not blank; the empty callback means a failed
        // request is simply dropped.
        if (NetworkChangeReceiver.isOnline && StringUtils.isNotBlank(Versioning.get("push_token"))) {

            HashMap<String, String> params = new HashMap<>();
            params.put("token", Versioning.get("push_token"));

            ClientRest.request(Configuration.shared.url("push"), params, NSURLConnection.RequestType.POST, new ClientRest.InterfaceFunctionHttp() {
                @Override
                public void ready(String fileData, Integer statusCode, String error) {

                }
            });
        }
    }

    /**
     * Shows the start tab, rebuilds the menu and adds the overlay if one is configured.
     */
    public void load() {

        this.loadAppTab(ApiUtils.getString(Configuration.shared.get("start_tab")));

        this.loadMenu();

        Utility.Log("OVERLAY VIEW");
        Utility.Log(Configuration.shared.overlay + "");

        // The overlayView check stops a second overlay from being added when load runs again.
        if (Configuration.shared.overlay != null && overlayView == null) {
            this.overlayView = new OverlayView(this, Configuration.shared.overlay);

            this.contentView.addView(overlayView);
        }
    }

    public void removeOverlayView() {
        if (overlayView != null) {
            overlayView.removeFromSuperView();
            overlayView = null;
        }
    }

    /**
     * An id with no configured tab is only logged, and the current tab and currentTab stay as they
     * were.
     */
    public void loadAppTab(String itemId) {

        if (Configuration.shared.getTab(itemId) != null) {
            this.currentTab = itemId;

            // The old tab view is detached and cleared first, so contentView holds one tab view at
            // a time.
            if (this.webAppView != null) {
                this.webAppView.removeFromSuperView();
                this.webAppView.clear();
                webAppView = null;
            }

            this.webAppView = Configuration.shared.getController(this, itemId);
            this.contentView.addView(this.webAppView);

            this.webAppView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            Utility.Log("TAB DOESN'T EXISTS " + itemId);
        }
    }

    public void loadMenu() {

        if (this.menu != null) {
            this.menu.removeFromSuperView();
            menu = null;
        }

        // Any previous menu was detached above, so the drawer holds a single menu.
        this.menu = Configuration.shared.getMenu(this);
        this.leftMenuView.addView(this.menu);

        this.menu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void messageReceived(Object sender, String messageName, final Object param) {

        if (messageName.equals("showMenu")) { // it has no param.

            drawerLayout.openDrawer(Gravity.START);

        } else if (messageName.equals("hideMenu")) { // it has no param.

            drawerLayout.closeDrawers();

        } else if (messageName.equals("changeTab")) { // itemId of the Control to change to.
            // The param must be a Map with an id; anything else is ignored and the drawer stays as
            // it is.
            runOnUiThread(() -> {

                if (param instanceof Map) {
                    String id = ApiUtils.getString(((Map) param).get("id"));

                    loadAppTab(id);

                    drawerLayout.closeDrawers();
                }
            });

        } else if (messageName.equals("changeMainTab")) {
            runOnUiThread(() -> {

                // A Map param is required here even though its contents are unused; the start tab
                // is always loaded.
                if (param instanceof Map) {
                    loadAppTab(Configuration.shared.get("start_tab"));

                    drawerLayout.closeDrawers();
                }
            });

        } else if (messageName.equals("ProductBuyed")) { // when buy is ok.
            runOnUiThread(() -> {

                loadAppTab(Configuration.shared.get("start_tab"));

                drawerLayout.closeDrawers();

                // A non-null param must be a String document id, which is opened at page 0.
                if (param != null)
                    PdfActivity.open((String) param, 0);
            });
        }
    }

    @Override
    public void onBackPressed() {

        Utility.Log(" CURRENT TAB " + this.currentTab + " - " + Configuration.shared.get("start_tab"));

        // Back closes the overlay first, then returns to the start tab, and leaves the activity
        // only from the start tab, or when no tab was ever loaded (the start tab did not exist).
        if (overlayView != null) {
            removeOverlayView();
        } else if (currentTab == null || currentTab.equalsIgnoreCase(ApiUtils.getString(Configuration.shared.get("start_tab")))) {
            super.onBackPressed();
        } else {
            loadAppTab(ApiUtils.getString(Configuration.shared.get("start_tab")));
        }
    }

    @Override
    protected void onDestroy() {
        // The shared manager and the system would otherwise keep delivering to this activity.
        MessageHandlerManager.sharedManager().removeListener(this);
        unregisterReceiver(networkReceiver);
        orientationListener.disable();
        super.onDestroy();
    }
}
