// Stand-in for the minified base activity the app's screens extend (an androidx FragmentActivity in
// the original build). It is a plain android.app.Activity: the app only asks it for
// getSupportFragmentManager(), whose c(id) returns the layout fragment with that id.
package b.j.a;

import android.app.Activity;

public class e_2 extends Activity {

	private SupportFragmentManager mSupportFragmentManager = null;

	public SupportFragmentManager getSupportFragmentManager() {
		if (mSupportFragmentManager == null)
			mSupportFragmentManager = new SupportFragmentManager(this);
		return mSupportFragmentManager;
	}
}
