// Stand-in for the T map SDK's map view. T map is another app on the phone; Option makes one of these
// only to hand it the API key and the logo position, and never shows it; it keeps the two and does
// nothing more.
package ext.tmap.api;

import android.content.Context;
import android.view.View;

public class TMapView extends View {

	/** Where the T map logo sits on the map. */
	public enum LogoPosition {
		POSITION_BOTTOMRIGHT
	}

	private String mApiKey = null;
	private LogoPosition mLogoPosition = LogoPosition.POSITION_BOTTOMRIGHT;

	public TMapView(Context context) {
		super(context);
	}

	public void setSKTMapApiKey(String apiKey) {
		mApiKey = apiKey;
	}

	public void setTMapLogoPosition(LogoPosition position) {
		mLogoPosition = position;
	}
}
