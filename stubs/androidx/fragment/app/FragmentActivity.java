// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment is not served): an
// Activity whose support fragment manager is the platform one.
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
