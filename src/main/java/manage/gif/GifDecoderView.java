/*
 * Shows JYLoader's shared animation drawable, so JYLoader.startLoader runs with this context
 * before JYLoader.animation is read. startAnimation and stopAnimation cast the current drawable to
 * AnimationDrawable, so they need that drawable to still be set.
 */
package manage.gif;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import manage.components.JYLoader;

/**
 * Small loader animation: plays the loaderview frames of JYLoader's shared animation.
 */
public class GifDecoderView extends ImageView {

    public GifDecoderView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        JYLoader.startLoader(context);
        setImageDrawable(JYLoader.animation);
    }

    public void startAnimation() {
        ((AnimationDrawable) getDrawable()).start();
    }

    public void stopAnimation() {
        ((AnimationDrawable) getDrawable()).stop();
    }
}
