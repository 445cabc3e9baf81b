/*
 * A screen controller that hosts one Web view filling its area, a navigation bar with a round menu
 * or close button and a logo, and an optional advert strip. create builds the view tree once, from
 * the constructor. The load methods forward to the Web view, so they must not be called after
 * clear, which sets it to null. showCloseButton swaps the menu button for one that runs the
 * caller's action.
 */
package com.dravato.vnp2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Map;

import manage.ApiUtils;
import manage.Resources;
import manage.Utility;
import manage.components.RelativeHelper;
import manage.gui.UIViewBaseController;
import manage.message.MessageHandlerManager;
import manage.network.NetworkChangeReceiver;

public class WebAppView extends UIViewBaseController {

    private Web web;
    private AdvView advView;
    public ButtonCircleImage buttonCircleImage;
    public WebViewActivity webViewActivity;
    public PopupContentView popupContentView;
    public boolean topBarToShow = false;

    public WebAppView(Context context) {
        super(context, null);

        create();
    }



    public void create()
    {
        web = new Web(getContext());
        web.setId(Utility.getNextViewId());
        // The Web view holds this controller only through a weak reference, so it does not keep
        // the controller alive.
        web.webAppViewWeakReference = new WeakReference<WebAppView>(this);
        web.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        getView().addView(web);

        buttonCircleImage = new ButtonCircleImage(getContext(), "topbar.menu", 50.0);
        buttonCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is opened through the shared message bus rather than a direct call, so
                // whatever handles "showMenu" decides what happens.
                MessageHandlerManager.sharedManager().sendMessage("showMenu", null, null);
            }
        });
        // The theme must define color_button_png, or Theme.color throws here.
        buttonCircleImage.selected_color = Theme.color("color_button_png");
        buttonCircleImage.normal_color = Color.WHITE;
        buttonCircleImage.refresh();

        getNavigationBar().addView(buttonCircleImage);
        RelativeHelper.alignLeft(buttonCircleImage);
        RelativeHelper.marginLeft(buttonCircleImage, 10);
        RelativeHelper.centerVorizontal(buttonCircleImage);

        getNavigationBar().enableImage(Utility.getScreenPercentWidth(0.6f), Utility.convertPxToDpiInt(45));
        getNavigationBar().getImage().setImageDrawable(Resources.shared.getImage("logo"));

    }

    public void clear()
    {
        web.clear();
        web = null;
    }

    public void loadWebApp(String url, Map<String, String> args)
    {
        Utility.Log("LOAD WEB APP "+url);

        // The arguments are set before loading so they are already in place when the page starts.
        web.initArgs = args;
        web.loadWebApp(url);
    }

    public void loadLocalApp(String resource, Map<String, String> args)
    {
        web.initArgs = args;
        web.loadLocalApp(resource);
    }

    public void loadWeb(String url)
    {
        web.loadWeb(url);
    }


    public void showTopBar(Boolean show)
    {
        // The requested state is kept in topBarToShow for other code to read.
        topBarToShow = show;

        if(show)
            enableNavigationBar();
        else
            disableNavigationBar();
    }

    public void showCloseButton(final Runnable d)
    {
        // The bar is forced on even if showTopBar(false) was called earlier, and topBarToShow is
        // left unchanged.
        enableNavigationBar();


        // Any failure while removing the old button is ignored, so the close button is still
        // added.
        try {
            buttonCircleImage.removeFromSuperView();
        } catch (Exception e) {}


        buttonCircleImage = new ButtonCircleImage(getContext(), "topbar.close", 30.0);
        buttonCircleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.run();
            }
        });
        buttonCircleImage.selected_color = Theme.color("color_button_png");
        buttonCircleImage.normal_color = Color.WHITE;
        buttonCircleImage.refresh();

        getNavigationBar().addView(buttonCircleImage);
        RelativeHelper.alignLeft(buttonCircleImage);
        RelativeHelper.marginLeft(buttonCircleImage, 10);
        RelativeHelper.centerVorizontal(buttonCircleImage);

        getNavigationBar().enableImage(Utility.getScreenPercentWidth(0.6f), Utility.convertPxToDpiInt(45));
        getNavigationBar().getImage().setImageDrawable(Resources.shared.getImage("logo"));
    }




    public void showAdv(Map adv)
    {
        // When offline, no advert is added and the web view keeps its full size.
        if(NetworkChangeReceiver.isOnline) {
            advView = new AdvView(getContext(), adv);
            getView().addView(advView);

            // The advert's "height" entry must be numeric; its converted value is used as the
            // strip height and, for a bottom strip, as the web view's bottom margin.
            int height = Utility.convertPxToDpiInt(ApiUtils.getDouble(adv.get("height")).floatValue());
            advView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));

            // Only a "bottom" position, in any letter case, pins the strip to the bottom; a
            // missing or different value lays out the web view and strip with RelativeHelper.below
            // instead.
            if(adv.get("position") != null && ApiUtils.getString(adv.get("position")).equalsIgnoreCase("bottom")) {
                RelativeHelper.alignBottom(advView);
                RelativeHelper.marginBottom(web, height, true);
            } else {
                RelativeHelper.below(web, advView);
            }
        }
    }
}
