/*
 * Builds the app's shared look. A static font cache is filled from assets on a background thread
 * by start. Factories create translated labels, themed buttons, icon rows, divider lines and image
 * buttons that tint while pressed, and further helpers show toasts and alert dialogs. Labels and
 * buttons read the cached fonts and mainColor when they are created, so start and setMainColor
 * need to run before views are built; a font still loading gives a null typeface, which TextView
 * treats as the default face. CustomTypefaceSpan applies any Typeface to a span of styled text.
 */
package manage.components;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import manage.Utility;
import manage.manageLanguage;

public class Style {

    /**
     * Stays 0 (fully transparent) until setMainColor is called; button() reads it on every call,
     * so a change affects only buttons built afterwards.
     */
    private static int mainColor;

    private static CustomTypefaceSpan fontSpanBold;

    public static int getMainColor() {
        return mainColor;
    }

    public static void setMainColor(int mainColor) {
        Style.mainColor = mainColor;
    }

    /**
     * Clears the cached fonts through destroy on the calling thread, then assigns all five on a
     * new thread and returns at once; nothing signals completion, so views built right after this
     * may still get null fonts. Each call starts another thread.
     */
    public static void start(final Context context) {
        Style.destroy(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SONO I FONT PERSONALIZZATI
                fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/Rubik-Bold.ttf");
                fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Rubik-Medium.ttf");
                fontNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Rubik-Regular.ttf");
                fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/Rubik-Light.ttf");
                fontItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Rubik-Italic.ttf");
                // Reached only after all five assignments; createFromAsset throws if an asset is
                // missing, which ends the thread before the later fonts are set.
                Utility.Log("FONT LOADED..");
            }
        }).start();
    }

    /**
     * Resets bold, normal and italic only; medium and light keep the Typeface from the last load
     * until start replaces them.
     */
    public static void destroy(Context context) {
        fontBold = null;
        fontNormal = null;
        fontItalic = null;
    }

    /**
     * A null width makes the full overload use 90% of the screen width.
     */
    public static UIButton button(Context _context, ButtonsType _type, String _title) {
        return button(_context, _type, _title, null);
    }

    /**
     * The label gets a fresh id so RelativeLayout rules elsewhere can anchor to it; the title is a
     * translation key, and size is in sp.
     */
    public static TextView label(Context _context, String _title, int _color, int _size) {
        TextView _label = new TextView(_context);
        _label.setId(Utility.getNextViewId());
        RelativeHelper.setHeightFillWidth(_label, 25);
        String translation = manageLanguage.getInstance().getTranslate(_title);
        // A key with no translation gives an empty label rather than showing the raw key.
        if (translation != null) {
            // Turns the two-character sequence backslash-n in stored translations into a real line
            // break, e.g. "Line1\nLine2" as literal text becomes two lines.
            _label.setText(translation.replace("\\n", "\n"));
        } else {
            _label.setText("");
        }
        _label.setGravity(Gravity.CENTER);
        _label.setTextSize(TypedValue.COMPLEX_UNIT_SP, _size);
        _label.setTextColor(_color);
        _label.setTypeface(Style.getFontNormal());
        return _label;
    }

    public static TextView boldLabel(Context _context, String _title, int _color, int _size) {
        // Builds the regular label, then swaps the typeface; it is null if the bold font has not
        // loaded yet.
        TextView _label = label(_context, _title, _color, _size);
        _label.setTypeface(Style.getFontBold());
        return _label;
    }

    public static TextView mediumLabel(Context _context, String _title, int _color, int _size) {
        // Same pattern as boldLabel with the medium font.
        TextView _label = label(_context, _title, _color, _size);
        _label.setTypeface(Style.getFontMedium());
        return _label;
    }

    public static TextView lightLabel(Context _context, String _title, int _color, int _size) {
        // Same pattern as boldLabel with the light font.
        TextView _label = label(_context, _title, _color, _size);
        _label.setTypeface(Style.getFontLight());
        return _label;
    }

    /**
     * Width defaults to 90% of the screen, e.g. a 1080-wide screen gives 972; height goes through
     * Utility.convertPxToDpiInt(44) and the corner radius through Utility.convertDpiToPixel(40).
     * Each UIButton setter rebuilds its background from all stored values, so the order of
     * setRadius, setBorder and setBackgroundColor does not change the final look.
     */
    public static UIButton button(Context _context, ButtonsType _type, String _title, Integer width) {
        if (width == null)
            width = (int) (Utility.getScreenWidth(_context) * 0.9);
        // Text stays black only when _type is null, because every ButtonsType value has its own
        // branch below.
        int _color = Color.BLACK;
        UIButton _button = new UIButton(_context);
        _button.setId(Utility.getNextViewId());
        _button.getTitle().setText(manageLanguage.getInstance().getTranslate(_title));
        _button.getTitle().setTypeface(Style.getFontMedium());
        _button.setRadius(Utility.convertDpiToPixel(40));
        _button.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        _button.setLayoutParams(new RelativeLayout.LayoutParams(width, Utility.convertPxToDpiInt(44)));
        // White is the one type whose text uses mainColor; Fill instead uses mainColor as the
        // background with white text.
        if (_type == ButtonsType.White) {
            _color = getMainColor();
            _button.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else if (_type == ButtonsType.Trasparent) {
            _color = Color.parseColor("#FFFFFF");
            _button.setBackgroundColor(Color.TRANSPARENT);
            // The border is set after the background colour; both end up in the same drawable,
            // because setBorder and setBackgroundColor each trigger a full redraw.
            _button.setBorder(Color.WHITE, 2);
        } else if (_type == ButtonsType.Fill) {
            _color = Color.parseColor("#FFFFFF");
            _button.setBackgroundColor(getMainColor());
        } else if (_type == ButtonsType.Green) {
            _color = Color.parseColor("#FFFFFF");
            _button.setBackgroundColor(Color.parseColor("#7D9A7A"));
        } else if (_type == ButtonsType.Off) {
            _color = Color.parseColor("#FFFFFF");
            _button.setBackgroundColor(Color.parseColor("#ededed"));
        } else if (_type == ButtonsType.Cancel) {
            _color = Color.parseColor("#FFFFFF");
            _button.setBackgroundColor(Color.parseColor("#E12424"));
        }
        // Text colour is applied after the branch so each type only has to choose _color.
        _button.getTitle().setTextColor(_color);
        return _button;
    }

    /**
     * These fixed colours do not follow mainColor; callers that want the theme colour must use
     * getMainColor.
     */
    public static int defaultColor() {
        return Color.parseColor("#FF7000");
    }

    public static int defaultColor2() {
        return Color.parseColor("#ff6e00");
    }

    public static int defaultColor2Hightlighted() {
        return Color.parseColor("#b54f09");
    }

    /**
     * Shows an indeterminate, non-titled dialog with the translated "APP.LOADING" text at once;
     * the caller owns the returned dialog and must dismiss it.
     */
    public static ProgressDialog showDialogProgress(Context _context) {
        return ProgressDialog.show(_context, "", manageLanguage.getInstance().getTranslate("APP.LOADING"), true);
    }

    private static Typeface fontBold;

    public static Typeface getFontBold() {
        return fontBold;
    }

    private static Typeface fontNormal;

    public static Typeface getFontNormal() {
        return fontNormal;
    }

    private static Typeface fontMedium;

    public static Typeface getFontMedium() {
        return fontMedium;
    }

    private static Typeface fontItalic;

    public static Typeface getFontItalic() {
        return fontItalic;
    }

    /**
     * Loads the asset again on every call, so each span gets its own Typeface instance.
     */
    public static CustomTypefaceSpan getFontSpanBold(Context _context) {
        return new CustomTypefaceSpan("", Typeface.createFromAsset(_context.getAssets(), "fonts/LatoBold.ttf"));
    }

    /**
     * The press tint is applied to the current drawable, so the image must be set before touches
     * arrive, as it is here.
     */
    public static ImageView imageButton(Context _context, int _res, final View.OnClickListener _listener) {
        ImageView _image = new ImageView(_context);
        _image.setImageResource(_res);
        _image.setClickable(true);
        _image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _image.setId(Utility.getNextViewId());
        _image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).getDrawable().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    // ACTION_CANCEL comes when a parent scroll takes the gesture
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ((ImageView) v).getDrawable().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's normal handling still
                // runs and the click listener fires on release.
                return false;
            }
        });
        _image.setOnClickListener(_listener);
        return _image;
    }

    private static Typeface fontLight;

    public static Typeface getFontLight() {
        return fontLight;
    }

    public enum ButtonsType {White, Trasparent, Fill, Off, Cancel, Green}

    /**
     * A full-width bar, Utility.convertPxToDpiInt(1) high, with its own id so siblings can be
     * placed below or above it.
     */
    public static RelativeLayout getLine(Context _context) {
        RelativeLayout _line = new RelativeLayout(_context);
        _line.setId(Utility.getNextViewId());
        _line.setBackgroundColor(Color.parseColor("#8d92be"));
        RelativeLayout.LayoutParams _p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1));
        _line.setLayoutParams(_p);
        return _line;
    }

    /**
     * Posts through Utility.mainActivity, so it can be called from worker threads but needs that
     * activity to be set; the fixed sentence is passed through getTranslate as its key.
     */
    public static void noConnection(final Context context) {
        Utility.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, manageLanguage.getInstance().getTranslate("Connessione internet non disponibile"), duration);
                toast.show();
            }
        });
    }

    public static void genericError(final Context _context) {
        // The key is translated here, and showError runs getTranslate again on the result.
        Style.showError(_context, manageLanguage.getInstance().getTranslate("GENERIC_ERROR"));
    }

    /**
     * Shows the toast on the calling thread, so it must be called where a toast can be shown; a
     * null context or message silently does nothing.
     */
    public static void showError(final Context _context, String _message) {
        if (_context == null || _message == null)
            return;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(_context, manageLanguage.getInstance().getTranslate(_message), duration);
        toast.show();
    }

    public static void showMessage(final Context _context, final String _message) {
        // Unlike showError, this posts to the main looper, so it works from any thread; the null
        // check only runs when the post executes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_context == null || _message == null)
                    return;
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(_context, manageLanguage.getInstance().getTranslate(_message), duration);
                toast.show();
            }
        });
    }

    /**
     * The message is shown as given, without translation, and the title is a fixed string;
     * _success runs only on OK, so dismissing with Back skips it.
     */
    public static void error(final Context _context, String _title, final Runnable _success) {
        new AlertDialog.Builder(_context)
                .setTitle("Errore")
                .setMessage(_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_success != null)
                            _success.run();
                    }
                }).show();
    }

    /**
     * Same flow as error with an info icon and no title; the message is also untranslated.
     */
    public static void message(final Context _context, String _title, final Runnable _success) {
        new AlertDialog.Builder(_context)
                .setTitle("")
                .setMessage(_title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_success != null)
                            _success.run();
                    }
                })
                .show();
    }

    /**
     * The message is translated; exactly one of the two callbacks runs for a button tap, and
     * neither runs if the dialog is dismissed another way.
     */
    public static void question(final Context _context, String _message, final Runnable _success, final Runnable _fail) {
        new AlertDialog.Builder(_context)
                .setTitle("")
                .setMessage(manageLanguage.getInstance().getTranslate(_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_success != null)
                            _success.run();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_fail != null)
                            _fail.run();
                    }
                })
                .show();
    }

    /**
     * Same flow as question with OK/cancel labels instead of yes/no.
     */
    public static void confirm(final Context _context, String _message, final Runnable _success, final Runnable _fail) {
        new AlertDialog.Builder(_context)
                .setTitle("")
                .setMessage(manageLanguage.getInstance().getTranslate(_message))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_success != null)
                            _success.run();
                    }
                })
                .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_fail != null)
                            _fail.run();
                    }
                })
                .show();
    }

    public static RelativeLayout getLabelIcon(Context context, String title, IIcon icon) {
        // Uses a fixed accent colour, not mainColor.
        return getLabelIcon(context, title, icon, Color.parseColor("#FF6E00"));
    }

    public static RelativeLayout getLabelIcon(Context context, String title, IIcon icon, int color) {
        // Builds the icon from the Iconics library at 10dp in the text colour, then reuses the
        // Drawable overload.
        Drawable _drawable = new IconicsDrawable(context).icon(icon).color(color).sizeDp(10);
        return Style.getLabelIcon(context, title, _drawable, color);
    }

    /**
     * The row is Utility.convertPxToDpiInt(30) high: a 15x15 image with a right margin of 10, then
     * the title to its right, both centred vertically. The title is set as given, without
     * translation.
     */
    public static RelativeLayout getLabelIcon(Context context, String title, Drawable icon, int color) {
        RelativeLayout _view = new RelativeLayout(context);
        _view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utility.convertPxToDpiInt(30)));
        _view.setId(Utility.getNextViewId());
        ImageView _img = new ImageView(context);
        _img.setId(Utility.getNextViewId());

        _img.setImageDrawable(icon);
        _img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeHelper.setSize(_img, 15, 15);
        RelativeHelper.marginRight(_img, 10);

        // The image is added with its id first so the title's right-of rule below can refer to it.
        _view.addView(_img);
        RelativeHelper.addRule(_img, RelativeLayout.CENTER_VERTICAL);


        TextView _title = new TextView(context);
        _title.setText(title);
        _title.setTextColor(color);
        _title.setTypeface(Style.getFontNormal());
        // The tag lets callers find the text view later with findViewWithTag("textview") to
        // restyle it.
        _title.setTag("textview");
        _title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utility.convertPxToDpiInt(25)));
        _title.setGravity(Gravity.CENTER_VERTICAL);

        RelativeHelper.right(_title, _img);
        RelativeHelper.addRule(_title, RelativeLayout.CENTER_VERTICAL);
        _view.addView(_title);
        return _view;
    }

    /**
     * Forces a chosen Typeface on the text it covers, for both measuring and drawing, so line
     * widths agree with what is rendered.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        /**
         * If the old paint style has bold or italic bits that tf lacks, they are simulated.
         * Example: old BOLD_ITALIC (3) with a BOLD (1) face gives fake = 3 & ~1 = 2, so only the
         * italic skew is added.
         */
        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // An old typeface that is null counts as style 0 here, so nothing is simulated.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A negative horizontal skew slants glyphs to the right to imitate italic.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }

    }

}
