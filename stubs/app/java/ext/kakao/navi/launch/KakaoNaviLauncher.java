// Stand-in for the Kakao Navi launcher. Kakao Navi is another app on the phone: isNaviInstalled asks
// the PackageManager, getNaviIntent is an Intent to that app carrying the destination and options.
package ext.kakao.navi.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kakao.sdk.navi.model.Location;
import com.kakao.sdk.navi.model.NaviOption;

public class KakaoNaviLauncher {

	/** Package of the Kakao Navi app. */
	static final String NAVI_PACKAGE = "com.locnall.KimGiSa";

	public boolean isNaviInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(NAVI_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public Intent getNaviIntent(Location destination, NaviOption option) {
		Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(NAVI_PACKAGE);
		intent.putExtra("name", destination.getName());
		intent.putExtra("x", destination.getX());
		intent.putExtra("y", destination.getY());
		intent.putExtra("coordType", option.getCoordType().name());
		return intent;
	}
}
