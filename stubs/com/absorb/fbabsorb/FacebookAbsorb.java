// Stand-in for the Facebook SDK init wrapper: it only logs that it ran.
package com.absorb.fbabsorb;

import android.app.Activity;
import android.util.Log;

public class FacebookAbsorb {
	public static void init(Activity activity) {
		Log.i("FacebookAbsorb", "init " + activity.getPackageName());
	}
}
