// Stand-in for the fragment manager that b.j.a.e_2.getSupportFragmentManager() returns. c(id) looks
// the fragment up in the activity's own android.app.FragmentManager.
package b.j.a;

import android.app.Activity;

public class SupportFragmentManager {

	private final Activity mActivity;

	SupportFragmentManager(Activity activity) {
		mActivity = activity;
	}

	/** The fragment with this id (declared in the layout), or null when there is none. */
	public SupportFragment c(int id) {
		return (SupportFragment) mActivity.getFragmentManager().findFragmentById(id);
	}
}
