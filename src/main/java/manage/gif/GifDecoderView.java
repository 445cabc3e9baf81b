package manage.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Small loader animation: cycles the loaderview_00000..00014 drawable frames (the same frames
 * JYLoader plays), 50 ms each.
 */
public class GifDecoderView extends ImageView {

    private AnimationDrawable animation;

    public GifDecoderView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);

        animation = new AnimationDrawable();
        Resources res = context.getResources();
        for (int i = 0; i < 15; i++) {
            int id = res.getIdentifier("loaderview_" + String.format("%05d", i), "drawable", context.getPackageName());
            animation.addFrame(res.getDrawable(id), 50);
        }
        animation.setOneShot(false);
        setImageDrawable(animation);
    }

    public void startAnimation() {
        animation.start();
    }

    public void stopAnimation() {
        animation.stop();
    }
}
