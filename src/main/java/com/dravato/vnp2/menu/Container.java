/*
 * Root view of the menu-and-content screen. It holds a content layer (a vertically paged scroll
 * view plus a shade) and a MenuTab of icons. A tap on a tab arrives through tabChanged and scrolls
 * the pager. The pager then calls scrollPagingChangePage, which updates currentPage, calls
 * didDisappear and didAppear on the old and new page, and highlights the tab, so page state
 * follows the scroll rather than the tap. Messages resize every page on orientation change and, on
 * phones only, slide the content layer aside to reveal the menu. loadAppTab puts a single
 * WebAppView, built by Configuration, into the content view.
 */
package com.dravato.vnp2.menu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravato.vnp2.Configuration;
import com.dravato.vnp2.WebAppView;

import java.util.ArrayList;
import java.util.HashMap;

import manage.ApiUtils;
import manage.Utility;
import manage.gui.ContentView;
import manage.gui.ScrollPagingInterface;
import manage.gui.UIView;
import manage.gui.VerticalScrollViewPaged;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;

public class Container extends UIView implements MessageReceiver, MenuTab.changeTabListener, ScrollPagingInterface {

    /**
     * Pages in scroll order: position i is page i and tab i, and page i is placed i screen-heights
     * down.
     */
    ArrayList<ContentView> views = new ArrayList<ContentView>();
    MenuTab menu;
    RelativeLayout contentLayer;
    RelativeLayout contentShadow;
    public VerticalScrollViewPaged contentScrollable;
    UIView content;
    /**
     * Index into views of the page on screen. It starts at 0 and changes only in
     * refreshCurrentPage.
     */
    int currentPage;
    /**
     * True while the content layer is slid aside; starts false.
     */
    boolean menuShow;
    ArrayList<HashMap> info;
    /**
     * At most one web app view is held at a time; loadAppTab replaces it.
     */
    WebAppView webAppView;

    public Container(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        //Register Message to all Messages listening orientation change
        MessageHandlerManager.sharedManager().listenToMessage("orientationChange",this);
        // Tablets don't subscribe to these messages, so on tablets the content never slides and
        // the shade never appears.
        if(!Utility.isTablet(getContext())){
            MessageHandlerManager.sharedManager().listenToMessage("showMenu",this);
            MessageHandlerManager.sharedManager().listenToMessage("hideMenu",this);
            MessageHandlerManager.sharedManager().listenToMessage("showFirstTab",this);
        }

        contentLayer = new RelativeLayout(getContext());
        contentLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentLayer);

        menu = new MenuTab(getContext(),this);

        contentScrollable = new VerticalScrollViewPaged(context);
        contentScrollable.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The scroll view reports page changes back through this class's ScrollPaging callbacks.
        contentScrollable.delegate = this;
        contentLayer.addView(contentScrollable);
        contentScrollable.setBackgroundColor(Color.WHITE);

        content = new UIView(getContext());
        contentScrollable.addView(content);

        contentShadow = new RelativeLayout(getContext());
        contentShadow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Shade drawn over the content while the menu is open; a tap on it closes the menu.
        contentShadow.setBackgroundColor(Color.parseColor("#50000000"));
        // Added after the scroll view, so the shade sits on top of it.
        contentLayer.addView(contentShadow);

        contentShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(false);
            }
        });
        contentShadow.setVisibility(GONE);

        // The menu is added last and so is drawn above the content layer.
        addView(menu);

        // On phones the content layer is raised above the menu, so it covers the menu until
        // showMenu slides it aside.
        if(!Utility.isTablet(getContext()))
            contentLayer.bringToFront();
    }

    //Load the configured start tab
    public void load(){
        loadAppTab(ApiUtils.getString(Configuration.shared.get("start_tab")));
    }

    public void loadAppTab(String id){
        // The previous view is removed first, so the content view never holds two web app views.
        if(webAppView != null){
            webAppView.removeFromSuperView();
            webAppView = null;
        }

        // The controller is added to content, the page inside the scroll view, not to any entry in
        // views.
        webAppView = Configuration.shared.getController(getContext(),id);
        content.addView(webAppView);
        webAppView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only the stored url changes, on every view whose id matches in any letter case; nothing here
     * reloads a view.
     */
    public void refreshTabs(String appId,String link){
        Utility.Log("Refreshing Tabs " + link + " - " + appId);
        for(ContentView view : views){
            if(view.id_view.equalsIgnoreCase(appId)){
                view.url = link;
            }
        }
    }

    /**
     * The tab highlight updates at once, and tabChanged returns early if the page is already
     * current.
     */
    public void changeTab(int tab){
        menu.refreshTab(tab);
        tabChanged(tab);
    }

    /**
     * An unknown id does nothing. If several views share the id, each match calls changeTab in
     * turn.
     */
    public void changeTabId(String id){
        int i = 0;
        for(ContentView view : views){
            if(view.id_view.equalsIgnoreCase(id)){
                changeTab(i);
            }
            i++;
        }
    }

    //---------------------
    //   MessageManager
    //---------------------

    @Override
    public void messageReceived(Object sender, String message, Object param) {
        if(message.equals("orientationChange")){

            //Change orientation

            contentScrollable.setLayoutParams(new RelativeLayout.LayoutParams(getDeviceWidth(),getDeviceHeight()));


            // Content height is one screen per page; for example, 3 pages on an 800-high screen
            // give 2400.
            content.setLayoutParams(new FrameLayout.LayoutParams(getDeviceWidth(),getDeviceHeight() * views.size()));
            contentScrollable.offsetTopAndBottom(getDeviceHeight() * contentScrollable.getCurrentPage());
            contentScrollable.disableEvents(false);
            // Queued on the view's message queue, so it runs after this handler returns and the
            // new layout params are set.
            contentScrollable.post(new Runnable() {
                @Override
                public void run() {
                    contentScrollable.forceRefreshPosition();
                }
            });

            int n = 0;

            for(ContentView view : views){
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(getDeviceWidth(),getDeviceHeight());
                // Page n starts n screen-heights down; for example, page 2 on an 800-high screen
                // gets a top margin of 1600.
                p.setMargins(0,getDeviceHeight() * n,0,0);
                view.setLayoutParams(p);
                // For this message, param must be an Integer, or the cast throws.
                view.changeOrientation((Integer)param);
                n++;
            }
        }else if(message.equals("showMenu")){
            showMenu(true);
        }else if(message.equals("hideMenu")){
            showMenu(false);
        }else if(message.equals("showFirstTab")){
            // Only the scroll is started here; currentPage and the highlight update when the pager
            // reports the new page.
            tabChanged(0);
        }
    }

    public void showMenu(boolean show){
        // A call that matches the current state does nothing, so animations are not restarted.
        if(menuShow != show){
            menuShow = show;
            if(show){
                AnimatorSet animSetXY = new AnimatorSet();
                // The layer slides right by the same 65 units as the menu's column width. The
                // shade appears at once, so a tap on the content closes the menu.
                animSetXY.playTogether(ObjectAnimator.ofFloat(contentLayer, "translationX",0, (int) Utility.convertPxToDpi(65)));
                animSetXY.setDuration(250).start();
                contentShadow.setVisibility(VISIBLE);

            }else{
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(ObjectAnimator.ofFloat(contentLayer, "translationX",(int) Utility.convertPxToDpi(65), 0));
                animSetXY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentShadow.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animSetXY.setDuration(250).start();
                // The shade is hidden right away, so taps reach the content while it slides back.
                contentShadow.setVisibility(GONE);
            }
        }
    }

    public void refreshCurrentPage(int page){
        // A page past the last view is ignored.
        if (page >= views.size())
            return;

        Utility.Log("Refresh Current Change Page? " + page);
        // The old page is notified before currentPage moves, and the new page after.
        views.get(currentPage).didDisappear();
        currentPage = page;
        views.get(currentPage).didAppear();
    }

    //---------------------
    //  Change tab listener
    //---------------------

    @Override
    public void tabChanged(int index) {
        // currentPage is not set here; it changes only when the pager reports the page through
        // scrollPagingChangePage.
        if (currentPage == index)
            return;

        //Change page
        Utility.Log("Change Page? " + index);
        contentScrollable.scrollToPage(index);

        // On phones the menu closes after a tab is chosen.
        if(!Utility.isTablet(getContext()))
            showMenu(false);
    }

    //---------------------
    // ScrollPaging delegate
    //---------------------

    @Override
    public void scrollPrePagingChangePage(int page) {

    }

    @Override
    public void scrollPagingChangePage(int page) {
        //Change page
        Utility.Log("Scroll Change Page? " + page);
        // Repeated reports of the current page are ignored, so didAppear is not sent twice.
        if (currentPage == page)
            return;

        refreshCurrentPage(page);
        // Keeps the tab highlight in step with swipes as well as taps.
        menu.refreshTab(page);
    }
}
