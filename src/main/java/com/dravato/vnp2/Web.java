package com.dravato.vnp2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import manage.Resources;
import manage.Utility;
import manage.message.MessageHandlerManager;

/**
 * Web view for remote web apps, downloaded local apps and plain pages. Pages can send named
 * messages through the "vnp" JavaScript object: vnp.sendMessage(name, jsonString).
 */
public class Web extends WebView {

    public Map<String, String> initArgs;
    /**
     * Asked about every link the page follows; returning true keeps the web view from loading it.
     */
    public Web.overrideUrl overrideUrlDelegate;
    public WeakReference<WebAppView> webAppViewWeakReference;

    /**
     * One mapper shared by all web views; it is only used to read JSON.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface overrideUrl {
        boolean override(String url);
    }

    public Web(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        // A link is not loaded when the delegate says it handled it.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlDelegate != null && overrideUrlDelegate.override(url);
            }
        });

        // Page JavaScript reaches the Bridge as window.vnp.
        addJavascriptInterface(new Bridge(), "vnp");
    }

    /**
     * Called from the page's JavaScript on a background thread; the message is sent on the main
     * thread. The json is decoded to a Map, List, String, Number or Boolean, or null when empty
     * or invalid.
     */
    class Bridge {
        @JavascriptInterface
        public void sendMessage(final String name, String json) {
            Object value = null;
            try {
                value = mapper.readValue(json, Object.class);
            } catch (Exception e) {
                // empty or invalid json: the message is sent with null
            }
            final Object param = value;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MessageHandlerManager.sharedManager().sendMessage(name, param, Web.this);
                }
            });
        }
    }

    public void loadWebApp(String url) {
        loadUrl(withArgs(url));
    }

    /**
     * Loads index.html of the downloaded app; nothing is loaded if the app is not downloaded.
     */
    public void loadLocalApp(String id) {
        File app = Resources.shared.getApp(id);
        if (app == null) {
            Utility.Log("LOCAL APP " + id + " NOT FOUND");
            return;
        }
        // File access is turned on only for local apps, before the file url is loaded.
        getSettings().setAllowFileAccess(true);
        loadUrl(withArgs("file://" + new File(app, "index.html").getAbsolutePath()));
    }

    /**
     * Loaded as given, without initArgs.
     */
    public void loadWeb(String url) {
        loadUrl(url);
    }

    /**
     * Appends initArgs as url-encoded query parameters, before any #fragment.
     */
    private String withArgs(String url) {
        if (initArgs == null || initArgs.isEmpty())
            return url;
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder query = new StringBuilder(url);
        for (Map.Entry<String, String> arg : initArgs.entrySet()) {
            // Uses & when the url already has a query: app?x=1#top with lang=it gives
            // app?x=1&lang=it#top.
            query.append(query.indexOf("?") >= 0 ? "&" : "?");
            query.append(Uri.encode(arg.getKey())).append("=").append(Uri.encode(arg.getValue()));
        }
        return query + fragment;
    }

    /**
     * Stops loading, detaches and destroys the web view; it cannot be used afterwards.
     */
    public void clear() {
        // Detached before destroy, so no parent keeps a destroyed view.
        stopLoading();
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
        destroy();
    }
}
