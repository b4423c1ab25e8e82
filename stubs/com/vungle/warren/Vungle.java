// Stand-in for the Vungle SDK, with no network behind it: once initialised, every placement loads,
// and a played ad is watched to the end. Answers come on the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
	/** The code of a call made before init has succeeded. */
	private static final int NOT_INITIALIZED = 9;
	/** The code of a play of a placement that is not loaded. */
	private static final int NOT_LOADED = 10;

	private static boolean initialized = false;
	private static final Set<String> loaded = new HashSet<>();

	public static void init(String appId, Context context, InitCallback callback) {
		answer(() -> {
			initialized = true;
			callback.onSuccess();
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void loadAd(String placementId, LoadAdCallback callback) {
		answer(() -> {
			if (!initialized) {
				callback.onError(placementId, new VungleException(NOT_INITIALIZED));
			} else {
				loaded.add(placementId);
				callback.onAdLoad(placementId);
			}
		});
	}

	public static boolean canPlayAd(String placementId) {
		return loaded.contains(placementId);
	}

	public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
		if (initialized && loaded.remove(placementId)) {
			answer(() -> {
				callback.onAdStart(placementId);
				callback.onAdEnd(placementId, true, false);
			});
		} else {
			VungleException error = new VungleException(initialized ? NOT_LOADED : NOT_INITIALIZED);
			answer(() -> callback.onError(placementId, error));
		}
	}

	private static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
