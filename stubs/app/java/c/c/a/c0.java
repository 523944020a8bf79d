// Stand-in for the T map SDK's map view (minified c.c.a.c0). T map is another app on the phone; Option
// makes one of these only to hand it the API key and the logo position, and never shows it. The key
// check of the stand-in always refuses; nobody listens for the answer here, so nothing more happens.
package c.c.a;

import android.content.Context;
import android.view.View;

public class c0 extends View {

	/** Where the T map logo sits on the map. */
	public enum o {
		POSITION_BOTTOMRIGHT
	}

	private String mApiKey = null;
	private o mLogoPosition = o.POSITION_BOTTOMRIGHT;

	public c0(Context context) {
		super(context);
	}

	public void setSKTMapApiKey(String apiKey) {
		mApiKey = apiKey;
	}

	public void setTMapLogoPosition(o position) {
		mLogoPosition = position;
	}
}
