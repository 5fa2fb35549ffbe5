// Stand-in for the support library's android.support.v4.app.FragmentActivity. The app works with the
// platform fragments (getFragmentManager()), so a plain Activity does all it needs.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
