/*
 * Drives edition purchases end to end under Robolectric. Each test resets process state with
 * TestSupport.start, launches the app and saves an API token. It then either walks the reader's
 * purchase dialogs or calls Payment.shared directly, and checks both what the UI shows and the
 * orders recorded by the local server on HOST. The helpers share state through fields: start fills
 * app and main, read fills reader so a test can drive the reader's lifecycle later, and
 * buyThroughPlay writes its callback result into heard[0]. alert waits on the main looper for a
 * title, so confirm only works after the step that raises that dialog.
 */
package com.dravato.vnp2;

import android.app.Dialog;
import android.content.Intent;

import com.artifex.mupdfdemo.PdfActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import manage.UserData;
import manage.Utility;
import manage.network.NetworkChangeReceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Buying editions: credits and links from the reader, Play billing (unpaid here), verify, pending list. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    MainActivity main;
    AppViewActivity app;
    /**
     * A one-element array lets lambdas, which can only capture effectively final locals, store the
     * purchase result. null means no answer yet. JUnit makes a new instance for each test, so it
     * starts null every time.
     */
    Boolean[] heard = {null};
    ActivityController<PdfActivity> reader;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    /** Starts the app, then logs in with the token. */
    private void start(String token) {
        app = TestSupport.startApp();
        // read() takes the reader's intent from this activity's shadow, so the reader is expected
        // to be started from the launcher activity that Utility.mainActivity holds.
        main = (MainActivity) Utility.mainActivity;
        // The token picks the user on the server. As these tests expect, tok-anna has credit and
        // tok-bruno has none.
        UserData.saveApiToken(token);
    }

    /** Opens the edition the way the app does and runs the reader until its data is shown. */
    private PdfActivity read(String edition) {
        // open only fires an intent, and Robolectric does not start it. The intent is taken from
        // main's shadow and built into a real activity, which setup() takes through create, start
        // and resume.
        PdfActivity.open(edition, 0);
        reader = Robolectric.buildActivity(PdfActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PdfActivity pdf = reader.get();
        // A PdfCarousel under pdfManager is the sign the test uses that the edition's data has
        // loaded. waitFor keeps running the main looper until it appears.
        TestSupport.waitFor(() -> TestSupport.find(pdf.pdfManager, PdfCarousel.class) != null);
        return pdf;
    }

    /** Waits for the alert showing the text of that key and returns it. */
    private static SweetAlertDialog alert(String key) {
        // Titles are matched against the translated text, so callers pass keys and the check holds
        // whatever the language.
        String text = Configuration.shared.i18n(key);
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked. An earlier alert with the same title no longer
            // matches once another dialog has been shown.
            return d instanceof SweetAlertDialog && d.isShowing() && text.equals(((SweetAlertDialog) d).getTitleText());
        });
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(String key) {
        alert(key).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    private void buyThroughPlay() {
        // The callback stores true or false in heard[0]. Tests wait for it to turn non-null before
        // asserting.
        Payment.shared.purchaseEditionId(app, r -> heard[0] = r, "edition_prod_2", "ed-002", "");
    }

    @Test
    public void creditPurchaseFromTheReaderReopensTheEditionReadable() {
        start("tok-anna");
        app.loadAppTab("news");
        read("ed-002");
        // Two confirmations are needed: the question to spend a credit, then the success alert.
        // Confirming the success alert sends the app to the home tab and reopens the edition.
        confirm("reader.buy_with_credits");
        confirm("reader.buy_with_credits_success");
        TestSupport.waitFor(() -> "home".equals(app.currentTab));
        Intent reopened = shadowOf(main).getNextStartedActivity();
        assertEquals("ed-002", reopened.getStringExtra("url"));
        // getIntExtra with a -1 default makes a missing page extra fail instead of reading as page
        // 0.
        assertEquals(0, reopened.getIntExtra("page", -1));
        // read issues a new open, and the reader built from it must now report the edition as
        // readable.
        assertTrue(read("ed-002").pdfManager.canRead());
    }

    @Test
    public void creditPurchaseWithNoCreditLeftShowsTheError() {
        start("tok-anna");
        PdfActivity pdf = read("ed-002");
        // the credit question is up when Bruno, who has none, logs in
        UserData.saveApiToken("tok-bruno");
        confirm("reader.buy_with_credits");
        // The general error is shown and the reader stays open, unlike the credit-success path.
        alert("purchase.error.general");
        assertFalse(pdf.isFinishing());
    }

    @Test
    public void linkPurchaseFromTheReaderOpensTheServersLinkAndReopens() throws Exception {
        start("tok-bruno");
        PdfActivity pdf = read("ed-002");
        confirm("reader.buy_question");
        Intent[] opened = new Intent[1];
        // Loops until main starts an activity, keeping that intent in the one-element array for
        // the asserts below.
        TestSupport.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(TestSupport.HOST + "/purchase/pl-1", opened[0].getStringExtra("url"));
        assertTrue(pdf.forceOpen);

        // the link's page is paid (its Buy button posts), then the reader comes back
        HttpURLConnection buy = (HttpURLConnection) new URL(opened[0].getStringExtra("url")).openConnection();
        buy.setRequestMethod("POST");
        // A 200 answer means the server accepted the POST that pays the order behind pl-1.
        assertEquals(200, buy.getResponseCode());
        // Takes the reader out of the foreground and back. On resume it is expected to finish, and
        // a fresh read then shows the paid edition.
        reader.pause().stop().restart().start().resume();
        assertTrue(pdf.isFinishing());
        assertTrue(read("ed-002").pdfManager.canRead());
    }

    @Test
    public void playPurchaseEndsUnpaidWithTheStoreAbsent() {
        start("tok-anna");
        buyThroughPlay();
        TestSupport.waitFor(() -> heard[0] != null);
        // With no Play store available the purchase answers false, yet the order below was still
        // created.
        assertFalse(heard[0]);
        alert("purchase.error.webservice");
        Map<String, String> order = TestSupport.server.orders().get("ord-1");
        assertEquals("ed-002", order.get("editionId"));
        // The order carries its edition id but no receipt, since nothing was paid.
        assertNull(order.get("receipt"));
    }

    @Test
    public void playPurchaseOfflineOrWhileOneIsUnderWayIsRefused() {
        start("tok-anna");
        // Offline, the purchase is refused before any order reaches the server, as the empty order
        // map shows.
        NetworkChangeReceiver.isOnline = false;
        buyThroughPlay();
        TestSupport.waitFor(() -> heard[0] != null);
        assertFalse(heard[0]);
        alert("connection.bar.offline.message");
        assertTrue(TestSupport.server.orders().isEmpty());

        NetworkChangeReceiver.isOnline = true;
        heard[0] = null;
        // The first purchase is left running and a second starts at once. The second must show
        // purchase.error.already and never call its callback, while the first still answers and
        // only one order exists.
        buyThroughPlay();
        Payment.shared.purchaseEditionId(app, r -> fail("second purchase answered"), "edition_prod_1", "ed-001", "");
        alert("purchase.error.already");
        TestSupport.waitFor(() -> heard[0] != null);
        assertEquals(1, TestSupport.server.orders().size());
    }

    @Test
    public void verifyAcceptsAnIssuedOrderAndRefusesAnUnknownOne() {
        start("tok-anna");
        buyThroughPlay();
        TestSupport.waitFor(() -> heard[0] != null);
        Boolean[] verified = {null, null};
        // ord-1 was issued by the purchase above; ord-9 never was. Both checks run at once, and
        // the wait covers both.
        Payment.shared.verify(app, "ord-1", "receipt-1", r -> verified[0] = r);
        Payment.shared.verify(app, "ord-9", "receipt-2", r -> verified[1] = r);
        TestSupport.waitFor(() -> verified[0] != null && verified[1] != null);
        assertTrue(verified[0]);
        assertFalse(verified[1]);
        // A verified order keeps its receipt on the server.
        assertEquals("receipt-1", TestSupport.server.orders().get("ord-1").get("receipt"));
    }

    @Test
    public void pendingPaymentsSurviveARestartUntilRemoved() throws Exception {
        Payment.addPendingPayment("GPA.1", "ord-1", "token-1");
        // the same purchase stored twice, as addPendingPayment allows
        Payment.addPendingPayment("GPA.1", "ord-1", "token-1");
        Payment.addPendingPayment("GPA.2", "ord-2", "token-2");
        TestSupport.start();
        // Restart: statics are dropped, then setup reads the saved pending list back.
        Payment.shared.setup(RuntimeEnvironment.getApplication());
        // Looking up lower-case gpa.1 finds the entry saved as GPA.1, so ids match regardless of
        // case.
        assertEquals("ord-1", Payment.getPendingPaymentById("gpa.1").get("orderId"));
        // This one call clears both stored copies of GPA.1, as the null after the next restart
        // shows.
        Payment.removePendingPayment("GPA.1");
        TestSupport.start();
        Payment.shared.setup(RuntimeEnvironment.getApplication());
        assertNull(Payment.getPendingPaymentById("GPA.1"));
        // The third argument given to addPendingPayment reads back under the key receipt.
        assertEquals("token-2", Payment.getPendingPaymentById("GPA.2").get("receipt"));
    }
}
