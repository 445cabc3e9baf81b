package com.dravato.vnp2.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import manage.Utility;
import manage.gui.UIView;

/**
 * The tab bar: a column of IconViews, 65 wide, inside a scroll view, with a changeTabListener told
 * of each tap. tabs holds the icons in the order they were added, and selectedIndex marks the
 * highlighted one; refreshTab moves the highlight. On tablets the column hides itself 3.5 seconds
 * after being shown and leaves a slider image, and tapping the slider shows the column again. On
 * phones the slider is never added, the column stays, and a 10-wide strip lines the right edge.
 */
public class MenuTab extends UIView implements IconView.iconViewListener{

    /**
     * Tablets start with true; on phones it starts false.
     */
    private boolean menuVisible;
    /**
     * Delayed hides are posted on the thread that built the view.
     */
    private Handler timer = new Handler();
    public changeTabListener tabListener;
    private UIView tabsView;
    private ImageView slider;
    private UIView addTabs;
    /**
     * Index into tabs of the highlighted icon. It starts at 0 to match addTab selecting index 0.
     */
    public int selectedIndex = 0;
    /**
     * refreshTab indexes this list by position, so tab indexes must match the order of addTab
     * calls.
     */
    private ArrayList<IconView> tabs = new ArrayList<IconView>();


    public MenuTab(Context context,changeTabListener listener) {
        super(context);
        setEnabled(true);
        setFocusable(true);
        if(Utility.isTablet(getContext())){
            LayoutParams tmp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tmp.addRule(CENTER_VERTICAL);
            setLayoutParams(tmp);
        }else{
            LayoutParams tmp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tmp.addRule(ALIGN_PARENT_TOP);
            setLayoutParams(tmp);
        }

        tabsView = new UIView(getContext());
        tabsView.setBackgroundColor(Color.TRANSPARENT);
        // Only tablets get the rounded, translucent dark backing.
        if(Utility.isTablet(getContext()))
            tabsView.setCornerBackgroundRadius(Color.argb(76,0,0,0), Utility.convertPxToDpi(4f));
        LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        if(Utility.isTablet(getContext())){
            p.addRule(CENTER_VERTICAL);
            p.setMargins((int)Utility.convertPxToDpi(5),(int)Utility.convertPxToDpi(15),0,(int)Utility.convertPxToDpi(15));
        }else{
            p.addRule(ALIGN_PARENT_TOP);
            p.setMargins(0,(int)Utility.convertPxToDpi(4),0,(int)Utility.convertPxToDpi(4));
        }
        tabsView.setLayoutParams(p);
        tabsView.setEnabled(true);
        tabsView.setFocusable(true);
        addView(tabsView);

        addTabs = new UIView(getContext());
        addTabs.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));


        // The column scrolls when the tabs outgrow it; its 65 width is the distance Container
        // slides the content on phones.
        ScrollView v = new ScrollView(getContext());
        v.setLayoutParams(new LayoutParams((int) Utility.convertPxToDpi(65), ViewGroup.LayoutParams.WRAP_CONTENT));
        tabsView.addView(v);
        v.addView(addTabs);

        tabListener = listener;

        slider = new ImageView(getContext());
        slider.setEnabled(true);
        slider.setClickable(true);
        slider.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        // On phones the slider is never added to the view tree.
        if(Utility.isTablet(getContext()))
            addView(slider);


        p = new LayoutParams((int) Utility.convertPxToDpi(29),(int)Utility.convertPxToDpi(45));
        if(Utility.isTablet(getContext())){
            p.addRule(CENTER_VERTICAL);
        }else{
            p.addRule(ALIGN_PARENT_TOP);
        }
        slider.setEnabled(true);
        slider.setClickable(true);
        slider.setLayoutParams(p);

        // Tablets start with the column showing and begin the hide countdown at once.
        if(Utility.isTablet(getContext())){
            menuVisible = true;
            startHideMenuTimer();
        }else{
            slider.setVisibility(GONE);
            RelativeLayout line = new RelativeLayout(getContext());
            line.setBackgroundColor(Color.parseColor("#CC00CC"));
            LayoutParams line_params = new LayoutParams((int) Utility.convertPxToDpi(10),ViewGroup.LayoutParams.MATCH_PARENT);
            line_params.addRule(ALIGN_PARENT_RIGHT);
            line.setLayoutParams(line_params);
            addView(line);
        }
    }

    public void showMenu(){
        // Shows the column only if it is hidden, and restarts the hide countdown.
        if(!menuVisible){
            menuVisible = true;
            slider.setVisibility(GONE);
            tabsView.setVisibility(VISIBLE);
            startHideMenuTimer();
        }
    }

    public void hideMenu(){
        if(menuVisible){
            Utility.Log("Hide menu??");
            menuVisible = false;
            slider.setVisibility(VISIBLE);
            tabsView.setVisibility(GONE);
        }
    }

    public void startHideMenuTimer(){
        // Pending hides are cancelled first, so only the latest countdown fires: showing at 0 s
        // and again at 2 s hides at 5.5 s.
        timer.removeCallbacksAndMessages(null);
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMenu();
            }
        },3500);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child handled stop here instead of reaching views below the menu.
        return true;
    }

    /**
     * id must be a valid index into tabs; this also fails if no tab has been added yet, because
     * selectedIndex 0 is read first.
     */
    public void refreshTab(int id){
        tabs.get(selectedIndex).deselect();
        tabs.get(id).select();
        selectedIndex = id;
    }


    @Override
    public void doubleClickIcon(int index) {

    }

    @Override
    public void singleClickIcon(int index) {
        // The highlight moves before the listener runs; when Container's pager later reports the
        // page, refreshTab runs again with the same index.
        refreshTab(index);
        tabListener.tabChanged(index);
    }

    public void addTab(String name, Bitmap bitmap, int index){
        //Add Tab
        IconView tab = new IconView(getContext(),index,bitmap,name,this);
        addTabs.addView(tab);
        tabs.add(tab);
        //if index 0 put in color selected
        if(index == 0)
            tab.select();
    }

    /**
     * Container implements this to scroll to the chosen page.
     */
    public interface changeTabListener{
        public void tabChanged(int index);
    }
}
