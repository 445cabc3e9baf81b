/*
 * Builds the paged-menu Container on a plain activity, with two ContentViews that record their
 * didAppear and didDisappear calls and one menu tab for each, then drives it by touch and by
 * messages. A tap on the second icon must page the content to 1, fire disappear before appear, and
 * recolour the icon labels with the tabbar colours set in setUp. showMenu and orientationChange
 * are sent through MessageHandlerManager, which TestSupport.start resets before each test.
 */
package com.dravato.vnp2.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravato.vnp2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import manage.Versioning;
import manage.gui.ContentView;
import manage.message.MessageHandlerManager;

import static org.junit.Assert.*;

/** The older paged menu: Container with its MenuTab of IconViews over vertically paged content. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Colours are hex without #, and they are checked below against the icon label colours.
        for (String[] kv : new String[][]{{"tabbar_font", "Rubik-Regular.ttf"}, {"tabbar_font_size", "12"},
                {"tabbar_selected_color", "FF6E00"}, {"tabbar_normal_color", "929292"}})
            Versioning.getIstance().setValue(kv[0], kv[1]);
    }

    @Test
    public void tappingAnIconPagesTheContentAndTheMenuSlidesOnMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Container container = new Container(activity);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            final int page = i;
            // The anonymous subclasses log the order of the visibility callbacks into shown.
            container.views.add(new ContentView(activity) {
                public void didAppear() { shown.add("appear " + page); }
                public void didDisappear() { shown.add("disappear " + page); }
            });
            // The last argument is the tab index, matching the order of views.
            container.menu.addTab("Tab " + i, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), i);
        }
        // Going through the first IconView's parent makes child i of icons the icon for tab i.
        ViewGroup icons = (ViewGroup) TestSupport.find(container.menu, IconView.class).getParent();

        // A bare ACTION_UP at 0,0 is enough to count as a tap.
        icons.getChildAt(1).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, container.contentScrollable.getCurrentPage());
        assertEquals(List.of("disappear 0", "appear 1"), shown);
        assertEquals(Color.parseColor("#FF6E00"), TestSupport.find(icons.getChildAt(1), TextView.class).getCurrentTextColor());
        assertEquals(Color.parseColor("#929292"), TestSupport.find(icons.getChildAt(0), TextView.class).getCurrentTextColor());

        MessageHandlerManager.sharedManager().sendMessage("showMenu", null, null);
        assertEquals(View.VISIBLE, container.contentShadow.getVisibility());
        // Clicking the shadow over the content hides it again.
        container.contentShadow.performClick();
        assertEquals(View.GONE, container.contentShadow.getVisibility());
        MessageHandlerManager.sharedManager().sendMessage("orientationChange", 2, null);
        // After orientationChange with 2, page 1's top margin equals one device height, so the
        // pages stack vertically.
        assertEquals(container.getDeviceHeight(), ((RelativeLayout.LayoutParams) container.views.get(1).getLayoutParams()).topMargin);
    }
}
