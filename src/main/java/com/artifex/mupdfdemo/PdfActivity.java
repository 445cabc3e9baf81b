/*
 * Full-screen reader activity that shows one edition through a PdfManager, which is its whole
 * content view. The static pdfActivity points at the live reader, so open can either move it to
 * another page or finish it and start a new one for a different edition. A one-shot static page
 * request, set by setNewPage and consumed by getNewPage, lets callers choose the page shown by
 * onCreate or onRestart. A link purchase started from doPayments sets forceOpen so that onRestart
 * reopens the edition. release, reached from finish, onDestroy and back, drops the manager and the
 * static reference.
 */
package com.artifex.mupdfdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravato.vnp2.AppViewActivity;
import com.dravato.vnp2.Configuration;
import com.dravato.vnp2.Payment;
import com.dravato.vnp2.PdfManager;
import com.dravato.vnp2.PopupContentView;
import com.dravato.vnp2.Theme;

import java.util.HashMap;

import manage.ApiUtils;
import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.DownloadManager;
import manage.message.MessageHandlerManager;
import manage.network.NetworkChangeReceiver;

@SuppressLint("WrongConstant")
public class PdfActivity extends Activity {

    private static final int START_BILLING_ACTIVITY = 100;
    private static final int START_OUTLINE_ACTIVITY = 101;
    /**
     * Pending page request, where -1 means none. getNewPage reads it and resets it, so each
     * request is used only once.
     */
    private static int NEW_PAGE = -1;
    public static PdfActivity pdfActivity;
    public PdfManager pdfManager;
    public boolean forceOpen = false;
    private int topOffset = 0;

    /**
     * For example, after setNewPage(5) the first call returns 5 and the next returns -1.
     */
    public static int getNewPage() {
        int newPage = NEW_PAGE;
        NEW_PAGE = -1;
        return newPage;
    }

    /**
     * Constructing a reader discards any pending page request, so only setNewPage calls made after
     * construction reach onCreate or onRestart.
     */
    public PdfActivity() {
        Log.d("DRAWER", "CREATE NEW PDF ACTIVITY");
        clearPage();

    }

    public String test() {
        return "test";
    }

    public static void clearPage() {
        NEW_PAGE = -1;
    }

    public static void setNewPage(int page) {
        NEW_PAGE = page;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfActivity = PdfActivity.this;
        Utility.Log("on Create " + getIntent().getStringExtra("url"));
        // Window features must be requested before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // The manager keeps a back reference to this activity, and it becomes the content view
        // below only when the edition can be opened.
        pdfManager = new PdfManager(this);
        pdfManager.pdfActivity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            DisplayCutout cutout = getWindowManager().getDefaultDisplay().getCutout();// if cutout exists
            if (cutout != null && cutout.getBoundingRects().size() > 0) {
                // The manager's top offset is set only on a device with at least one cutout
                // rectangle; otherwise it keeps its value.
                pdfManager.topOffset = cutout.getSafeInsetTop();
            }
        }
        // Page choice: a pending setNewPage request wins, then the intent's page extra, and
        // otherwise -1.
        int page = getNewPage();
        if (page == -1) {
            page = getIntent().getIntExtra("page", -1);
        }
        // The url extra holds the edition hash. It becomes the issue parameter of the URL used
        // both for the download check and for opening.
        String hash = getIntent().getStringExtra("url");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("issue", hash);
        pdfManager.hash = hash;
        // The reader opens when the file is already downloaded or the network is up. Otherwise the
        // activity finishes and the offline notice is shown over AppViewActivity.shared.
        if (DownloadManager.getInstance().fileIsDownloaded(Configuration.shared.url("issue", params)) || NetworkChangeReceiver.isOnline) {
            setContentView(pdfManager);
            pdfManager.setFitsSystemWindows(false);
            pdfManager.setPadding(0, 0, 0, 0);
            pdfManager.startWithUrl(Configuration.shared.url("issue", params), page);
        } else {
            finish();
            Theme.offline(AppViewActivity.shared);
        }

    }

    public void setCurrentPageForNextOpening() {
        // Stores the current index as text under a key for each edition. For example, hash abc at
        // index 3 gives key openingPage-abc with value 3, and getCurrentPageForNextOpening reads
        // the same key back through ApiUtils.getInt. Both methods need pdfManager to be set, and
        // release clears it.
        Versioning.getIstance().setValue("openingPage-" + pdfManager.hash, pdfManager.pdfReader.getCurrentIndex() + "");
    }

    public Integer getCurrentPageForNextOpening() {
        return ApiUtils.getInt(Versioning.getIstance().getValue("openingPage-" + pdfManager.hash));
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("DRAWER", "on Configuration changed");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A page requested while this reader was in the background is applied when the reader
        // comes back, if its reader view exists.
        int p = getNewPage();
        if (pdfManager.pdfReader != null && p != -1) {
            pdfManager.pdfReader.setDisplayedViewIndex(p);
        }
        Log.d("DRAWER", "on Restart.. " + p);
        // Back from a purchase through a link: the edition is opened again with its new data.
        if (forceOpen) {
            forceOpen = false;
            // With shouldForce true, open releases and finishes this instance and starts a new one
            // on the current page.
            open(pdfManager.hash, pdfManager.pdfReader.getCurrentIndex(), true);
        }
    }

    @Override
    protected void onResume() {
        Log.d("DRAWER", "on Resume..");
        super.onResume();


    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


    }

    public void doPayments(final String edition) {
        Utility.Log("EDITION " + edition);
        // Nothing happens when the edition can already be read.
        if (!pdfManager.canRead()) {
            String question = Configuration.shared.i18n("reader.buy_question");

            // The question text depends on whether credits can pay for the edition.
            if (pdfManager.canUseCredit()) {
                question = Configuration.shared.i18n("reader.buy_with_credits");
            }

            Theme.question(this, Configuration.shared.i18n("reader.buy_message"), question, res -> {
                if (res) {
                    if (NetworkChangeReceiver.isOnline) {
                        if (!pdfManager.canUseCredit()) {
                            // Set before the purchase flow so the edition is opened again
                            // when the reader comes back (onRestart).
                            pdfActivity.forceOpen = true;
                            Payment.shared.purchaseEditionLink(PdfActivity.this, pdfManager.productToBuy(), edition, "");
                        } else {

                            Theme.showLoader(pdfActivity, null);
                            // Pays with credits. On success the user confirms, the reader closes
                            // and a ProductBuyed message carries the edition to listeners; on
                            // failure a general error is shown.
                            Payment.shared.credits(PdfActivity.this, edition, result -> {
                                Theme.hideLoader();
                                if (result) {
                                    Theme.alert(PdfActivity.this, Configuration.shared.i18n("reader.buy_with_credits_success"), "success", Configuration.shared.i18n("action.ok"), () -> {
                                        finish();
                                        MessageHandlerManager.sharedManager().sendMessage("ProductBuyed", edition, null);
                                    });
                                } else
                                    Theme.error(PdfActivity.this, Configuration.shared.i18n("purchase.error.general"));
                            });
                        }
                    } else
                        Theme.offline(PdfActivity.this);
                }
            });
        }
    }

    /**
     * Can run several times; pdfManager is null-checked and both references are cleared, so later
     * calls only dismiss the popup. The static reference is cleared only while it is this reader,
     * as an old reader can be destroyed after the next one is created.
     */
    public void release() {
        Utility.Log("RELEASE ME?");
        // The popup is dismissed before the manager is released.
        PopupContentView.dismiss();
        if (pdfManager != null)
            pdfManager.release();
        pdfManager = null;
        if (pdfActivity == this)
            pdfActivity = null;
    }

    @Override
    protected void onDestroy() {

        Log.d("DRAWER", "Reload?");
        release();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful billing result closes the reader.
        if (requestCode == START_BILLING_ACTIVITY && resultCode == RESULT_OK) {
            finish();
        }
        if (requestCode == 0) {
            // Request code 0 restarts the reader. The intent is read before finish, so the new
            // instance gets the same url and page extras.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    public static void open(String hash, Integer page) {
        open(hash, page, false);
    }

    public static void open(String hash, Integer page, Boolean shouldForce) {
        PopupContentView.dismiss();
        Utility.Log("Opening new edition " + hash);
        // A live reader is kept only when it shows the same edition, compared without regard to
        // case, and no reopen is forced.
        if (pdfActivity != null) {
            if (!pdfActivity.pdfManager.hash.equalsIgnoreCase(hash) || shouldForce) {
                // release() clears the static reference, so keep the instance to finish it
                Activity previous = pdfActivity;
                pdfActivity.release();
                previous.finish();
            }
        }
        // With no live reader, a new one is started from Utility.mainActivity with url and page
        // extras; otherwise the live reader jumps to the page.
        if (pdfActivity == null) {
            Intent intent = new Intent(Utility.mainActivity, PdfActivity.class);
            intent.putExtra("url", hash);
            intent.putExtra("page", page);
            Utility.mainActivity.startActivity(intent);
        } else {
            pdfActivity.pdfManager.pdfReader.setDisplayedViewIndex(page);
        }
    }

    @Override
    public void finish() {
        // Releasing here covers every finish path, including those from open, doPayments and
        // onActivityResult.
        release();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        Utility.Log("BACK PRESSED");
        // Back first closes an open popup; only when no popup is showing does it release the
        // reader and leave.
        if (PopupContentView.isShowing())
            PopupContentView.backForDismiss();
        else {
            Utility.Log("RELEASE..");
            release();
            super.onBackPressed();

        }
    }
}
