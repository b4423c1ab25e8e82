// Stand-in for the Flurry analytics init wrapper: it only logs that it ran.
package com.absorb.absorbflurry;

import android.app.Activity;
import android.util.Log;

public class FlurryApiAbsorb {
	public static void flurryInit(Activity activity) {
		Log.i("FlurryApiAbsorb", "flurryInit " + activity.getPackageName());
	}
}
