/*
 * Base fragment for screens. onCreateView starts loading the shared loader animation, styles the
 * navigation bar and applies a hide flag set earlier. showLoader/hideLoader and the progress
 * dialog methods each keep at most one instance in a field and release it on hide; onDetach drops
 * any dialog left over. Bottom bars are docked with ALIGN_PARENT_BOTTOM, with the content view
 * placed above them. Close and back clicks are forwarded to getController when a subclass supplies
 * one.
 */
package manage.components;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import manage.Utility;
import manage.gui.UIFragment;
import manage.gui.UIView;
import manage.gui.UIViewController;
import manage.manageLanguage;
import manage.message.MessageHandlerManager;

public class JYFragment extends UIFragment {

    protected JYLoader loader;
    protected boolean hideNavigationBar;
    protected ProgressDialog progressDialog;
    /**
     * Intent extra keys read by getPersonId and getObjectId.
     */
    public static final String PERSON_ID = "PERSON_ID";
    public static final String OBJECT_ID = "OBJECT_ID";
    /**
     * The bottom view docked by setBottomView, kept so that a later call can remove it first.
     */
    private UIView bottom_block;


    /**
     * True from onCreateView until onDestroyView, so late callbacks can check isRunning before
     * they touch views.
     */
    private boolean isRunning = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isRunning = true;
        // Starts loading frames before any showLoader call; the frames are built only while the
        // shared animation is null.
        JYLoader.startLoader(getActivity().getApplicationContext());
        View v = super.onCreateView(inflater, container, savedInstanceState);
        getBaseView().enableNavigationBar();
        getBaseView().getNavigationBar().setBackgroundColor(Color.parseColor("#1a247d"));
        getBaseView().getNavigationBar().getTitle().setTextColor(Color.parseColor("#ffffff"));
        getBaseView().getNavigationBar().getTitle().setTypeface(Style.getFontBold());
        getBaseView().getNavigationBar().getTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        getBaseView().setBackgroundColor(Color.parseColor("#1a247d"));
        // The flag is read only here, so hideNavigationBar must be called before the view is
        // created to have any effect.
        if (hideNavigationBar)
            getBaseView().disableNavigationBar();
        return v;
    }

    public String getPersonId() {
        // With no extras the fallback is "self"; if extras exist but lack the key, getString
        // returns null instead.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null)
            return b.getString(PERSON_ID);
        return "self";
    }

    public String getObjectId() {
        // With no extras this returns an empty string; a missing key inside existing extras gives
        // null.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null)
            return b.getString(OBJECT_ID);
        return "";
    }

    public String getExtraValue(String key) {
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null)
            return b.getString(key);
        return "";
    }

    public void showMenuButton() {
        getBaseView().getNavigationBar().addImageButton(RelativeLayout.ALIGN_PARENT_RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageHandlerManager.sharedManager().sendMessage("showMenu", null, null);
            }
        }, new IconicsDrawable(getContext()).icon(MaterialDesignIconic.Icon.gmi_menu).color(Color.WHITE).sizeDp(13));
    }

    public void showLoader() {
        // Any current loader is removed first, so the null check below always passes and a fresh
        // overlay restarts the shared animation.
        hideLoader();
        if (loader == null) {
            loader = new JYLoader(getContext());
            getBaseView().addView(loader);
            JYLoader.animation.setOneShot(false);
            JYLoader.animation.start();
            // The loader fills its parent, so the navigation bar is raised above it to stay
            // usable.
            getBaseView().getNavigationBar().bringToFront();

        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void hideLoader() {
        if (loader != null) {
            // The animation is a static shared by all loaders, so stopping it here stops it for
            // every instance.
            JYLoader.animation.stop();
            loader.removeFromSuperView();
            loader = null;
        }
    }

    public void hideNavigationBar() {
        hideNavigationBar = true;
    }

    public void showProgressDialog() {
        showProgressDialog(Dialog.LOAD);
    }

    public void showProgressDialog(Dialog dialog) {
        // Only one dialog exists at a time; a call made while one is open keeps the first message.
        if (progressDialog == null) {
            String message = "Loading..";
            if (dialog == Dialog.DELETE) {
                message = "Deleting..";
            } else if (dialog == Dialog.UPDATE) {
                message = manageLanguage.getInstance().getTranslate("APP.LOGIN.SAVING");
            }

            progressDialog = ProgressDialog.show(getContext(), null, message, true);
            // Not cancelable, so only hideProgressDialog or onDetach clears it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // A dialog that was created but is not showing stays in the field, and later
        // showProgressDialog calls are skipped until onDetach clears it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void didAppear() {

    }

    public void disAppear() {
        Utility.Log("Disappear..");
    }

    public BottomButton setBottomButton(String title, View.OnClickListener onClickListener) {
        // The default height is 60, converted through Utility.convertPxToDpiInt like the other
        // sizes here.
        return setBottomButton(title, onClickListener, 60);
    }

    public BottomButton setBottomButton(String title, View.OnClickListener onClickListener, int size) {
        BottomButton bottomButton = new BottomButton(getContext(), title, onClickListener);
        bottomButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(size)));
        ((RelativeLayout.LayoutParams) bottomButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) getBaseView().getView().getLayoutParams()).addRule(RelativeLayout.ABOVE, bottomButton.getId());
        getBaseView().addView(bottomButton);
        return bottomButton;
    }

    /**
     * The block must already carry RelativeLayout.LayoutParams, because its params are cast before
     * any are set here.
     */
    public UIView setBottomView(UIView block) {
        // The previous block is removed before the new one is docked, so only one bottom view is
        // present.
        if (bottom_block != null) {
            bottom_block.removeFromSuperView();
        }
        ((RelativeLayout.LayoutParams) block.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams) getBaseView().getView().getLayoutParams()).addRule(RelativeLayout.ABOVE, block.getId());
        getBaseView().addView(block);
        RelativeLayout line = new RelativeLayout(getContext());
        line.setBackgroundColor(Color.argb(80, 0, 0, 0));
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.convertPxToDpiInt(1)));
        // Adds a 1dp translucent separator inside the block, like the lines drawn by BottomButton.
        block.addView(line);
        bottom_block = block;
        return block;
    }

    protected View view() {
        return getBaseView().getView();
    }

    public enum Dialog {
        LOAD,
        UPDATE,
        DELETE
    }

    /**
     * Returns null here; subclasses override it to receive forwarded close and back clicks.
     */
    public UIViewController getController() {
        return null;
    }

    @Override
    public void clickOnCloseIcon() {
        super.clickOnCloseIcon();
        if (getController() != null)
            getController().clickOnCloseIcon();
    }

    @Override
    public void clickOnBackIcon() {
        super.clickOnCloseIcon();
        if (getController() != null)
            getController().clickOnBackIcon();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRunning = false;
        Utility.Log("DESTROYING FRAGMENT VIEW..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.Log("DESTROYING FRAGMENT");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses a showing dialog, then nulls the field in every case so that a new one can be
        // created after re-attach.
        hideProgressDialog();
        progressDialog = null;
    }
}
