/*
 * Exercises the UI kit under Robolectric: view controllers, fragments hosted by
 * ShowJFragmentActivity, the tab bar and side menu, layout and style helpers, paged scroll views,
 * the content view, DoubleProgress, the JSON cache, Helper and resource downloads. setUp starts
 * TestSupport, registers the FontAwesome icons, builds a plain Activity that also becomes
 * Utility.mainActivity, and seeds the APP.HELLO translation that several tests read back. Messages
 * such as changeTab and showMenu go through the shared MessageHandlerManager into the views under
 * test.
 */
package manage.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravato.vnp2.DoubleProgress;
import com.dravato.vnp2.R;
import com.dravato.vnp2.TestSupport;
import com.dravato.vnp2.WebViewActivity;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.DownloadManager;
import manage.gui.*;
import manage.manageLanguage;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.server.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The kit in manage.components, manage.gui and manage.server, with DoubleProgress. Design units are doubled (xhdpi). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class KitTest {
    /**
     * LOGO is an image under HOST that the resource test downloads and reads back.
     */
    static final String HOST = TestSupport.HOST, LOGO = HOST + "/images/logo.png";
    /**
     * One Back key-down event, passed to onKeyDown by several tests; each call with it counts as
     * one press of Back.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    /**
     * Built in setUp and also stored as Utility.mainActivity, so tests that expect the whole app
     * to end check that this activity is finishing.
     */
    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        Iconify.with(new FontAwesomeModule());
        // The chained assignment makes the test's context and Utility.mainActivity the same
        // Activity, so kit code that reaches for the main activity works on this one.
        activity = Utility.mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored text holds a backslash followed by n. Later assertions expect "Hello\nreader"
        // with a real line break, so the kit must turn that escape into a newline.
        manageLanguage.getInstance().refreshValueLanguage("APP.HELLO", "Hello\\nreader");
    }

    @Test
    public void viewControllerStartsWithBarStatusColourDialogAndLoader() {
        // setup() runs the whole start-up lifecycle, so the base view, navigation bar and status
        // bar colour already exist when they are read.
        JYViewController c = Robolectric.buildActivity(JYViewController.class).setup().get();
        UIViewBaseController base = c.getBaseView();
        // The base view must sit directly inside the activity's content view, with the navigation
        // bar visible by default.
        assertSame(c.getView(), base.getParent());
        assertEquals(View.VISIBLE, base.getNavigationBar().getVisibility());
        assertEquals(Color.parseColor("#262D72"), c.getWindow().getStatusBarColor());

        // Two show calls are made, the second with the DELETE kind, yet exactly one dialog must be
        // shown, so a second show must not open another.
        c.showProgressDialog();
        c.showProgressDialog(JYViewController.Dialog.DELETE);
        // waitFor is given a condition that is already true, so that pending work runs before the
        // dialog is read.
        TestSupport.waitFor(() -> true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        c.hideProgressDialog();
        TestSupport.waitFor(() -> true);
        assertFalse(dialog.isShowing());

        // The test waits until JYLoader's static animation reports 15 frames before showing the
        // loader.
        TestSupport.waitFor(() -> JYLoader.animation.getNumberOfFrames() == 15);
        c.showLoader();
        assertNotNull(TestSupport.find(base, JYLoader.class));
        // After the loader is added, the navigation bar must still be the last child, and so drawn
        // on top of the loader.
        assertSame(base.getNavigationBar(), base.getChildAt(base.getChildCount() - 1));
        c.hideLoader();
        assertNull(TestSupport.find(base, JYLoader.class));
        c.hideKeyboard();
        // Once the loader is hidden and no dialog is left, a Back press must finish the
        // controller.
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(c.isFinishing());
    }

    @Test
    public void showJFragmentActivityAttachesTheFragmentOfItsClassExtra() {
        // The "class" extra names the fragment class the activity creates and attaches. The test
        // takes fragment 0 to be that one.
        Intent intent = new Intent(activity, ShowJFragmentActivity.class).putExtra("class", JYFragment.class);
        ShowJFragmentActivity a = Robolectric.buildActivity(ShowJFragmentActivity.class, intent).setup().get();
        JYFragment f = (JYFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The fragment's view must be its base view itself, and that view must be attached to a
        // parent.
        assertSame(f.getBaseView(), f.getView());
        assertNotNull(f.getView().getParent());
        UINavigationBar bar = f.getBaseView().getNavigationBar();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // setBottomButton must place the content view above the button through an ABOVE rule that
        // names the button's id.
        BottomButton bottom = f.setBottomButton("NEXT", null);
        assertEquals(bottom.getId(), ((RelativeLayout.LayoutParams) f.view().getLayoutParams()).getRule(RelativeLayout.ABOVE));
        // After two calls to addNextButton, the button's container must still hold one child, so a
        // repeated call replaces the button instead of adding another.
        bottom.addNextButton();
        bottom.addNextButton();
        assertEquals(1, ((ViewGroup) bottom.getNextButton().getParent()).getChildCount());
        bar.setTitle("APP.HELLO");
        assertEquals("Hello\nreader", bar.getTitle().getText().toString());
        // Adding a second image button with the same alignment must detach the first one, so each
        // side keeps a single button.
        ImageView first = bar.addImageButton(RelativeLayout.ALIGN_PARENT_RIGHT, null, new ColorDrawable(Color.RED));
        bar.addImageButton(RelativeLayout.ALIGN_PARENT_RIGHT, null, new ColorDrawable(Color.BLUE));
        assertNull(first.getParent());
        // Calling showBackButton twice must still leave a back icon whose click finishes the
        // activity.
        bar.showBackButton();
        bar.showBackButton();
        bar.backIcon.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aReceiverThatStopsListeningDoesNotSkipTheNextOne() {
        MessageHandlerManager m = MessageHandlerManager.sharedManager();
        boolean[] heard = {false};
        // This receiver removes itself while the message is being delivered. The receiver
        // registered after it must still be called, so removal during dispatch must not make the
        // loop skip the next entry.
        m.listenToMessage("ping", new MessageReceiver() {
            public void messageReceived(Object sender, String name, Object param) {
                m.removeListener(this);
            }
        });
        m.listenToMessage("ping", (sender, name, param) -> heard[0] = true);
        m.sendMessage("ping", null, null);
        assertTrue(heard[0]);
    }

    @Test
    public void showJFragmentActivityKeepsItsFragmentOnRecreateAndDismissesItsDialogOnDetach() {
        Intent intent = new Intent(activity, ShowJFragmentActivity.class).putExtra("class", JYFragment.class);
        // recreate destroys the activity and builds a new one from its saved state. The fragment
        // read from the new instance must still be present and visible.
        ActivityController<ShowJFragmentActivity> controller = Robolectric.buildActivity(ShowJFragmentActivity.class, intent).setup().recreate();
        JYFragment f = (JYFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(f.isVisible());
        f.showProgressDialog();
        // commitNow removes the fragment synchronously, so its detach has already run when the
        // next line checks that the progress dialog it showed is dismissed.
        controller.get().getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabBarSwitchesTabsRefusesTheCreateTabAndOpensItsMenu() {
        JYTabBarController c = Robolectric.buildActivity(JYTabBarController.class).setup().get();
        JYLTabHost host = c.findViewById(android.R.id.tabhost);
        // The selected tab's indicator carries the orange tint and every other tab the grey one,
        // as the checks after the switch confirm.
        assertTinted(host, "home", "#ff6e00");
        // The string "2" sent with changeTab selects the tab tagged notifications, which must also
        // have its fragment added.
        MessageHandlerManager.sharedManager().sendMessage("changeTab", "2", null);
        TestSupport.waitFor(() -> true);
        assertEquals("notifications", host.getCurrentTabTag());
        assertTinted(host, "notifications", "#ff6e00");
        assertTinted(host, "home", "#929292");
        assertTrue(c.getSupportFragmentManager().findFragmentByTag("notifications").isAdded());
        // what a tap on a tab's indicator calls
        host.setCurrentTab(3);
        // Index 3 must be refused, so notifications stays the current tab.
        assertEquals("notifications", host.getCurrentTabTag());

        // The ghost view appears with the side menu: showMenu must make it visible.
        View ghost = c.findViewById(R.id.ghost);
        MessageHandlerManager.sharedManager().sendMessage("showMenu", null, null);
        assertEquals(View.VISIBLE, ghost.getVisibility());
        // Back is handled in steps. The first press closes the menu, the second returns from
        // notifications to home, and only the third finishes the tab bar together with the main
        // activity.
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals(View.GONE, ghost.getVisibility());
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("home", host.getCurrentTabTag());
        c.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(c.isFinishing() && activity.isFinishing());
    }

    @Test
    public void sideMenuOpensPagesAndItsLogoutEndsTheTabBar() {
        JYTabBarController c = Robolectric.buildActivity(JYTabBarController.class).setup().get();
        // A saved token makes the user logged in, so the logout below has a session to end.
        UserAccess.getSharedInstance().saveAccessToken("tok");
        MenuViewApp menu = c.findViewById(R.id.menu);
        // Menu child 0 opens the about page, and the started activity carries its API URL as the
        // intent data.
        menu.getChildAt(0).performClick();
        assertEquals("https://app.example/api/v1/about-us", shadowOf(c).getNextStartedActivity().getDataString());
        // Menu child 3 asks for confirmation. Pressing the positive button must finish the tab bar
        // and clear the login.
        menu.getChildAt(3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        assertTrue(c.isFinishing());
        assertFalse(UserAccess.getSharedInstance().isLogged());
    }

    @Test
    public void layoutHelpersConvertDesignUnitsAndSetRules() {
        UIView parent = new UIView(activity), anchor = new UIView(activity), view = new UIView(activity);
        parent.addView(anchor);
        parent.addView(view);
        // With xhdpi doubling, setSize(anchor, 100, 50) gives a width of 200 pixels, and below
        // with a margin of 10 gives a topMargin of 20.
        assertEquals(200, RelativeHelper.setSize(anchor, 100, 50).width);
        RelativeLayout.LayoutParams p = RelativeHelper.below(view, anchor, 10);
        assertEquals(anchor.getId(), p.getRule(RelativeLayout.BELOW));
        assertEquals(20, p.topMargin);
        View plain = new View(activity);
        plain.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // A view whose layout params are plain ViewGroup ones, not RelativeLayout ones, gets null
        // from center instead of params.
        assertNull(RelativeHelper.center(plain));
        // The second CGRect value, 2, must become a topMargin of 4 after doubling.
        view.setFrame(new CGRect(1, 2, 30, 40));
        assertEquals(4, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
    }

    @Test
    public void styleBuildsTranslatedLabelsTypedButtonsAndQuestions() {
        assertEquals("Hello\nreader", Style.label(activity, "APP.HELLO", Color.BLACK, 14).getText().toString());
        // setMainColor changes shared style state before the Fill button is built. The title of a
        // Fill button is expected to be white.
        Style.setMainColor(Color.BLUE);
        UIButton fill = Style.button(activity, Style.ButtonsType.Fill, "APP.HELLO");
        assertEquals(Color.WHITE, fill.getTitle().getCurrentTextColor());
        // The button's width is 90% of the screen width, truncated to int.
        assertEquals((int) (Utility.getScreenWidth(activity) * 0.9), fill.getLayoutParams().width);
        StringBuilder answers = new StringBuilder();
        // Each pass opens one question dialog. The first pass presses the positive button and the
        // second the negative one, so the answers must read "yes no" in that order.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Style.question(activity, "APP.HELLO", () -> answers.append("yes "), () -> answers.append("no"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        }
        TestSupport.waitFor(() -> true);
        assertEquals("yes no", answers.toString());

        // A disabled button must stop being clickable.
        fill.setEnable(false);
        assertFalse(fill.isClickable());
    }

    @Test
    public void horizontalPagerMovesByPagesStopsAtStopPageAndTellsItsDelegate() {
        HorizontalScrollViewPaged pager = new HorizontalScrollViewPaged(activity);
        List<String> calls = new ArrayList<>();
        pager.delegate = delegate(calls);
        // A pager 100 pixels wide over content 300 wide gives three pages, and page n starts at
        // scrollX n×100.
        layout(pager, 100, 100, 300, 100);
        pager.scrollToPage(2);
        // Idling the main looper for 400 ms lets the delegate calls for the move arrive. Each move
        // reports a "pre" call and then a "page" call.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        pager.goToPage(1);
        // goToPage(1) sets scrollX to 100 at once, before the looper is idled.
        assertEquals(100, pager.getScrollX());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pre 2", "page 2", "pre 1", "page 1"), calls);
        // With stopPage set to 0, a scroll to 150, halfway into page 1, must still report page 0.
        pager.stopPage = 0;
        pager.scrollTo(150, 0);
        assertEquals(0, pager.getCurrentPage());
    }

    @Test
    public void verticalPagerKeepsToWholeScreenPages() {
        VerticalScrollViewPaged pager = new VerticalScrollViewPaged(activity);
        List<String> calls = new ArrayList<>();
        pager.delegate = delegate(calls);
        // Each page is one screen high. Content three screens tall gives pages 0 to 2, so
        // goToPage(2) lands at scrollY 2×h.
        int h = Utility.getScreenHeight(activity);
        layout(pager, 100, h, 100, h * 3);
        pager.scrollToPage(1);
        // Unlike the horizontal pager, scrollToPage here must report page 1 at once, without
        // idling the looper and with no "pre" call.
        assertEquals(List.of("page 1"), calls);
        pager.goToPage(2);
        assertEquals(h * 2, pager.getScrollY());
    }

    @Test
    public void contentViewShowsLoaderTopBarAndBackBar() {
        // The colours are stored as hex without a '#'. The top bar colour is checked below against
        // "#" plus this value.
        Versioning.getIstance().setValue("loader_background", "000000");
        Versioning.getIstance().setValue("lang_loading", "Loading");
        Versioning.getIstance().setValue("topbar_color", "1565C0");
        ContentView content = new ContentView(activity);
        // The activity is set by hand, and the back button tested at the end must finish this
        // activity.
        content.activity = activity;
        // After two calls to showLoading there must be one loader, at child 0, holding a GIF view
        // and the loading text as its second child.
        content.showLoading();
        content.showLoading();
        LoaderView loader = (LoaderView) content.getChildAt(0);
        assertEquals(1, content.getChildCount());
        assertNotNull(TestSupport.find(loader, manage.gif.GifDecoderView.class));
        assertEquals("Loading", ((TextView) loader.getChildAt(1)).getText().toString());
        content.removeLoading();
        assertEquals(0, content.getChildCount());

        content.addTab();
        // The top bar's background must be a ColorDrawable with the colour stored in topbar_color.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) content.getTopBar().getBackground()).getColor());
        content.createNavigationBar();
        // The first ImageView in the navigation bar acts as the back button, and clicking it must
        // finish the activity.
        TestSupport.find(content.getNavigationBar(), ImageView.class).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doubleProgressShowsPercentInFullModeOnly() {
        // The trailing true selects full mode, in which child 3 shows the percentage. After
        // setProgress(40), setProgress(120) must leave the text at "40".
        DoubleProgress full = new DoubleProgress(activity, null, android.R.attr.progressBarStyleHorizontal, true);
        full.setProgress(40);
        full.setProgress(120);
        assertEquals("40", ((TextView) full.getChildAt(3)).getText().toString());
        assertEquals(92, full.getContainerHeight());
        // The compact constructor must give the shorter container and hide the percentage view.
        DoubleProgress compact = new DoubleProgress(activity);
        assertEquals(30, compact.getContainerHeight());
        assertEquals(View.GONE, compact.getChildAt(3).getVisibility());
    }

    @Test
    public void callsCacheKeepsJsonPerKindAndId() {
        // The cache is given its context before any save or read.
        Calls.cacheDir(Utility.context);
        Calls.saveJsonWithData(TestSupport.map("title", "Morning"), "edition", "ed-001");
        HashMap saved = Calls.getSavedJsonData("edition", "ed-001", HashMap.class);
        assertEquals("Morning", saved.get("title"));
        // Entries are kept per kind and id, and an id that was never saved reads back as null
        // rather than throwing.
        assertNull(Calls.getSavedJsonData("edition", "ed-002", HashMap.class));
    }

    @Test
    public void helperPushesActivitiesWithExtrasAndNamesElapsedTime() {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("url", HOST + "/web/story.html");
        // The activity is started for a result with request code 7, and each map entry arrives as
        // a string extra.
        Helper.pushActivity(activity, WebViewActivity.class, extras, 7);
        assertEquals(HOST + "/web/story.html", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));

        // getLetteralTime picks a phrase by elapsed seconds. 10 s gives miss_minute, 300 s gives
        // miss_minutes with %@ replaced by 5, and 3600 s gives miss_hour.
        manageLanguage.getInstance().refreshValueLanguage("miss_minute", "just now");
        manageLanguage.getInstance().refreshValueLanguage("miss_minutes", "%@ minutes ago");
        manageLanguage.getInstance().refreshValueLanguage("miss_hour", "an hour ago");
        int now = Utility.getCurrentTimestamp();
        assertEquals("just now", Helper.getLetteralTime(now - 10));
        assertEquals("5 minutes ago", Helper.getLetteralTime(now - 300));
        assertEquals("an hour ago", Helper.getLetteralTime(now - 3600));
    }

    @Test
    public void resourcesAreDownloadedOnceAndReadBackById() {
        ResourceData data = ResourceData.getSharedInstance();
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Each resource is a map of id, url and timestamp. The test waits until DownloadManager
        // holds the file for the url.
        list.add(new HashMap<>(TestSupport.map("id", "logo", "url", LOGO, "timestamp", 5)));
        data.addResources(list);
        TestSupport.waitFor(() -> DownloadManager.getInstance().fileIsDownloaded(LOGO));
        assertEquals(LOGO, data.getUrl("logo"));
        assertNotNull(data.getDrawable("logo"));
        // canDownload allows only a newer timestamp: 5 equals the stored value and is refused,
        // while 6 is accepted.
        assertFalse(data.canDownload("logo", 5));
        assertTrue(data.canDownload("logo", 6));

        // With nothing saved yet, the timestamp reads "0".
        assertEquals("0", ResourceVersioning.getTimeStamp());
        // save stores LOGO under the id logo. imageforResource and dataForResource must then read
        // back an image and non-empty bytes by that id.
        ResourceVersioning.save("logo", LOGO);
        ResourceVersioning.saveTimeStamp("1700000000");
        assertEquals("1700000000", ResourceVersioning.getTimeStamp());
        assertNotNull(ResourceVersioning.imageforResource("logo"));
        assertTrue(ResourceVersioning.dataForResource("logo").length > 0);
    }
    /**
     * Looks up the indicator view of the tab spec with this tag and compares its image's colour
     * filter with SRC_ATOP in the given colour.
     */
    private static void assertTinted(JYLTabHost host, String tag, String colour) {
        TabView view = (TabView) shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
        assertEquals(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_ATOP), view.img.getColorFilter());
    }

    /**
     * Records each delegate call as "pre n" or "page n", so tests can compare both the calls and
     * their order.
     */
    private static ScrollPagingInterface delegate(List<String> calls) {
        return new ScrollPagingInterface() {
            public void scrollPagingChangePage(int page) { calls.add("page " + page); }
            public void scrollPrePagingChangePage(int page) { calls.add("pre " + page); }
        };
    }

    /**
     * Adds a single child of contentW×contentH as the scroll content, measures the pager at
     * exactly w×h and lays it out at the origin, so scrolling has limits without a window.
     */
    private void layout(ViewGroup pager, int w, int h, int contentW, int contentH) {
        View content = new View(activity);
        content.setMinimumWidth(contentW);
        content.setMinimumHeight(contentH);
        pager.addView(content);
        pager.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, w, h);
    }
}
