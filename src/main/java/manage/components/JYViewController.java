/*
 * Base activity that, on creation, enables a white navigation bar and a solid status bar colour,
 * then gives subclasses shared helpers. One field each holds the current progress dialog and the
 * current loader overlay; the show methods create them, and the hide methods dismiss them and set
 * the field back to null so the next show builds new ones. The dialog methods post their work with
 * runOnUiThread, while the loader methods touch views directly and must run on the UI thread.
 * getLine and space build divider and spacer views sized for a LinearLayout parent.
 */
package manage.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.dravato.vnp2.R;

import manage.Utility;
import manage.gui.UIViewController;
import manage.manageLanguage;

public class JYViewController extends UIViewController {

    /**
     * Picks the dialog text in showProgressDialog: DELETE uses fixed text, UPDATE a translated
     * key, and LOAD, like a null type, falls to the last branch.
     */
    public enum Dialog {
        LOAD, UPDATE, DELETE;
    }

    private JYLoader loader;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Builds the loader frames that showLoader plays, as JYFragment does
        JYLoader.startLoader(getApplicationContext());

        getBaseView().enableNavigationBar();
        getBaseView().getNavigationBar().setBackgroundColor(Color.WHITE);

        Window window = getWindow();

        // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor below to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.parseColor("#262D72"));

        Utility.Log("Create view controller");

    }

    public Object getVariable(String key)
    {
        // Passes the runtime subclass, not JYViewController itself, together with the key and
        // true.
        return Utility.getObject(getClass(),key,true);
    }

    public void showProgressDialog()
    {
        showProgressDialog(Dialog.LOAD);
    }

    public void showProgressDialog(final Dialog type)
    {
        // Posting to the UI thread lets background code call this, and keeps this method's and
        // hideProgressDialog's access to progressDialog on that one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try {

                    // A dialog already showing makes the call a no-op, so the first caller's type
                    // keeps its text until hideProgressDialog runs.
                    if(progressDialog == null)
                    {

                        String labelMessage;

                        if(type == Dialog.DELETE)
                            labelMessage = "Deleting..";
                        else if(type == Dialog.UPDATE)
                            labelMessage = manageLanguage.getInstance().getTranslate("APP.LOGIN.SAVING");
                        else
                            labelMessage = manageLanguage.getInstance().getTranslate("Caricamento..");

                        progressDialog = new ProgressDialog(JYViewController.this,R.style.MyAlertDialogStyle);
                        progressDialog.setMessage(labelMessage);
                        // The back key cannot close it, so hideProgressDialog is how it goes away.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }

                }catch(Exception e) {

                }
            }
        });
    }

    public void hideProgressDialog()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(progressDialog != null)
                {
                    progressDialog.dismiss();
                    // Nulling the field lets the next show build a new dialog, and makes a second
                    // hide a no-op.
                    progressDialog = null;
                }

            }
        });
    }


    public void showLoader()
    {

        // Any current loader is removed first, so each call adds a new overlay and restarts the
        // shared static animation.
        hideLoader();

        if(loader == null)
        {

            loader = new JYLoader(this);

            getBaseView().addView(loader);

            JYLoader.animation.setOneShot(false);

            JYLoader.animation.start();

            // The loader was added last and would sit over the navigation bar, so the bar is
            // raised above it.
            getBaseView().getNavigationBar().bringToFront();
        }
    }


    public void hideLoader() {

        if(loader != null) {
            JYLoader.animation.stop();

            loader.removeFromSuperView();

            loader = null;
        }

    }


    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
        InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public RelativeLayout getLine()
    {

        RelativeLayout line = new RelativeLayout(this);
        line.setId(Utility.getNextViewId());
        // 1 passed through convertPxToDpiInt gives the rule's thickness; the 8-unit top and bottom
        // margins set next need these LinearLayout params for their cast.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1)));

        ((LinearLayout.LayoutParams)line.getLayoutParams()).setMargins(Utility.convertPxToDpiInt(0), Utility.convertPxToDpiInt(8), 0, Utility.convertPxToDpiInt(8));

        line.setBackgroundColor(Color.parseColor("#BDBDBD"));

        return  line;

    }

    public Space space(int height)
    {

        Space space = new Space(this);
        // Height goes through Utility.convertPxToDpiInt, so space(16) gets the converted value of
        // 16, not 16 raw.
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(height)));
        return space;
    }

}
