/*
 * Full-screen loading overlay built around one static AnimationDrawable that every JYLoader
 * shares. startLoader fills that drawable on a background thread, once, until clearLoader resets
 * it. Each new JYLoader shows the drawable in a centred image and starts it after layout.
 * startLoader must run before a loader is built, because the constructor reads the static field
 * directly.
 */
package manage.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import manage.Utility;
import manage.gui.UIView;
import manage.manageLanguage;

public class JYLoader extends UIView {
    public static AnimationDrawable animation;

    public static void startLoader(final Context context) {
        if (animation == null) {
            animation = new AnimationDrawable();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int[] i = {0};
                        Resources res = context.getResources();
                        // Loads fifteen frames, "loaderview_00000" through "loaderview_00014",
                        // each shown for 50 ms, so one cycle lasts 750 ms; for example, i[0] = 3
                        // formats to "loaderview_00003".
                        while (i[0] < 15) {
                            String name = "loaderview_" + String.format("%05d", i[0]);
                            int globeId = res.getIdentifier(name, "drawable", context.getPackageName());
                            JYLoader.animation.addFrame(res.getDrawable(globeId), 50);
                            i[0]++;
                        }
                    } catch (Exception ignored) {

                    }
                }
            }).start();

        }
    }

    public static void clearLoader() {
        // The next startLoader call then builds and loads a fresh drawable.
        animation = null;
    }

    public JYLoader(Context context) {
        super(context);
        setBackgroundColor(Style.defaultColor());
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ImageView image_animation = new ImageView(getContext());
        image_animation.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image_animation.setLayoutParams(new RelativeLayout.LayoutParams(Utility.convertPxToDpiInt(200), Utility.convertPxToDpiInt(250)));
        ((RelativeLayout.LayoutParams) image_animation.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(image_animation);
        image_animation.setBackgroundDrawable(animation);
        // Started through post, so start runs from the view's message queue rather than during
        // construction.
        image_animation.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });

        // The label sits at the bottom, lifted by 7% of the screen height; on a 2000 px screen the
        // margin is 140 px.
        TextView loadingtext = new TextView(getContext());
        loadingtext.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) loadingtext.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) loadingtext.getLayoutParams()).setMargins(0, 0, 0, (int) (Utility.getScreenHeight(getContext()) * 0.07f));
        loadingtext.setTypeface(Style.getFontLight());
        loadingtext.setTextColor(Color.WHITE);
        loadingtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        loadingtext.setGravity(Gravity.CENTER);
        loadingtext.setText(manageLanguage.getInstance().getTranslate("APP.LOADING"));
        addView(loadingtext);
    }
}
