/*
 * Builds a fixed-height black tab with a centred icon that select and deselect tint between an
 * accent colour and grey; the public tag field holds a caller-supplied key that is separate from
 * View's own tag.
 */
package manage.components;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import manage.Utility;
import manage.gui.UIView;

public class TabView extends UIView {

    ImageView img;
    TextView title;

    int normal_image;
    int select_image;
    public String tag;

    /**
     * The width comes from the caller, and the height goes through Utility.convertPxToDpiInt(50).
     * A wrap-content container centred in the tab holds the image, which is 25 wide and
     * horizontally centred. The constructor ends in deselect, so a new tab starts grey.
     */
    public TabView(Context _context, String _title, int _width, int _icon, int _icon_select, String _tag) {
        super(_context);
        setLayoutParams(new ViewGroup.LayoutParams(_width, Utility.convertPxToDpiInt(50)));
        setBackgroundColor(Color.BLACK);
        this.tag = _tag;
        this.normal_image = _icon;
        this.select_image = _icon_select;


        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(p);

        img = new ImageView(getContext());
        p = new RelativeLayout.LayoutParams(Utility.convertPxToDpiInt(25), Utility.convertPxToDpiInt(50));
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        img.setLayoutParams(p);
        img.setId(Utility.getNextViewId());
        container.addView(img);
        img.setImageResource(_icon);


        title = new TextView(getContext());
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.setMargins(0, 0, 0, Utility.convertPxToDpiInt(10));

        addView(container);
        deselect();
    }

    /**
     * Resets the image resource and applies a grey tint over it.
     */
    public void deselect() {
        img.setImageResource(normal_image);
        img.setColorFilter(Color.parseColor("#929292"));
    }

    /**
     * The accent tint is the same hex value as Style.defaultColor2.
     */
    public void select() {
        img.setImageResource(normal_image);
        img.setColorFilter(Color.parseColor("#ff6e00"));
    }

}
