/*
 * Builds a full-screen container that stacks three children: a navigation bar, a red notification
 * label anchored below it, and a content view anchored below the label. The bar and the label both
 * start GONE. enableNavigationBar and disableNavigationBar toggle the bar, and showTopAlert and
 * hideTopAlert toggle the label. The same delegate is passed on to the bar, so back and close taps
 * reach it.
 */
package manage.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import manage.Utility;
import manage.components.JYViewController;
import manage.components.RelativeHelper;
import manage.components.Style;

public class UIViewBaseController extends UIView {

    public ScrollView scrollView;

    private JYViewController controller;

    public TextView notificationView;
    public UINavigationBar navigationBar;

    public UIView view;

    public UIViewBaseController(Context context, UINavigationBar.UINavigationBarActions delegate) {
        super(context);
        fitParent();

        scrollView = new ScrollView(getContext());

        view = new UIView(getContext());
        // The content view can take focus in touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        navigationBar = new UINavigationBar(getContext(), delegate);
        // Gives the bar a fresh id before other views are anchored to it.
        navigationBar.setId(Utility.getNextViewId());
        LayoutParams layoutParams = new LayoutParams(Utility.getScreenWidth(getContext()), UINavigationBar.NAVIGATION_BAR_HEIGHT);
        navigationBar.setLayoutParams(layoutParams);
        addView(navigationBar);

        notificationView = Style.label(getContext(), "", Color.WHITE, 15);
        notificationView.setBackgroundColor(Color.RED);
        notificationView.setId(Utility.getNextViewId());
        notificationView.setVisibility(View.GONE);
        notificationView.setPadding(Utility.convertPxToDpiInt(10), Utility.convertPxToDpiInt(10), Utility.convertPxToDpiInt(10), Utility.convertPxToDpiInt(10));
        notificationView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        addView(notificationView);
        RelativeHelper.below(notificationView, navigationBar);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the rest of the space beneath the notification label.
        p.addRule(RelativeLayout.BELOW, notificationView.getId());

        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view.setLayoutParams(p);

        addView(view);

        // Hidden until a caller invokes enableNavigationBar.
        navigationBar.setVisibility(GONE);
        notificationView.setVisibility(View.GONE);
    }

    /**
     * Shows the message in the red band above the content.
     */
    public void showTopAlert(String message) {
        notificationView.setText(message);
        notificationView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the text as well, so a stale message is not shown when the label is made visible
     * again.
     */
    public void hideTopAlert() {
        notificationView.setText("");
        notificationView.setVisibility(View.GONE);
    }

    public UIView getView() {
        return view;
    }

    public void enableNavigationBar() {
        Utility.Log("ENABLE NAVIGATION BAR..");
        navigationBar.setVisibility(View.VISIBLE);
    }

    public void disableNavigationBar() {
        Utility.Log("DISABLE NAVIGATION BAR..");
        navigationBar.setVisibility(View.GONE);
    }

    public UINavigationBar getNavigationBar() {
        return navigationBar;
    }

}
