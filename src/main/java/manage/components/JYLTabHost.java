/*
 * Tab host that asks an optional FragmentTabSelectable before each tab switch and skips the switch
 * when the answer is no.
 */
package manage.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class JYLTabHost extends FragmentTabHost {
    FragmentTabSelectable fragmentTabSelectable;

    public void setFragmentTabSelectable(FragmentTabSelectable fragmentTabSelectable) {
        this.fragmentTabSelectable = fragmentTabSelectable;
    }

    public JYLTabHost(Context context) {
        super(context);
    }

    public JYLTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentTab(int index) {
        // Any exception from the switch is swallowed, so a failing switch never reaches the
        // caller.
        try {
            // With no callback set, every index is allowed.
            if (fragmentTabSelectable != null) {
                if (fragmentTabSelectable.canSelectTab(index))
                    super.setCurrentTab(index);
            }else
                super.setCurrentTab(index);
        } catch (Exception r) {

        }
    }

    public interface FragmentTabSelectable {
        boolean canSelectTab(int index);
    }
}
