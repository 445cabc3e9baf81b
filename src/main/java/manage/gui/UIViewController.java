/*
 * Serves as a base activity. onCreate builds a root UIView filled with the main style color and
 * places a UIViewBaseController inside it, passing the activity as the navigation bar delegate.
 * The back key, back icon and close icon all go through backActivity unless disableBackButton is
 * set. In that case the icons still call finish, while the back key falls through to the default
 * handling. onDestroy marks the activity as not running and unregisters it from
 * MessageHandlerManager.
 */
package manage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dravato.vnp2.R;

import java.util.HashMap;

import manage.components.RelativeHelper;
import manage.components.Style;
import manage.message.MessageHandlerManager;
import manage.message.MessageReceiver;

public class UIViewController extends FragmentActivity implements UINavigationBar.UINavigationBarActions, MessageReceiver {

    /**
     * Root content view. addSubView attaches children to it.
     */
    public UIView view;
    private UIViewBaseController baseView;
    private boolean disableBackButton;
    /**
     * When true, backActivity plays the push_right animations as the activity closes.
     */
    protected Boolean customBackAnimation = false;

    /**
     * True from creation until onDestroy starts.
     */
    protected Boolean isRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = new UIView(this);
        view.setLayoutParams(RelativeHelper.fill());
        view.setBackgroundColor(Style.getMainColor());
        setContentView(view);
        // Passing the activity as the delegate routes the bar's back and close taps to the two
        // handlers below.
        baseView = new UIViewBaseController(this, this);
        view.addView(baseView);
    }

    public UIView getView() {
        return view;
    }

    public UIViewBaseController getBaseView() {
        return baseView;
    }

    public boolean isDisableBackButton() {
        return disableBackButton;
    }

    public void setDisableBackButton(boolean disableBackButton) {
        this.disableBackButton = disableBackButton;
    }

    public void addSubView(View view) {
        getView().addView(view);
    }

    /**
     * When back is disabled, the icon still closes the activity, but through a plain finish
     * without the custom animation.
     */
    @Override
    public void clickOnCloseIcon() {
        if (!isDisableBackButton()) {
            backActivity();
        } else {
            finish();
        }
    }

    @Override
    public void clickOnBackIcon() {
        if (!isDisableBackButton()) {
            backActivity();
        } else {
            finish();
        }
    }

    /**
     * Copies each map entry into the intent as a String extra. The current activity stays open.
     */
    public void pushActivity(Class viewController, HashMap<String, String> params) {
        Intent intent = new Intent(this, viewController);
        for(String key : params.keySet()) {
            String value = params.get(key);
            intent.putExtra(key, value);
        }
        this.startActivity(intent);
    }

    /**
     * The transition override comes after finish so that it applies to this activity's exit.
     */
    public void backActivity() {
        finish();
        if(customBackAnimation)
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    /**
     * Returns true only when the back key was consumed by backActivity. When back is disabled, the
     * event goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!isDisableBackButton()) {
                backActivity();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void messageReceived(Object attachedObject, String message, Object params) {

    }

    public void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps MessageHandlerManager from delivering messages to an
        // activity that is being destroyed.
        isRunning = false;
        MessageHandlerManager.sharedManager().removeListener(this);
        super.onDestroy();
    }

}
