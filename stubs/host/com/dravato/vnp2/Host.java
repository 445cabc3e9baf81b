package com.dravato.vnp2;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.artifex.mupdfdemo.Canvas.PageOverlay;
import com.artifex.mupdfdemo.PdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import manage.Utility;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app: starts the server stand-in, boots the launcher
 * under Robolectric and prints what the app shows as it goes; with -Dedition=<id> it then opens
 * that edition in the reader. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(8765);
        System.out.println("server stand-in at " + server.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("activity: MainActivity");
        ProgressBar progress = TestSupport.find(main.getWindow().getDecorView(), ProgressBar.class);
        int shown = -1;
        Intent next;
        long end = System.currentTimeMillis() + 60000;
        while ((next = shadowOf(main).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            if (progress.getProgress() != shown)
                System.out.println("updater: " + (shown = progress.getProgress()) + "%");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (next == null) {
            System.out.println("the updater did not finish");
            return;
        }
        AppViewActivity app = Robolectric.buildActivity(AppViewActivity.class, next).setup().get();
        System.out.println("activity: " + app.getClass().getSimpleName());
        System.out.println("tab " + app.currentTab + ": " + url(app.webAppView));
        System.out.println("menu: " + url(app.menu));
        OverlayView overlay = TestSupport.find(app.contentView, OverlayView.class);
        System.out.println("overlay: " + (overlay == null ? "none" : url(overlay)));
        if (System.getProperty("edition") != null)
            read(System.getProperty("edition"));
        server.stop();
    }

    /** Opens the edition as the app does, prints its pages arriving and what each overlay of the first page does. */
    private static void read(String edition) throws Exception {
        PdfActivity.open(edition, 0);
        PdfActivity reader = Robolectric.buildActivity(PdfActivity.class, shadowOf(Utility.mainActivity).getNextStartedActivity()).setup().get();
        if (reader.isFinishing()) {
            System.out.println("the reader closed (offline, or the edition refused)");
            return;
        }
        ProgressBar bar = TestSupport.find(TestSupport.find(reader.pdfManager, DoubleProgress.class), ProgressBar.class);
        int shown = -1;
        for (long end = System.currentTimeMillis() + 30000; shown < 100 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (bar.getProgress() != shown)
                System.out.println("pages: " + (shown = bar.getProgress()) + "%");
        }
        Thread.sleep(100); // the last page is shown just after its progress
        shadowOf(Looper.getMainLooper()).idle();
        if (!reader.pdfManager.canRead())
            System.out.println("prompt: " + ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        ViewGroup page = (ViewGroup) reader.pdfManager.pdfReader.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++)
            if (page.getChildAt(i) instanceof PageOverlay) {
                ((PageOverlay) page.getChildAt(i)).onClick();
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(reader).getNextStartedActivity();
                System.out.println("overlay " + i + ": " + (opened != null ? "opens " + opened.getComponent().getClassName() + " " + opened.getStringExtra("url")
                        : PopupContentView.isShowing() ? "opens the article popup" : "shows page " + (reader.pdfManager.pdfReader.getCurrentIndex() + 1)));
                PopupContentView.backForDismiss();
            }
        reader.finish();
    }

    private static String url(View root) {
        return shadowOf(TestSupport.find(root, WebView.class)).getLastLoadedUrl();
    }
}
