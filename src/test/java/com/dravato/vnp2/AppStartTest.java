/*
 * Robolectric tests of app start-up and the main screen. Each test resets shared state with
 * TestSupport.start, starts the app, and checks what the web views load, how tabs, the overlay and
 * back behave, and what reaches TestSupport.server. Helpers read a web view's last loaded url,
 * call the vnp bridge the way page JavaScript would, and ask a web view's client whether it takes
 * over a link. Other tests cover profile refresh, push token upload, image retries, back-key
 * forwarding, orientation from the accelerometer, and touch interception in WebViewScrollView.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import manage.Resources;
import manage.UserData;
import manage.Utility;
import manage.message.MessageHandlerManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // Only resets state, so a test can change the network, the token or the sensors before it
        // starts the app.
        TestSupport.start();
    }

    private static String loaded(View root) {
        return shadowOf(TestSupport.find(root, WebView.class)).getLastLoadedUrl();
    }

    private static int bar(AppViewActivity app) {
        return app.webAppView.getNavigationBar().getVisibility();
    }

    /** What a page does with vnp.sendMessage(name, json). */
    private static void send(View root, String name, String json) {
        ((Web.Bridge) shadowOf(TestSupport.find(root, Web.class)).getJavascriptInterface("vnp")).sendMessage(name, json);
        // The bridge is the object registered under the name vnp on the Web view. After calling
        // it, the test waits before checking results.
        TestSupport.waitFor(() -> true);
    }

    private static boolean click(View link, String url) {
        WebView web = TestSupport.find(link, WebView.class);
        // true means the app handles the url itself instead of letting the web view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void startShowsStartTabMenuAndOverlayAndStartsAgainOffline() throws Exception {
        AppViewActivity app = TestSupport.startApp();
        assertEquals("home", app.currentTab);
        assertTrue(loaded(app.webAppView).endsWith("/files/apps/home/index.html"));
        assertTrue(loaded(app.menu).endsWith("/files/apps/menu/index.html"));
        // The overlay loads a server url, while home and menu load from the files folder.
        assertEquals(TestSupport.HOST + "/web/overlay.html", loaded(TestSupport.find(app.contentView, OverlayView.class)));

        // A second start with no active network must still show the home tab and the menu from
        // their files paths.
        TestSupport.start();
        ConnectivityManager cm = (ConnectivityManager) Utility.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app = TestSupport.startApp();
        assertEquals("home", app.currentTab);
        assertTrue(loaded(app.webAppView).endsWith("/files/apps/home/index.html"));
        assertTrue(loaded(app.menu).endsWith("/files/apps/menu/index.html"));
    }

    @Test
    public void menuMessagesChangeTabsAndBackGoesToOverlayThenStartTab() {
        AppViewActivity app = TestSupport.startApp();
        // The first back press removes the overlay.
        app.onBackPressed();
        assertNull(TestSupport.find(app.contentView, OverlayView.class));

        send(app.menu, "changeTab", "{\"id\":\"news\"}");
        assertEquals("news", app.currentTab);
        // An unknown tab id leaves the current tab unchanged, and changeMainTab returns to home.
        send(app.menu, "changeTab", "{\"id\":\"nothing\"}");
        assertEquals("news", app.currentTab);
        send(app.menu, "changeMainTab", "{}");
        assertEquals("home", app.currentTab);

        send(app.menu, "changeTab", "{\"id\":\"about\"}");
        // Back from another tab goes to home, and back on home finishes the activity.
        app.onBackPressed();
        assertEquals("home", app.currentTab);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void tabTypesLoadTheirSourceWithOrWithoutTopBar() {
        AppViewActivity app = TestSupport.startApp();
        assertEquals(View.VISIBLE, bar(app));
        // The news and more tabs keep the top bar, while about and offers set it to GONE.
        app.loadAppTab("news");
        assertEquals(TestSupport.HOST + "/web/news/index.html", loaded(app.webAppView.getView()));
        assertEquals(View.VISIBLE, bar(app));
        app.loadAppTab("more");
        assertEquals(TestSupport.HOST + "/web/about.html", loaded(app.webAppView.getView()));
        assertEquals(View.VISIBLE, bar(app));
        app.loadAppTab("about");
        assertEquals(View.GONE, bar(app));
        app.loadAppTab("offers");
        assertEquals(TestSupport.HOST + "/web/offers.html", loaded(app.webAppView.getView()));
        assertEquals(View.GONE, bar(app));
    }

    @Test
    public void adBannerOpensLinksAwayInWebViewActivity() {
        AppViewActivity app = TestSupport.startApp();
        app.loadAppTab("news");
        AdvView adv = TestSupport.find(app.webAppView, AdvView.class);
        assertEquals(TestSupport.HOST + "/web/adv.html?slot=news", loaded(adv));
        // The banner's own url loads in place (false); any other url is taken over and opened in
        // WebViewActivity.
        assertFalse(click(adv, TestSupport.HOST + "/web/adv.html?slot=news"));
        assertTrue(click(adv, TestSupport.HOST + "/web/offers.html"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(TestSupport.HOST + "/web/offers.html", opened.getStringExtra("url"));
    }

    @Test
    public void overlayOpensHttpLinksInWebViewActivityAndCloses() {
        AppViewActivity app = TestSupport.startApp();
        OverlayView overlay = TestSupport.find(app.contentView, OverlayView.class);
        // A mailto link is not taken over and the overlay stays. An https link opens
        // WebViewActivity and removes the overlay.
        assertFalse(click(overlay, "mailto:news@example.com"));
        assertNotNull(TestSupport.find(app.contentView, OverlayView.class));
        assertTrue(click(overlay, "https://example.com/story"));
        assertEquals("https://example.com/story", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertNull(TestSupport.find(app.contentView, OverlayView.class));
    }

    @Test
    public void webViewActivityShowsItsUrlAndCloses() {
        TestSupport.startApp();
        Intent intent = new Intent(Utility.context, WebViewActivity.class).putExtra("url", TestSupport.HOST + "/web/story.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(TestSupport.HOST + "/web/story.html", loaded(page.webAppView.getView()));
        ViewGroup bar = page.webAppView.getNavigationBar();
        // Clicks every clickable ImageView in the navigation bar, and the page must end up
        // finishing.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageView && bar.getChildAt(i).hasOnClickListeners())
                bar.getChildAt(i).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void profileIsRefreshedAtStartAndARefusedUserIsLoggedOut() throws Exception {
        TestSupport.startApp();
        // The token saved before the restart is used at the next start to fetch the profile, whose
        // name must then appear in UserData.
        UserData.saveApiToken("tok-anna");
        TestSupport.start();
        TestSupport.startApp();
        TestSupport.waitFor(() -> UserData.get() != null);
        assertEquals("Anna Reader", UserData.get().get("name"));

        // A token the server does not accept must end with the user logged out.
        UserData.saveApiToken("tok-unknown");
        TestSupport.start();
        TestSupport.startApp();
        TestSupport.waitFor(() -> !UserData.isLogged());
    }

    @Test
    public void pushTokenIsSentToTheServer() {
        // The token arrives before the app starts and must be sent to the server once the app
        // runs.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("push-1");
        TestSupport.startApp();
        TestSupport.waitFor(() -> !TestSupport.server.pushTokens().isEmpty());
        assertEquals("push-1", TestSupport.server.pushTokens().get(0).get("token"));
    }

    @Test
    public void anImageThatFailsIsTriedAgainAfterTheOthersUnlessItIsOnDisk() {
        // not absolute, so it fails before it is sent, with no status
        String failing = "/images/bad.png";
        Map bad = TestSupport.map("id", "bad", "url", failing);
        // bad fails first and logo succeeds. The bad url is then made valid, so the retry made
        // after the others can load it.
        Resources.shared.data = TestSupport.map("apps", new ArrayList(), "last_update", 1, "images",
                new ArrayList(Arrays.asList(bad, TestSupport.map("id", "logo", "url", TestSupport.HOST + "/images/logo.png"))));
        boolean[] done = {false};
        Resources.shared.loadApps(() -> done[0] = true);
        TestSupport.waitFor(() -> Resources.shared.exitsImage("logo"));
        // The entry map is shared with Resources.shared.data, so the retry reads the new url.
        bad.put("url", TestSupport.HOST + "/images/topbar.close.png");
        TestSupport.waitFor(() -> done[0] && Resources.shared.exitsImage("bad"));

        // On the second pass bad fails again, but it is already on disk from the first pass, so
        // loadApps still completes.
        bad.put("url", failing);
        Resources.shared.data.put("images", new ArrayList(Arrays.asList(bad)));
        done[0] = false;
        Resources.shared.loadApps(() -> done[0] = true);
        TestSupport.waitFor(() -> done[0]);
    }

    @Test
    public void stopExitMakesBackSendKeyBackPress() {
        AppViewActivity app = TestSupport.startApp();
        boolean[] backPressed = {false};
        MessageHandlerManager.sharedManager().listenToMessage("KEY_BACK_PRESS", (sender, name, param) -> backPressed[0] = true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With STOP_EXIT true, back is consumed and forwarded as KEY_BACK_PRESS; with false, no
        // KEY_BACK_PRESS message is sent.
        send(app.menu, "STOP_EXIT", "true");
        assertTrue(Utility.mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(backPressed[0]);

        backPressed[0] = false;
        send(app.menu, "STOP_EXIT", "false");
        Utility.mainActivity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(backPressed[0]);
    }

    @Test
    public void turningTheDeviceToLandscapeSendsOrientationChange() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        SensorManager sensors = (SensorManager) main.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before setup, so it is present while the activity is created.
        shadowOf(sensors).addSensor(accelerometer);
        main.setup();
        Object[] sent = {null};
        MessageHandlerManager.sharedManager().listenToMessage("orientationChange", (sender, name, param) -> sent[0] = param);
        // Starting from 1, the sideways reading must change orientation to 2 and send 2 as the
        // orientationChange parameter.
        MainActivity.orientation = 1;
        // gravity along the x axis: the device is on its side, at 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        assertEquals(2, sent[0]);
        assertEquals(2, MainActivity.orientation);
        // the launcher's loading ends here, before the next test resets what it writes to
        TestSupport.waitFor(() -> shadowOf(main.get()).getNextStartedActivity() != null);
    }

    @Test
    public void webViewScrollViewAsksItsParentNotToIntercept() {
        boolean[] asked = {false};
        // This parent records the flag passed to requestDisallowInterceptTouchEvent.
        FrameLayout parent = new FrameLayout(Utility.context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                asked[0] = disallow;
            }
        };
        WebViewScrollView web = new WebViewScrollView(Utility.context);
        parent.addView(web);
        long t = SystemClock.uptimeMillis();
        // A single down event is enough for the scroll view to ask its parent not to intercept.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(asked[0]);
    }
}
