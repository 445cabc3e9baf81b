/*
 * A full-screen activity that shows one URL from its intent in a WebAppView, with a close button
 * that finishes it, and reports orientation changes through the message bus. The static
 * orientation field holds the last orientation seen by any instance and is compared on each
 * configuration change.
 */
package com.dravato.vnp2;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import manage.Resources;
import manage.Utility;
import manage.message.MessageHandlerManager;

public class WebViewActivity extends Activity {

    public static int orientation;
    WebAppView webAppView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Drawing into the display cutout area is only available from Android P.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        orientation = getResources().getConfiguration().orientation;

        String url = getIntent().getStringExtra("url");
        Boolean nativeApp = getIntent().getBooleanExtra("nativeApp", false);

        webAppView = new WebAppView(this);
        webAppView.setId(Utility.getNextViewId());
        webAppView.webViewActivity = this;

        setContentView(webAppView);

        // The menu button built by WebAppView is hidden, and a close image that finishes this
        // activity is added on the left of the bar instead.
        webAppView.buttonCircleImage.setVisibility(View.GONE);
        webAppView.getNavigationBar().addImageButton(RelativeLayout.ALIGN_PARENT_LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, Resources.shared.getImage("topbar.close"));


        webAppView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // Both branches load the same URL with loadWeb; nativeApp only changes the log line.
        if(nativeApp == true) {
            Utility.Log("LOADING NATIVE APP");
            webAppView.loadWeb(url);
        } else {
            Utility.Log("NOT LOADING NATIVE APP");
            webAppView.loadWeb(url);
        }

        webAppView.showTopBar(true);
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration config)
    {
        super.onConfigurationChanged(config);

        // Comparing with the stored value means each switch is reported once, and any other
        // configuration change that keeps the same orientation also stops here.
        if (config.orientation == orientation) {
            // If rotated 180 degrees
            return;
        }
        // Any other value, such as undefined, sends nothing and leaves the stored orientation as
        // it was.
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Utility.Log("Orientation Landscape Refresh");

            orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            // The new orientation is stored before sending, so handlers that read
            // WebViewActivity.orientation already see it.
            MessageHandlerManager.sharedManager().sendMessage("orientationChange", orientation, this);
        } else if (config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
            MessageHandlerManager.sharedManager().sendMessage("orientationChange", orientation, this);
        }
    }
}
