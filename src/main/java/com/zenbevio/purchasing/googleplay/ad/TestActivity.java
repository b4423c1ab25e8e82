package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;

/**
 * Opened by AdApi on its INIT message.
 */
public class TestActivity extends Activity {
}
