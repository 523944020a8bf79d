// Stand-in for the fragment type that SupportFragmentManager.c(id) returns (an androidx Fragment in
// the original build). It is a plain android.app.Fragment; B() is its view.
package b.j.a;

import android.app.Fragment;
import android.view.View;

public class SupportFragment extends Fragment {

	/** The fragment's view, null before onCreateView has run. */
	public View B() {
		return getView();
	}
}
