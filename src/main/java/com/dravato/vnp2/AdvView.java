/*
 * Shows an ad inside a WebView, keeping a gray background and a spinner until the page has loaded.
 * The constructor builds the WebView hidden, configures it and calls loadUrl; the page client
 * reveals the WebView half a second after the ad page finishes, and an error brings the spinner
 * back. Links away from the ad URL open in WebViewActivity instead. A ConnectionResumed message
 * calls loadUrl again, which retries an ad that could not load while offline. For type dfp no
 * WebView is created, so setSize, loadUrl and showloader do nothing.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

import manage.ApiUtils;
import manage.Utility;
import manage.gui.UIView;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;
import manage.network.NetworkChangeReceiver;

public class AdvView extends UIView implements MessageReceiver {

    WebView adv;
    String advUrl;
    /**
     * True from the moment loadUrl issues a request until the page finishes or fails; it stops
     * overlapping reloads.
     */
    boolean loading;
    ProgressBar pbar;

    public AdvView(Context context, Map data) {
        super(context);

        this.setBackgroundColor(Color.WHITE);

        this.setId(Utility.getNextViewId());
        // Registered before the type check, so dfp views listen too; removeFromSuperView
        // unregisters.
        MessageHandlerManager.sharedManager().listenToMessage("ConnectionResumed", this);

        String type = ApiUtils.getString(data.get("type"));
        ApiUtils.getDouble(data.get("height"));

        if (type.equalsIgnoreCase("dfp")) {
            ApiUtils.getDouble(data.get("width")).intValue();
            ApiUtils.getString(((Map)data.get("data")).get("source"));

        } else {
            String url = ApiUtils.getString(((Map)data.get("data")).get("url"));

            adv = new WebView(this.getContext());
            adv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            this.addView(adv);
            adv.setBackgroundColor(Color.WHITE);
            // The WebView stays hidden, behind a gray background, until a load completes.
            adv.setVisibility(GONE);

            setBackgroundColor(Color.GRAY);

            this.advUrl = url;

            this.pbar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmallInverse);

            adv.setScrollbarFadingEnabled(true);
            adv.setVerticalScrollBarEnabled(false);

            adv.getSettings().setJavaScriptEnabled(true);

            adv.getSettings().setLoadsImagesAutomatically(true);
            adv.getSettings().setAllowFileAccess(true);
            adv.getSettings().setSaveFormData(false);
            adv.getSettings().setAppCacheEnabled(true);
            adv.getSettings().setDomStorageEnabled(true);

            // The cache path is set only when a context and cache directory are available.
            if (this.getContext() != null && this.getContext().getCacheDir() != null) {
                String appCachePath = this.getContext().getCacheDir().getAbsolutePath();

                if (appCachePath != null) {
                    adv.getSettings().setAppCachePath(appCachePath);
                }
            }
            adv.getSettings().setAllowFileAccess(true);
            adv.getSettings().setAppCacheEnabled(true);
            // LOAD_NO_CACHE fetches from the network rather than the cache, so each load gets a
            // fresh ad.
            adv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            adv.setWebViewClient(new WebViewClient() {

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Utility.Log("Adv url " + url + " - " + advUrl);

                    // Links leading away from the ad open in a separate activity
                    if (url != null && !url.equalsIgnoreCase(advUrl)) {
                        Intent intent = new Intent(view.getContext(), WebViewActivity.class);

                        intent.putExtra("url", url);
                        view.getContext().startActivity(intent);

                        return true;

                    } else {

                        return false;
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    Utility.Log("Adv start " + url);
                }

                public void onPageFinished(WebView view, final String url) {
                    // loadUrl loads about:blank to clear old content, and its finish must not
                    // reveal the view before the ad has loaded.
                    if (!url.equalsIgnoreCase("about:blank")) {

                        // The 500 ms delay gives the page time to render before the spinner is
                        // swapped for it.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adv.setVisibility(VISIBLE);
                                pbar.setVisibility(GONE);
                                setBackgroundColor(Color.WHITE);
                                loading = false;
                            }
                        }, 500);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Utility.Log("ADV VIEW ERROR!!!");
                    // Clearing the flag lets the next loadUrl, for example after
                    // ConnectionResumed, try again.
                    loading = false;
                    showloader();
                }
            });

            // The spinner spans the width and is centered vertically.
            RelativeLayout.LayoutParams p_bar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p_bar.addRule(RelativeLayout.CENTER_VERTICAL);
            this.pbar.setLayoutParams(p_bar);
            this.addView(this.pbar);
            this.pbar.setVisibility(VISIBLE);

            this.loadUrl();
        }
    }

    /**
     * Replaces the full-size params with a fixed size centered in this view.
     */
    public void setSize(int width, int height) {
        if (adv != null) {
            RelativeLayout.LayoutParams web_size = new RelativeLayout.LayoutParams(width, height);
            web_size.addRule(RelativeLayout.CENTER_IN_PARENT);

            adv.setLayoutParams(web_size);
        }
    }

    /**
     * Skipped while a load is already running. Offline, no request is made but the spinner is
     * still shown, and it stays until a later call succeeds.
     */
    public void loadUrl() {
        if (adv != null && !loading) {
            if (NetworkChangeReceiver.isOnline) {
                adv.stopLoading();
                adv.destroyDrawingCache();

                // Below API 18 clearView empties the page; newer versions load about:blank for the
                // same effect.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    adv.clearView();
                } else {
                    adv.loadUrl("about:blank");
                }
                adv.loadUrl(advUrl);

                loading = true;
            }

            showloader();
        }
    }

    /**
     * Returns the view to its loading look: WebView hidden, spinner shown, gray background.
     */
    private void showloader() {
        if (adv != null) {
            adv.setVisibility(GONE);
            pbar.setVisibility(VISIBLE);
            setBackgroundColor(Color.GRAY);
        }
    }

    public void removeFromSuperView() {
        MessageHandlerManager.sharedManager().removeListener(this);
        super.removeFromSuperView();
    }

    public void messageReceived(Object sender, String messageName, Object param) {

        if (messageName.equals("ConnectionResumed")) {
            loadUrl();
        } else if (messageName.equals("ConnectionPaused")) {
            // nothing to do when the connection drops
        }
    }
}
