/*
 * TextView that stores border width, colour and an on/off flag, and measures the pixel bounds of
 * its text.
 */
package manage.gui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class UILabel extends TextView {

    public int border_width;
    public int border_color;
    public boolean enable_border;

    private Paint mStrokePaint;

    public UILabel(Context context) {
        super(context);
    }

    public void setBorder(int _width, int _color) {
        // A width of zero turns the border flag off; any other value turns it on.
        if (_width == 0)
            enable_border = false;
        else
            enable_border = true;

        border_width = _width;
        border_color = _color;
    }

    public Rect getTextBounds() {
        Rect bounds = new Rect();
        Paint textPaint = this.getPaint();
        String text = (String) this.getText();//get text from your TextView
        // Measures all of the text with the view's own paint; the bounds are relative to the
        // baseline origin, so top is usually negative.
        textPaint.getTextBounds(text, 0, this.length(), bounds);

        return bounds;
    }

}
