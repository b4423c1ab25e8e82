package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;

import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.OverideActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the part of the game's C# scripts, which are not in this repository: launches the launcher
 * activity, hands AdApi a listener that prints each callback, then makes the calls named in -Dcalls.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(OverideActivity.class).setup().get();
		AdApi ads = AdApi.getInstance();
		ads.initAd(activity, (UnityRewardBasedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { UnityRewardBasedVideoAdListener.class }, (proxy, method, args) -> {
					System.out.println("listener: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				}));

		for (String call : System.getProperty("calls", "checkCanPlay load showVideo wait showAd").split(" ")) {
			System.out.println("> " + call);
			switch (call) {
			case "checkCanPlay":
				ads.checkCanPlay(activity);
				break;
			case "showVideo":
				ads.showVideo();
				break;
			case "showAd":
				ads.showAd();
				break;
			case "wait":
				Thread.sleep(2100);
				break;
			case "load":
				// initAd's worker sends the last of its staggered loads after 10 s.
				for (int i = 0; i < 150 && !UnityAds.isReady(); i++) {
					Thread.sleep(100);
					ShadowLooper.idleMainLooper();
				}
				break;
			default:
				throw new IllegalArgumentException("unknown call: " + call);
			}
			ShadowLooper.idleMainLooper();
		}
	}
}
