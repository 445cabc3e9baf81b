package manage.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment base whose view is a UIViewBaseController; the fragment is the delegate of its
 * navigation bar icons.
 */
public class UIFragment extends Fragment implements UINavigationBar.UINavigationBarActions {

    private UIViewBaseController baseView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment passes itself as delegate, so icon taps reach clickOnCloseIcon and
        // clickOnBackIcon.
        baseView = new UIViewBaseController(getContext(), this);
        return baseView;
    }

    /**
     * Null until onCreateView has run.
     */
    public UIViewBaseController getBaseView() {
        return baseView;
    }

    /**
     * Closes the hosting activity.
     */
    @Override
    public void clickOnCloseIcon() {
        // Only while attached: getActivity() is null otherwise.
        getActivity().finish();
    }

    /**
     * Pops this fragment when it is on the back stack, otherwise closes the hosting activity.
     */
    @Override
    public void clickOnBackIcon() {
        if (getParentFragmentManager().getBackStackEntryCount() > 0)
            getParentFragmentManager().popBackStack();
        else
            clickOnCloseIcon();
    }
}
