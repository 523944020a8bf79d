// Stand-in for the T map SDK's link to the T map app (minified c.c.a.b0). T map is another app on the
// phone: h() asks the PackageManager whether it is installed, c() lists where to install it from.
package c.c.a;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class b0 {

	/** Package of the T map app. */
	static final String TMAP_PACKAGE = "com.skt.tmap.ku";

	private final Context mContext;

	public b0(Context context) {
		mContext = context;
	}

	/** Whether the T map app is installed. */
	public boolean h() {
		try {
			mContext.getPackageManager().getPackageInfo(TMAP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Install links for the T map app: the store app's link, then the store's web page. */
	public ArrayList<String> c() {
		ArrayList<String> urls = new ArrayList<String>();
		urls.add("market://details?id=" + TMAP_PACKAGE);
		urls.add("https://play.google.com/store/apps/details?id=" + TMAP_PACKAGE);
		return urls;
	}
}
