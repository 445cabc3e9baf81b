/*
 * Builds a dimmed full-screen overlay holding a Web view that loads the url from the supplied map.
 * A round close button is pinned to the web view's top-right corner. Tapping the button or
 * following an http link inside the web view removes the overlay through AppViewActivity.shared; a
 * link also opens in WebViewActivity.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Map;

import manage.ApiUtils;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIView;

public class OverlayView extends UIView {

    Web web;
    Map overlayData;

    public OverlayView(Context c, Map overlayData) {
        super(c);

        this.overlayData = overlayData;

        this.setBackgroundColor(Color.BLACK);
        // An alpha of 40 out of 255 keeps the black background mostly transparent, so the content
        // behind is only dimmed.
        this.getBackground().setAlpha(40);
        this.setLayoutParams(RelativeHelper.fill());



        this.web = new Web(c);
        this.addView(this.web);
        // The web view takes 90 percent of the screen width and 70 percent of the screen height,
        // and is then centred.
        this.web.setLayoutParams(new RelativeLayout.LayoutParams(Utility.getScreenPercentWidth(0.9f), Utility.getScreenPercentHeight(0.7f)));
        RelativeHelper.center(web);
        web.loadWebApp(ApiUtils.getString(overlayData.get("url")));

        // add button close overlay

        Double icon_size = Utility.isTablet(this.getContext()) ? 45.0 : 35.0;
        button_close = new ButtonCircleImage(this.getContext(), "topbar.close",  icon_size);

        this.addView(button_close);
        RelativeHelper.alignMarginTop(button_close, web);
        RelativeHelper.alignMarginRight(button_close, web);
        // Negative margins of half the icon size make the button straddle the web view's corner.
        // On a tablet, 45/2 = 22.5 becomes -22 after the int cast; on a phone, 35/2 = 17.5 becomes
        // -17.
        RelativeHelper.marginTop(button_close, (int)-(icon_size/ 2));
        RelativeHelper.marginRight(button_close, (int)-(icon_size / 2));

        // Closing assumes AppViewActivity.shared is set.
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppViewActivity.shared.removeOverlayView();
            }
        });

        // listen open in other app URL

        this.web.overrideUrlDelegate = new Web.overrideUrl() {
            @Override
            public boolean override(String url) {

                // Returning true tells Web the URL was handled here. Anything not starting with
                // http, including null, returns false and is left to the web view.
                if (url != null && url.startsWith("http")) {

                    // open WebViewActivity
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    getContext().startActivity(intent);

                    // remove this overlay
                    AppViewActivity.shared.removeOverlayView();

                    return true;
                }

                return false;
            }
        };

    }

    private ButtonCircleImage button_close;
}
