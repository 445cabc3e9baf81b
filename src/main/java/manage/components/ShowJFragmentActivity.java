package manage.components;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import manage.Utility;

/**
 * Activity meant to host a fragment whose class comes from the intent's "class" extra.
 */
public class ShowJFragmentActivity extends JYViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Only the first creation builds the view; on a restore the saved state is relied on
        // instead.
        if (savedInstanceState ==  null)
        {

            FrameLayout baseFrame = new FrameLayout(this);

            // baseFrame gets an id but is never added to the view hierarchy.
            baseFrame.setId(Utility.getNextViewId());

            FrameLayout fragmentContainerFrame = new FrameLayout(this);

            fragmentContainerFrame.setId(Utility.getNextViewId());

            setContentView(fragmentContainerFrame, new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Bundle bundle = getIntent().getExtras();

            // the fragment class to instantiate is passed in the "class" extra
            if (bundle != null && bundle.containsKey("class"))
            {

                // The extra must hold a Class object of a Fragment subclass with a public no-arg
                // constructor; otherwise newInstance or the cast fails.
                Class fragmentClass = (Class)bundle.get("class");

                try {

                    Fragment fragment = (Fragment) fragmentClass.newInstance();
                    // The whole extras bundle, including "class", becomes the fragment's
                    // arguments.
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(fragmentContainerFrame.getId(), fragment).commit();

                }catch(InstantiationException e) {
                    e.printStackTrace();
                }catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }


        }

    }
}
