package manage.components;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dravato.vnp2.R;

import manage.Utility;

/**
 * Activity meant to host a fragment whose class comes from the intent's "class" extra.
 */
public class ShowJFragmentActivity extends JYViewController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout fragmentContainerFrame = new FrameLayout(this);

        // A fixed id, so a restored fragment finds its container again
        fragmentContainerFrame.setId(R.id.fragment_container);

        setContentView(fragmentContainerFrame, new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only the first creation adds the fragment; on a restore the fragment manager puts the
        // saved one back.
        if (savedInstanceState ==  null)
        {

            FrameLayout baseFrame = new FrameLayout(this);

            // baseFrame gets an id but is never added to the view hierarchy.
            baseFrame.setId(Utility.getNextViewId());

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
