/*
 * Main activity with four fixed tabs and a side menu that slides in from the right. onCreate
 * subscribes to app-wide messages, builds the tab indicators and the tab host, and marks the first
 * tab selected. messageReceived then maps each message to a tab switch, the menu or logout. Tab
 * changes pass through canSelectTab, which blocks index 3, and the change listener moves the
 * selected look from the old indicator to the new one through currentSelection. The back key
 * closes the menu first, then returns to tab 0, and only then finishes.
 */
package manage.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.google.gson.internal.LinkedTreeMap;
import com.dravato.vnp2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import manage.CacheData;
import manage.Utility;
import manage.Versioning;
import manage.location.manageLocation;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.network.NetworkChangeReceiver;
import manage.server.UserAccess;

public class JYTabBarController extends JYViewController implements JYLTabHost.FragmentTabSelectable, MessageReceiver {

    private JYLTabHost mTabHost;
    /**
     * Index of the indicator shown as selected; it starts at 0 to match the select call in
     * onCreate.
     */
    public int currentSelection = 0;
    private MenuViewApp menu;
    private RelativeLayout ghost;
    private RelativeLayout tabContainer;
    private ArrayList<TabView> tabs;
    private LinkedTreeMap currentInfoProfile;
    private boolean showingTutorial;
    /**
     * Runs the offline retry of refreshInfoProfile; its callbacks are cleared in onDestroy.
     */
    Handler handler = new Handler();
    private boolean haveToShowSport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manageLocation.getSharedInstance();
        // Each name registered here is dispatched in messageReceived; the listener is removed in
        // logout, in the final back-key exit and in onDestroy.
        MessageHandlerManager.sharedManager().listenToMessage("forceRefreshBadge", this);
        MessageHandlerManager.sharedManager().listenToMessage("clearNotificationBadge", this);
        MessageHandlerManager.sharedManager().listenToMessage("refreshBadge", this);
        MessageHandlerManager.sharedManager().listenToMessage("showMenu", this);
        MessageHandlerManager.sharedManager().listenToMessage("changeTab", this);
        MessageHandlerManager.sharedManager().listenToMessage("exit", this);
        setContentView(R.layout.tabs_controller);
        mTabHost = (JYLTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setFragmentTabSelectable(this);
        mTabHost.setScrollContainer(false);
        tabContainer = (RelativeLayout) findViewById(R.id.tabcontainer);
        // Each indicator gets a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        final int screenQuarterWidth = (int) (Utility.getScreenWidth(this) / 4.0f);
        ghost = (RelativeLayout) findViewById(R.id.ghost);
        ghost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(false);
            }
        });
        menu = (MenuViewApp) findViewById(R.id.menu);
        // The menu is 65% of the screen wide and parked at x equal to the full width, just off the
        // right edge, until showMenu slides it in.
        menu.setLayoutParams(new RelativeLayout.LayoutParams(Utility.getScreenPercentWidth(0.65f), RelativeLayout.LayoutParams.MATCH_PARENT));
        menu.setTranslationX(Utility.getScreenPercentWidth(1.0f));
        menu.setJyTabBarController(this);
        // The ghost covers the content only while the menu is open; tapping it closes the menu.
        ghost.setVisibility(View.GONE);
        tabs = new ArrayList<>();
        tabs.add(new TabView(this, "home", screenQuarterWidth, R.drawable.tab_home, R.drawable.tab_home, "home"));
        tabs.add(new TabView(this, "profile", screenQuarterWidth, R.drawable.tab_profile, R.drawable.tab_profile, "profile"));
        tabs.add(new TabView(this, "notifications", screenQuarterWidth, R.drawable.tab_notifications, R.drawable.tab_notifications, "notifications"));
        tabs.add(new TabView(this, "create", screenQuarterWidth, R.drawable.tab_create, R.drawable.tab_create, "create"));
        // Each tab shows a plain Fragment; the tab views above are the indicators.
        mTabHost.setup(this, getSupportFragmentManager());
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(tabs.get(0)), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("profile").setIndicator(tabs.get(1)), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("notifications").setIndicator(tabs.get(2)), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("create").setIndicator(tabs.get(3)), Fragment.class, null);
        mTabHost.getTabWidget();
        mTabHost.getTabContentView();
        // The first tab is marked selected by hand, because the change listener is attached only
        // after this.
        tabs.get(0).select();

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg) {
                // The old indicator is deselected through currentSelection before the field is
                // updated, so the field must always match the selected indicator.
                tabs.get(currentSelection).deselect();
                currentSelection = mTabHost.getCurrentTab();
                tabs.get(currentSelection).select();
            }
        });
        refreshInfoProfile();
        // An empty stored value means the tutorial has not been shown; the flag is written at
        // once, so this branch runs on the first launch only.
        if (Versioning.getIstance().getValue("tutorial_showed").length() == 0) {
            openTutorial();
            Versioning.getIstance().setValue("tutorial_showed", "true");
            showingTutorial = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBadge();
        Map<String, String> data = new HashMap<>();
        data.put("last_login_app", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private void refreshBadge() {
    }

    public void changeTab(int tabIndex) {
        showMenu(false);
        mTabHost.setCurrentTab(tabIndex);
    }


    public void refreshSports() {
    }

    public void refreshInfoProfile() {
        Utility.Log("REFRESHING?");
        // While offline, this reschedules itself every 500 ms until NetworkChangeReceiver reports
        // online, then calls refreshSports.
        if (NetworkChangeReceiver.isOnline)
            refreshSports();
        else {
            // retry until the network is back
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshInfoProfile();
                }
            }, 500);
        }
    }

    private void showSelectSport() {
    }


    @Override
    public boolean canSelectTab(int index) {
        // Index 3, the "create" tab, can never become current, and JYLTabHost drops the switch.
        if (index == 3) {
            return false;
        }
        return true;
    }

    public void showMenu(boolean show) {
        ghost.setVisibility(show ? View.VISIBLE : View.GONE);
        // Opening moves the tab content left by the menu width and moves the menu to 35% of the
        // width; on a 1080 px screen the content goes to x = -702 and the menu to x = 378. Closing
        // returns them to 0 and 1080.
        ObjectAnimator tabCont_trans = ObjectAnimator.ofFloat(tabContainer, "x", new float[]{show ? -Utility.getScreenPercentWidth(0.65f) : 0});
        ObjectAnimator menu_trans = ObjectAnimator.ofFloat(menu, "x", new float[]{show ? Utility.getScreenPercentWidth(1.0f) - Utility.getScreenPercentWidth(0.65f) : Utility.getScreenPercentWidth(1.0f)});
        AnimatorSet trans = new AnimatorSet();
        trans.playTogether(menu_trans, tabCont_trans);
        trans.start();
    }

    private void clearNotificationBadge() {
    }

    @Override
    public void messageReceived(Object sender, String messageName, Object params) {
        if (messageName.equalsIgnoreCase("refreshBadge")) {
            refreshBadge();
        } else if (messageName.equalsIgnoreCase("clearNotificationBadge")) {
            clearNotificationBadge();
        } else if (messageName.equalsIgnoreCase("changeTab")) {
            // The changeTab params must be a String holding a number; Integer.valueOf throws for
            // anything else.
            changeTab(Integer.valueOf((String) params));
        } else if (messageName.endsWith("forceRefreshBadge")) {
        } else if (messageName.equalsIgnoreCase("exit")) {
            logout();
        } else if (messageName.equalsIgnoreCase("showMenu")) {
            showMenu(true);
        }
    }

    private void logout() {
        // Unsubscribes before finishing so that no more messages reach this activity, then clears
        // user access and cached data.
        MessageHandlerManager.sharedManager().removeListener(this);
        UserAccess.getSharedInstance().clear();
        CacheData.getSharedInstance().cleanCache();
        finish();
    }

    public void openSos() {
    }

    public void openTutorial() {
    }

    public void openAdventure(String adventure_id, boolean openChat) {
        Map<String, String> param = new HashMap<>();
        param.put("uuid", adventure_id);
        if (openChat)
            param.put("showTab", "chat");
    }

    @Override
    protected void onDestroy() {
        MessageHandlerManager.sharedManager().removeListener(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 32322 is handled; there the pending sport selection runs once and both
        // flags are reset.
        if (requestCode == 32322) {
            if (haveToShowSport) {
                showSelectSport();
                haveToShowSport = false;
                showingTutorial = false;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every back press, so the default back handling never runs for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (ghost != null && ghost.getVisibility() == View.VISIBLE)
                showMenu(false);
            else if (mTabHost != null && mTabHost.getCurrentTab() != 0)
                mTabHost.setCurrentTab(0);
            else {
                MessageHandlerManager.sharedManager().removeListener(this);
                finish();
                // On the first tab with the menu closed, both this activity and
                // Utility.mainActivity are finished.
                Utility.mainActivity.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
