/*
 * Robolectric tests of the edition reader. Each test starts the app to its main screen, opens
 * PdfActivity from the intent that PdfActivity.open leaves on the main activity, and then drives
 * it. Helpers wait for the carousel, for full download progress and for laid-out overlays, and
 * they send synthetic taps or thumbnail clicks. The tests cover page downloads, moving by carousel
 * and by overlays, saved pages, offline, unknown and unreadable editions, and edition data that
 * arrives after the reader has closed.
 */
package com.artifex.mupdfdemo;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.artifex.mupdfdemo.Canvas.PageOverlay;
import com.dravato.vnp2.DoubleProgress;
import com.dravato.vnp2.PdfCarousel;
import com.dravato.vnp2.PdfDownloader;
import com.dravato.vnp2.PdfManager;
import com.dravato.vnp2.PopupContentView;
import com.dravato.vnp2.TestSupport;
import com.dravato.vnp2.TwoWayView;
import com.dravato.vnp2.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import cn.pedant.SweetAlert.SweetAlertDialog;
import manage.Utility;
import manage.downloadmanager.DownloadManager;
import manage.network.NetworkChangeReceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The edition reader, opened as the app opens it (PdfActivity.open), on the stand-in's editions. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Page files live at FILES + edition + "/page-N.pdf", for example ed-001/page-1.pdf.
     */
    static final String FILES = TestSupport.HOST + "/files/";

    /** Starts the app up to its main screen. */
    @Before
    public void setUp() throws Exception {
        // start runs before startApp. The purge test calls setUp again partway through to restart
        // the app.
        TestSupport.start();
        TestSupport.startApp();
    }

    /** Opens the edition as PdfActivity.open asks the main activity to, and waits for its data or its closing. */
    private PdfActivity open(String hash, int page) {
        PdfActivity.open(hash, page);
        // getNextStartedActivity takes the next queued intent, so each open consumes the start
        // request it has just caused.
        PdfActivity reader = Robolectric.buildActivity(PdfActivity.class,
                shadowOf(Utility.mainActivity).getNextStartedActivity()).setup().get();
        // A reader that finishes during start-up is returned as well, so the closing cases can
        // assert isFinishing instead of timing out.
        TestSupport.waitFor(() -> reader.isFinishing() || TestSupport.find(reader.pdfManager, PdfCarousel.class) != null);
        return reader;
    }

    /** Waits for every page of the edition, by the progress bar. */
    private static void downloaded(PdfActivity reader) {
        ProgressBar bar = TestSupport.find(TestSupport.find(reader.pdfManager, DoubleProgress.class), ProgressBar.class);
        // Progress 100 is taken to mean that every page is done;
        // aPageThatFailsStillCompletesTheProgress checks that a failed page still counts toward
        // it.
        TestSupport.waitFor(() -> bar.getProgress() == 100);
    }

    /** The reader's overlay i of page 0 once its page has arrived, laid out. */
    private static View overlay(PdfActivity reader, int i) {
        ViewGroup page = (ViewGroup) reader.pdfManager.pdfReader.getChildAt(0);
        // Overlay i sits at child i + 1, after child 0. The wait also needs a non-zero width so
        // that the centre tap lands on it.
        TestSupport.waitFor(() -> page.getChildCount() > i + 1 && page.getChildAt(i + 1).getWidth() > 0);
        return page.getChildAt(i + 1);
    }

    /** A tap on the reader at the centre of the view. */
    private static void tap(PdfActivity reader, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Centre in screen coordinates: a view at (100, 40) that is 30 by 20 gives (115, 50).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap. Both go to the page reader rather
        // than to the overlay, so the tap goes through the reader's own touch handling.
        reader.pdfManager.pdfReader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.pdfManager.pdfReader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor(() -> true);
    }

    /**
     * The strip's first child holds the thumbnails, and the child at index page is clicked.
     */
    private static void thumb(PdfActivity reader, int page) {
        TwoWayView strip = TestSupport.find(reader.pdfManager, TwoWayView.class);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(page).performClick();
    }

    private static String alert() {
        // The latest dialog must be a SweetAlertDialog, or the cast throws.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText();
    }

    @Test
    public void editionOpensAtThePageWithAllPagesDownloaded() {
        PdfActivity reader = open("ed-001", 1);
        downloaded(reader);
        // ed-001 is expected to have three pages, numbered from 1 in the file names, while reader
        // indexes start at 0.
        for (int i = 1; i <= 3; i++)
            assertTrue(DownloadManager.getInstance().fileIsDownloaded(FILES + "ed-001/page-" + i + ".pdf"));
        assertEquals(1, reader.pdfManager.pdfReader.getCurrentIndex());
        // The page view may appear after the index is set, so the test waits for it.
        TestSupport.waitFor(() -> TestSupport.find(reader.pdfManager.pdfReader, MuPDFPageView.class) != null);
    }

    @Test
    public void carouselMovesTheReader() {
        PdfActivity reader = open("ed-001", 0);
        thumb(reader, 2);
        assertEquals(2, reader.pdfManager.pdfReader.getCurrentIndex());
    }

    @Test
    public void webOverlayOpensWebViewActivity() {
        PdfActivity reader = open("ed-001", 0);
        // Overlay 0 on page 0 is a web link, so the tap starts WebViewActivity with the story url
        // as its url extra.
        tap(reader, overlay(reader, 0));
        Intent web = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(TestSupport.HOST + "/web/story.html", web.getStringExtra("url"));
    }

    @Test
    public void jumpPageOverlayMovesTheReader() {
        PdfActivity reader = open("ed-001", 0);
        tap(reader, overlay(reader, 1));
        // Overlay 1 jumps to page index 2 and leaves the reader open.
        assertEquals(2, reader.pdfManager.pdfReader.getCurrentIndex());
        assertFalse(reader.isFinishing());
    }

    @Test
    public void articleOverlayOpensThePopupAndBackClosesIt() {
        PdfActivity reader = open("ed-001", 0);
        tap(reader, overlay(reader, 2));
        PopupContentView popup = TestSupport.find(reader.pdfManager, PopupContentView.class);
        String url = shadowOf(TestSupport.find(popup, WebView.class)).getLastLoadedUrl();
        // Both orders of the edition and article query parameters are accepted.
        assertTrue(url, url.matches("file:.*/article/index.html\\?(edition=ed-001&article=art-1|article=art-1&edition=ed-001)"));
        // Back first closes the popup and does not close the reader.
        reader.onBackPressed();
        assertNull(TestSupport.find(reader.pdfManager, PopupContentView.class));
        assertFalse(reader.isFinishing());
    }

    @Test
    public void reopeningStartsAtTheSavedPage() {
        PdfActivity reader = open("ed-001", 0);
        thumb(reader, 2);
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        // Page -1 asks for the saved page, which is page 2, chosen with the carousel before
        // closing.
        assertEquals(2, open("ed-001", -1).pdfManager.pdfReader.getCurrentIndex());
    }

    /** manageEditions.purgeEditions at the main screen's start. */
    @Test
    public void mainScreenStartForgetsSavedPagesAndKeepsEditionsForOffline() throws Exception {
        PdfActivity reader = open("ed-001", 0);
        thumb(reader, 2);
        downloaded(reader);
        reader.onBackPressed();
        // The restart runs the main screen's start, which forgets saved pages. Reopening with -1
        // therefore starts at 0, while the downloaded pages still open offline.
        setUp();
        NetworkChangeReceiver.isOnline = false;
        reader = open("ed-001", -1);
        assertFalse(reader.isFinishing());
        assertEquals(0, reader.pdfManager.pdfReader.getCurrentIndex());
        downloaded(reader);
    }

    @Test
    public void offlineWithTheEditionNotDownloadedClosesWithTheOfflineAlert() {
        NetworkChangeReceiver.isOnline = false;
        // Offline with the edition's pages not on disk, the reader closes at once and shows the
        // offline alert.
        assertTrue(open("ed-001", 0).isFinishing());
        assertEquals("You are offline. Please check your connection.", alert());
    }

    @Test
    public void unknownEditionClosesTheReader() {
        assertTrue(open("ed-nope", 0).isFinishing());
    }

    @Test
    public void unreadableEditionPromptsToBuy() {
        open("ed-002", 0);
        assertEquals("Do you want to buy this edition?", alert());
    }

    @Test
    public void overlayWithoutActionShowsNothingAndTapsToNothing() {
        // An article overlay built directly with a null second argument does nothing on click and
        // has no background.
        PageOverlay overlay = PageOverlay.getCanvas(Utility.context, null,
                (HashMap) TestSupport.map("id", "a9", "x", 10, "y", 10, "width", 30, "height", 20, "type", "article"));
        overlay.onClick();
        assertNull(overlay.getBackground());
    }

    @Test
    public void theOldReaderDestroyedAfterTheNextOneOpensLeavesItTracked() {
        // The first reader is set up but not destroyed before the second opens. Destroying it
        // afterwards must leave PdfActivity.pdfActivity on the new reader.
        PdfActivity.open("ed-001", 0);
        ActivityController<PdfActivity> old = Robolectric.buildActivity(PdfActivity.class,
                shadowOf(Utility.mainActivity).getNextStartedActivity()).setup();
        PdfActivity reader = open("ed-002", 0);
        assertTrue(old.get().isFinishing());
        old.destroy();
        assertSame(reader, PdfActivity.pdfActivity);
    }

    @Test
    public void editionDataArrivingAfterTheReaderClosesIsDropped() {
        PdfActivity reader = open("ed-001", 0);
        PdfManager manager = reader.pdfManager;
        reader.finish();
        // Issue data handed to the manager of a finished reader must not throw; the test passes if
        // nothing fails.
        manager.apiCallBack("", "issue", new HashMap());
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void aPageThatFailsStillCompletesTheProgress() {
        PdfActivity reader = open("ed-001", 0);
        downloaded(reader);
        ProgressBar bar = TestSupport.find(TestSupport.find(reader.pdfManager, DoubleProgress.class), ProgressBar.class);
        // page-1 is already on disk, so the bar reads 50 right after the call. The failure of
        // page-9 must still bring the bar to 100.
        new PdfDownloader(reader.pdfManager).downloadPages(new ArrayList<>(Arrays.asList(FILES + "ed-001/page-1.pdf", FILES + "ed-001/page-9.pdf")));
        assertEquals(50, bar.getProgress());
        TestSupport.waitFor(() -> bar.getProgress() == 100);
    }
}
