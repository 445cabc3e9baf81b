/*
 * Checks the splash slideshow. Splash fetches a list from HOST/splash or takes one through
 * apiCallBack, downloads each image, and once loaded shows the slides in an ImageAnimation that
 * pairs a label with an image and advances on a timer. setUp gives Splash a plain activity as
 * Utility.mainActivity and sets the splash style values in Versioning. Each test cancels the
 * slideshow timer, in a finally block where asserts follow, so it cannot keep posting slide
 * changes into later tests. Slide changes run on the main looper, so checks only follow a looper
 * drain through waitFor or runOneTask.
 */
package com.dravato.vnp2.Splash;

import android.app.Activity;
import android.os.Looper;

import com.dravato.vnp2.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import manage.Utility;
import manage.Versioning;
import manage.downloadmanager.UIUrlImage;
import manage.gui.LoaderView;
import manage.gui.UILabel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash slideshow against the server stand-in's list. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // A plain Activity is enough here, since Splash is only built from Utility.mainActivity
        // and no app screen is needed.
        Utility.mainActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Colours are hex without a leading #, and sizes and widths are text. All of them are set
        // before any Splash is built.
        for (String[] kv : new String[][]{{"loader_background", "000000"}, {"splash_text_font", "Rubik-Regular.ttf"},
                {"splash_text_font_size", "20"}, {"splash_text_font_color", "FFFFFF"},
                {"splash_text_font_stroke_width", "1"}, {"splash_text_font_stroke_color", "000000"}})
            Versioning.getIstance().setValue(kv[0], kv[1]);
    }

    @Test
    public void splashDownloadsTheListedImagesAndCyclesTheSlides() {
        Splash splash = new Splash(Utility.mainActivity);
        splash.url = TestSupport.HOST + "/splash";
        splash.startLoadImages(0);
        TestSupport.waitFor(() -> splash.loaded);
        ImageAnimation slides = splash.image_container;
        // The loading view is gone once loaded turns true.
        assertNull(TestSupport.find(splash, LoaderView.class));
        try {
            assertEquals(3, slides.images.size());
            // the first slide shown is the list's second element
            assertEquals("Sport tonight", slides.tmp_label.getText().toString());
            // images holds raw maps, hence the HashMap cast. Entry 1, the slide shown first,
            // carries the logo url.
            assertEquals(TestSupport.HOST + "/images/logo.png", ((java.util.HashMap) slides.images.get(1)).get("url"));
            // The image arrives asynchronously, so the drawable is waited for rather than asserted
            // at once.
            TestSupport.waitFor(() -> slides.tmp_image.getDrawable() != null);

            slides.forceNext();
            assertEquals("Weather", slides.tmp_label.getText().toString());
            slides.forceNext();
            // The list order is Morning edition, Sport tonight, Weather. Starting at index 1, two
            // steps wrap round to index 0.
            assertEquals("Morning edition", slides.tmp_label.getText().toString());
            // Even a forced step leaves a single label child, so the old label is removed at once.
            assertEquals(1, count(slides, UILabel.class));

            // 6 s later the timer cross-fades to the next slide and drops the old pair
            TestSupport.waitFor(() -> slides.tmp_label.getText().toString().equals("Sport tonight"));
            assertEquals(1, count(slides, UILabel.class));
            assertEquals(1, count(slides, UIUrlImage.class));
        } finally {
            // finally stops the timer even when an assertion above fails.
            slides.timer.cancel();
        }
    }

    @Test
    public void aFailedImageStillStartsTheSlideshow() {
        Splash splash = new Splash(Utility.mainActivity);
        // The second entry points at an image the server does not have.
        ArrayList elements = new ArrayList(Arrays.asList(TestSupport.map("url", TestSupport.HOST + "/images/logo.png", "title", "Sport tonight"),
                TestSupport.map("url", TestSupport.HOST + "/images/none.png", "title", "Gone")));
        // Feeds the parsed response shape straight into the API callback, skipping the fetch of
        // the list.
        splash.apiCallBack("", "sp", (HashMap) TestSupport.map("response", TestSupport.map("elements", elements)));
        // loaded turning true is the whole check: the failed download must not hold the slideshow
        // back.
        TestSupport.waitFor(() -> splash.loaded);
        splash.image_container.timer.cancel();
    }

    @Test
    public void forceNextDuringACrossFadeKeepsTheNewSlideAndStopEndsTheShow() throws Exception {
        Splash splash = new Splash(Utility.mainActivity);
        splash.url = TestSupport.HOST + "/splash";
        splash.startLoadImages(0);
        TestSupport.waitFor(() -> splash.loaded);
        ImageAnimation slides = splash.image_container;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        try {
            // the timer's slide change (6 s in) is run alone, so its cross-fade has only started
            long end = System.currentTimeMillis() + 20000;
            // Tasks run one at a time instead of idling, so the cross-fade's later steps stay
            // queued. A non-null moment_image marks a change under way. The 20 s cap matches
            // waitFor's.
            while (slides.moment_image == null && System.currentTimeMillis() < end) {
                if (main.isIdle())
                    Thread.sleep(10);
                else
                    main.runOneTask();
            }
            slides.forceNext();
            // A condition that is already true just drains the main looper once.
            TestSupport.waitFor(() -> true);
            // The new slide's image is still attached, and only one image is left after the
            // interrupted fade.
            assertSame(slides, slides.tmp_image.getParent());
            assertEquals(1, count(slides, UIUrlImage.class));

            String shown = slides.tmp_label.getText().toString();
            slides.stopShowImage();
            // Sleeping past the 6 s interval and then draining would show the next slide if the
            // timer were still advancing.
            Thread.sleep(6500);
            TestSupport.waitFor(() -> true);
            assertEquals(shown, slides.tmp_label.getText().toString());
        } finally {
            slides.timer.cancel();
        }
    }

    /**
     * Counts only direct children of the slideshow, not nested views.
     */
    private static int count(ImageAnimation slides, Class<?> type) {
        int n = 0;
        for (int i = 0; i < slides.getChildCount(); i++)
            if (type.isInstance(slides.getChildAt(i)))
                n++;
        return n;
    }
}
