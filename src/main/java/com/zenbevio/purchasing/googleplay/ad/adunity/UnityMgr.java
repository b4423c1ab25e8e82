/*
 * Wraps Unity Ads in one lazily created instance. Initialization happens once, on whichever of
 * InitAd or InitVideo is called first, and the type it receives is never read. SDK listener events
 * are passed to the shared AdApi callback when one is set; any placement that becomes ready also
 * sets RewardBasedVideo.loadAd. ShowVideo tries the "rewardedVideo" placement first and falls back
 * to "video".
 */
package com.zenbevio.purchasing.googleplay.ad.adunity;

import android.app.Activity;

import com.google.unity.ads.RewardBasedVideo;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityMgr {

	private Activity mActivity = null;

	private int curType;
	private boolean isInitUnity = false;

	public static final int VIDEO = 1;
	public static final int AD = 2;

	private static UnityMgr Manager = null;

	private UnityMgr(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Only the first call's activity is stored; later arguments are ignored.
	 */
	public static UnityMgr getInstance(Activity activity) {
		if (Manager == null) {
			Manager = new UnityMgr(activity);
		}

		return Manager;
	}

	public void InitAd() {
		// InitAd and InitVideo share this flag, and it is set before initializing. After either
		// one runs, the other does nothing, even if initialization later fails.
		if (isInitUnity == false) {
			isInitUnity = true;
			initUnityAd2(AD);
		}
	}

	public void InitVideo() {
		if (isInitUnity == false) {
			isInitUnity = true;
			initUnityAd2(VIDEO);
		}
	}

	private void initUnityAd2(int type) {
		initUnityAd(type);

	}

	private void initUnityAd(int type) {
		Logger.d("Unity init");

		UnityAds.initialize(mActivity, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
			@Override
			public void onUnityAdsStart(String placementId) {
				Logger.i("Unity onUnityAdsStart=" + placementId);
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdOpened();
					AdApi.getInstance().mCallback.onAdStarted();
				}
			}

			@Override
			public void onUnityAdsReady(String placementId) {
				Logger.i("Unity onUnityAdsReady=" + placementId);
				// Any placement becoming ready sets the shared flag and reports a load, whichever
				// placement it is.
				RewardBasedVideo.loadAd = true;
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdLoaded();
				}
			}

			@Override
			public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
				Logger.i("Unity onUnityAdsFinish=" + result);
				// onAdCompleted fires for every finish state, before the state-specific calls, and
				// only COMPLETED grants the reward. For example, SKIPPED gives onAdCompleted then
				// onAdClosed, with no onAdRewarded.
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdCompleted();
				}
				switch (result) {
				case SKIPPED:
					if (AdApi.getInstance().mCallback != null) {
						AdApi.getInstance().mCallback.onAdClosed();

					}
					break;
				case ERROR:
					if (AdApi.getInstance().mCallback != null) {
						AdApi.getInstance().mCallback.onAdClosed();
					}
					break;
				case COMPLETED:
					if (AdApi.getInstance().mCallback != null) {
						AdApi.getInstance().mCallback.onAdRewarded("reward", 1f);
						AdApi.getInstance().mCallback.onAdClosed();
					}
					break;
				}
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError result, String placementId) {
				Logger.i("Unity onUnityAdsError=" + placementId + "errorCode :" + result);
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdFailedToLoad("No Fill");
				}
			}
		});
	}

	public void ShowVideo() {
		Logger.i("播放unity广告");
		if (UnityAds.isReady("rewardedVideo")) {
			// Shows through AdApi.mActivity rather than the mActivity stored here. When neither
			// placement is ready, nothing happens and no callback fires.
			UnityAds.show(AdApi.mActivity, "rewardedVideo");
		} else if (UnityAds.isReady("video")) {
			UnityAds.show(AdApi.mActivity, "video");
		}
	}

	public boolean CanPlay() {
		// Uses the no-argument readiness check, which names neither of the placements that
		// ShowVideo tries.
		Logger.i("unity广告canplay:" + UnityAds.isReady());
		return UnityAds.isReady();
	}
}
