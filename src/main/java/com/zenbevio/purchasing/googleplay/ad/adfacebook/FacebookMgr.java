/*
 * Wraps the Facebook Audience Network rewarded-video and interstitial ads in one lazily created
 * instance that keeps the Activity from the first getInstance call. InitVideo and InitAd must run
 * first: until then both ad fields are null, so ShowVideo, ShowAd and CanPlay do nothing or return
 * false. The SDK listeners pass events on to the shared AdApi callback when one is set. They also
 * schedule reloads by posting message codes to a main-looper Handler, whose dispatchMessage calls
 * RequestVideo or RequestAd. A loaded rewarded video also sets the shared RewardBasedVideo.loadAd
 * flag.
 */
package com.zenbevio.purchasing.googleplay.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.unity.ads.RewardBasedVideo;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;

public class FacebookMgr {

	/**
	 * Type values that CanPlay accepts; any other value makes CanPlay return false.
	 */
	public static final int SHOW_VIDEO = 1;
	public static final int SHOW_AD = 2;

	/**
	 * Handler message codes; dispatchMessage in GetHandler acts only on these two and ignores any
	 * other code.
	 */
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_AD = 5;
	private static FacebookMgr _instance = null;
	private Activity mActivity = null;
	private RewardedVideoAd rewardedVideoAd;
	private InterstitialAd interstitialAd;
	private String fbVideoId = "YOUR_FACEBOOK_VIDEO_PLACEMENT_ID";
	private String id = "";
    
	private FacebookMgr(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Only the first call's activity is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static FacebookMgr getInstance(Activity activity) {
		if (_instance == null) {
			_instance = new FacebookMgr(activity);
		}
		return _instance;
	}

	public void InitVideo() {
		Logger.d("FB init");
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		// The listener is attached before loadAd, so the load result reaches videoAdListener.
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}

	public void InitAd() {
		// placementId is declared further down, but as an instance field it is already set before
		// any method can run.
		Logger.d("Facebook AD开始初始化:" + placementId);
		interstitialAd = new InterstitialAd(mActivity, placementId);
		interstitialAd.setAdListener(interstitialAdListener);
		interstitialAd.loadAd();
	}

	public void ShowAd() {
		Logger.i("播放FB插屏广告");
		// Nothing is shown and no callback fires when the interstitial is missing or not yet
		// loaded.
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
		}
	}

	public void ShowVideo() {
		Logger.i("播放FB广告");
		if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
			try {
				rewardedVideoAd.show();
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * Reached only through MSG_LOAD_VIDEO. It destroys the old video object and builds a fresh
	 * one, unlike RequestAd, which reloads the existing interstitial.
	 */
	private void RequestVideo() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		}
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
	}

	private void RequestAd() {
		// If InitAd never ran there is no interstitial, and this request does nothing.
		if (interstitialAd != null) {
			interstitialAd.loadAd();
		}
	}

	RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {
			Logger.d("onError:" + adError.getErrorMessage());
			// These five codes delay the retry by 60000 ms (60 s); any other code reloads at once.
			// In both cases the caller is told "No fill".
			if (adError.getErrorCode() == 1002 ||
					adError.getErrorCode() == 1000 ||
					adError.getErrorCode() == 1001 ||
					adError.getErrorCode() == 2000 ||
					adError.getErrorCode() == 2001)
			{
				GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 60000);
			} else {
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
			if (AdApi.getInstance().mCallback != null) {
				AdApi.getInstance().mCallback.onAdFailedToLoad("No fill");
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d("onAdLoaded:" + ad.getPlacementId());
			RewardBasedVideo.loadAd = true;
			if (AdApi.getInstance().mCallback != null) {
				AdApi.getInstance().mCallback.onAdLoaded();
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.d("onAdClicked:" + ad.getPlacementId());
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			// An impression is reported to the caller as both opened and started, in that order.
			Logger.d("onFbRewardDisplayed:" + ad.getPlacementId());
			if (AdApi.getInstance().mCallback != null) {
				AdApi.getInstance().mCallback.onAdOpened();
				AdApi.getInstance().mCallback.onAdStarted();
			}
		}

		@Override
		public void onRewardedVideoCompleted() {
			Logger.i("发奖");
			if (AdApi.getInstance().mCallback != null) {
				// Completion grants a fixed reward of 1 with the label "reward", after
				// onAdCompleted.
				AdApi.getInstance().mCallback.onAdCompleted();
				AdApi.getInstance().mCallback.onAdRewarded("reward", 1f);
			}
		}

		@Override
		public void onRewardedVideoClosed() {
			// A new video load is queued as soon as the video closes, so CanPlay(SHOW_VIDEO) can
			// turn true again once that load finishes.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			if (AdApi.getInstance().mCallback != null) {
				AdApi.getInstance().mCallback.onAdClosed();
			}
		}

	};

	String placementId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
	InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			Logger.d("onInterstitialDisplayed:" + ad.getPlacementId());
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			Logger.d("onInterstitialDismissed:" + ad.getPlacementId());
			// The interstitial is reloaded 30000 ms (30 s) after it is dismissed.
			GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 30000);
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			Logger.d("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
			// Only these five codes schedule a retry, after 60 s. Other interstitial errors are
			// only logged, and the AdApi callback is not told.
			if (adError.getErrorCode() == 1002 ||
					adError.getErrorCode() == 1000 ||
					adError.getErrorCode() == 1001 ||
					adError.getErrorCode() == 2000 ||
					adError.getErrorCode() == 2001)
			{
				GetHandler().sendEmptyMessageDelayed(MSG_LOAD_AD, 60000);
			}
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d("onAdLoaded:" + ad.getPlacementId());
		}

		@Override
		public void onAdClicked(Ad ad) {
			Logger.d("onAdClicked:" + ad.getPlacementId());
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.d("onLoggingImpression:" + ad.getPlacementId());
		}
	};

	private Handler mHandler = null;

	/**
	 * The Handler is created lazily on the main looper, so RequestAd and RequestVideo run on the
	 * main thread whichever thread posted the message.
	 */
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOAD_AD:
						RequestAd();
						break;
					case MSG_LOAD_VIDEO:
						RequestVideo();
						break;
					default:
						break;
					}
					// The base dispatch still runs after the switch, so any message callback or
					// handleMessage logic is kept.
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}

	public boolean CanPlay(int type) {
		boolean ret = false;
		switch (type) {
		case SHOW_VIDEO:
			if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
				ret = true;
			}
			break;
		case SHOW_AD:
			if (interstitialAd != null && interstitialAd.isAdLoaded()) {
				ret = true;
				// An ad that is loaded but invalidated returns false and queues a reload. For
				// example, with SHOW_AD, loaded true and invalidated true, the result is false and
				// MSG_LOAD_AD is posted.
				if (interstitialAd.isAdInvalidated()) {
					GetHandler().sendEmptyMessage(MSG_LOAD_AD);
					ret = false;
				}
			}
			break;
		}
		return ret;
	}

	/**
	 * 本地应用，判断是否安装
	 */
	public boolean isInstall(Context context, String package_name) {
		PackageInfo packInfo = null;
		try {
			// Only the text before the first '&' is looked up, so "com.example.app&x=1" is checked
			// as "com.example.app".
			if (package_name.contains("&")) {
				int index = package_name.indexOf("&");
				package_name = package_name.substring(0, index);
			}
			// A missing package throws NameNotFoundException, and a null name throws on contains;
			// both are caught and return false.
			packInfo = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			if (packInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
