// Stand-in for the Unity Ads SDK, with no network behind it: initialize makes a game's two default
// placements ready, and a shown ad is watched to the end, then ready again. Answers come on the main looper.
package com.unity3d.services.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashSet;
import java.util.Set;

public class UnityAdsImplementation {
	private static final String[] DEFAULT_PLACEMENTS = { "video", "rewardedVideo" };

	private static IUnityAdsListener listener = null;
	private static final Set<String> ready = new HashSet<>();

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		for (String placementId : DEFAULT_PLACEMENTS) {
			fill(placementId);
		}
	}

	public static boolean isReady() {
		return !ready.isEmpty();
	}

	public static boolean isReady(String placementId) {
		return ready.contains(placementId);
	}

	public static void show(Activity activity, String placementId) {
		if (!ready.remove(placementId)) {
			answer(() -> listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, placementId));
			return;
		}
		answer(() -> {
			listener.onUnityAdsStart(placementId);
			listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
		});
		fill(placementId);
	}

	private static void fill(String placementId) {
		answer(() -> {
			ready.add(placementId);
			listener.onUnityAdsReady(placementId);
		});
	}

	private static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
