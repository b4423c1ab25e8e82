// Stand-in for the Facebook Audience Network SDK's interstitial, with no network behind it:
// loadAd always fills, and a shown ad is displayed then dismissed. Answers come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			listener.onAdLoaded(this);
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/** A stand-in's ad never expires. */
	public boolean isAdInvalidated() {
		return false;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onInterstitialDisplayed(this);
			listener.onLoggingImpression(this);
			listener.onInterstitialDismissed(this);
		});
	}
}
