package com.dravato.vnp2;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.PdfActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import manage.CacheData;
import manage.Database;
import manage.Resources;
import manage.Utility;
import manage.Versioning;
import manage.connection.ClientRest;
import manage.connection.NSURLConnection;
import manage.downloadmanager.DownloadManager;
import manage.manageLanguage;
import manage.message.MessageHandlerManager;
import manage.network.NetworkChangeReceiver;
import manage.server.API;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next, so start() drops them the way a new
 * process would (a test's files and database stay, so a second call is a restart); the stand-in
 * server runs for the whole test run.
 */
public class TestSupport {
    /**
     * The port has to match the one the server is started on below.
     */
    public static final String HOST = "http://localhost:8765";
    public static StandInServer server;

    public static Context start() throws Exception {
        // a reader left open would go on loading pages into the next test
        if (PdfActivity.pdfActivity != null)
            PdfActivity.pdfActivity.finish();
        // Started once per run, emptied before each test.
        if (server == null)
            server = StandInServer.start(8765);
        server.reset();
        // Each class's static field of its own type is its singleton; nulling it makes the next
        // getInstance build anew.
        for (Class<?> c : new Class<?>[]{Database.class, DownloadManager.class, CacheData.class, API.class,
                ClientRest.class, manageLanguage.class, Versioning.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c) set(c, f.getName(), null);
        set(DownloadManager.class, "dwnPath", null);
        set(ClientRest.class, "poolRequest", new HashMap<>());
        MessageHandlerManager.clearInstance();
        NSURLConnection.headers.clear();
        Context ctx = RuntimeEnvironment.getApplication();
        Utility.context = ctx;
        Database.createInstance(ctx);
        DownloadManager.createInstance(ctx);
        CacheData.getSharedInstance().cacheDir(ctx);
        // Network replies are delivered to the main looper, which waitFor runs.
        ClientRest.getInstance().setLooper(Looper.getMainLooper());
        Resources.shared = new Resources();
        // what a new process's Configuration reads back
        Configuration c = Configuration.shared;
        // These come from Versioning, which lives in the database and so survives a restart.
        c.appId = Versioning.get("appId");
        c.host = Versioning.get("host");
        c.refreshHeaders();
        c.configuration = new HashMap();
        c.language = new HashMap<>();
        c.theme = new HashMap();
        c.overlay = null;
        c.tabs = new ArrayList<>();
        // Flags a test may have changed are put back.
        NetworkChangeReceiver.isOnline = true;
        MainActivity.stopExit = false;
        return ctx;
    }

    public static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The null target means only static fields can be set.
        f.set(null, value);
    }

    /** Runs the launcher until it opens the main screen, and starts that. */
    public static AppViewActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The launcher finishes itself once it has started the main screen.
        assertTrue(main.isFinishing());
        return Robolectric.buildActivity(AppViewActivity.class, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Each wait fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Runs what the main looper has so far; the sleep lets other threads post their
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass so tasks posted together with the condition also run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts as a match.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Alternating key, value; an odd count throws, e.g. map("a", 1, "b") reads index 3.
     */
    public static Map map(Object... keyValues) {
        Map m = new HashMap();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }
}
