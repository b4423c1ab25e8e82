/*
 * Wraps the Vungle SDK in one lazily created instance. InitVideo calls Vungle.init; the first
 * auto-cached ad posts a single MSG_LOAD_VIDEO, which loads every video placement. ShowVideo and
 * ShowAd play the first placement that can play and store it in showId. When the ad ends, the
 * shared PlayAdCallback queues a reload of that same placement through a main-looper Handler.
 * Errors with exception code 9 from the init, load or play callbacks run initVungleAd again, and
 * CanPlay requests video loads when its check fails.
 */
package com.zenbevio.purchasing.googleplay.ad.advungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.unity.ads.RewardBasedVideo;
import com.zenbevio.purchasing.googleplay.ad.AdApi;
import com.zenbevio.purchasing.googleplay.ad.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleMgr {

	private Activity mActivity = null;

	private int curType;
	private static final int MSG_LOAD_VIDEO = 1;
	private static final int MSG_LOAD_VIDEO_AD = 2;
	private static final int MSG_LOAD_VIDEO_AD_ERROR = 5;
	private static VungleMgr Instance = null;
	/**
	 * Set to true at most once and never reset, so onAutoCacheAdAvailable posts MSG_LOAD_VIDEO
	 * only on its first call.
	 */
	private boolean isLoadRewarderVideo = false;
	private String vungleId = "YOUR_VUNGLE_APP_ID";
	/**
	 * The order of this array is the order of preference in getPlacementId. CanPlay(2) checks only
	 * the first entry.
	 */
	private String[] VideoPlacementList = new String[] { "REWARD-5346538", "DEFAULT-8607030" };
	private String[] AdPlacementList = new String[] { "DEFAULT-8607030" };
	/**
	 * Holds the placement last passed to playAd; onAdEnd reloads this id through
	 * MSG_LOAD_VIDEO_AD.
	 */
	private static String showId = "";

	private AdConfig globalAdConfig = new AdConfig();

	private VungleMgr(Activity activity) {
		this.mActivity = activity;
	}

	public static VungleMgr getInstance(Activity activity) {
		if (Instance == null) {
			Instance = new VungleMgr(activity);
		}

		return Instance;
	}

	private void initVungleAd() {
		try {
			// Initialization is asynchronous, and its outcome arrives only through this callback.
			Vungle.init(vungleId, mActivity.getApplicationContext(), new InitCallback() {

				@Override
				public void onSuccess() {
					Logger.i("vungle init success");
				}

				@Override
				public void onError(Throwable throwable) {
					try {
						Logger.i("vungle error:" + throwable.toString());
						// A throwable that is not a VungleException fails this cast and is caught
						// and logged below.
						VungleException exception = (VungleException) throwable;
						// code 9: SDK not initialized, so initialize again
						if (exception.getExceptionCode() == 9) {
							initVungleAd();
						}
					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
				}

				@Override
				public void onAutoCacheAdAvailable(String placementId) {
					Logger.i("vungle CacheAd:" + placementId);
					RewardBasedVideo.loadAd = true;
					// For example, two cached-ad events in a row set loadAd both times but post
					// MSG_LOAD_VIDEO only for the first.
					if (!isLoadRewarderVideo) {
						isLoadRewarderVideo = true;
						GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
					}
				}
			});
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (Error e) {

		}
	}

	public void InitVideo() {
		try {
			initVungleAd();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (Error e) {

		}
	}

	public void ShowVideo() {
		Logger.i("播放vungle激励视频广告");
		try {
			if (VideoPlacementList != null && VideoPlacementList.length > 0) {
				if (Vungle.isInitialized()) {
					String PLACEMENT_ID = getPlacementId();
					// getPlacementId returns "" when no video placement can play, so nothing plays
					// and no callback fires.
					if (!"".equals(PLACEMENT_ID)) {
						Logger.i("Vungle PLACEMENT_ID=" + PLACEMENT_ID);
						showId = PLACEMENT_ID;
						Vungle.playAd(PLACEMENT_ID, null, vunglePlayAdCallback);
					}
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} catch (Error e) {

		}
	}

	public void ShowAd() {
		Logger.i("播放vungle插屏视频广告");
		// Stops at the first interstitial placement that can play; if none can, nothing happens.
		for (String PLACEMENT_ID : AdPlacementList) {
			// To play a specific placement
			if (Vungle.canPlayAd(PLACEMENT_ID) && Vungle.isInitialized()) {
				showId = PLACEMENT_ID;
				Vungle.playAd(PLACEMENT_ID, null, vunglePlayAdCallback);
				break;
			}
		}
	}

	private String getPlacementId() {
		String PLACEMENT_ID = "";
		// Returns the first playable entry. If the first cannot play but the second can, the
		// second is returned; if neither can, "" is returned.
		for (String placement : VideoPlacementList) {
			if (Vungle.canPlayAd(placement)) {
				// To play a specific placement
				if (Vungle.isInitialized()) {
					PLACEMENT_ID = placement;
					break;
				}
			}
		}
		return PLACEMENT_ID;
	}
	
	// 类型1 ad 类型2 视频
	public boolean CanPlay(int type) {
		// Type 2 checks only the first video placement and asks for loads when it is not ready.
		// Type 1 checks only the first interstitial placement. Any other type returns false.
		boolean result = false;
		switch (type) {
		case 2:
			if (!"".equals(vungleId) && VideoPlacementList != null && VideoPlacementList.length > 0) {
				String videoPlacementId = VideoPlacementList[0];
				if (Vungle.canPlayAd(videoPlacementId) && Vungle.isInitialized()) {
					result = true;
				} else {
					result = false;
					// A miss returns false now and requests loads on the UI thread, so a later
					// call can return true once a load succeeds.
					RequestVungleVideos();
				}
				break;
			}
			// without a video placement, fall through to the interstitial check
		case 1:
			if (0 < AdPlacementList.length) {
				String adPlacementId = AdPlacementList[0];
				if (Vungle.canPlayAd(adPlacementId) && Vungle.isInitialized()) {
					result = true;
				} else {
					result = false;
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	public void RequestVungleVideos() {
		// Without an activity there is no UI thread to post to, so no load is requested.
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (globalAdConfig != null) {
					globalAdConfig.setMuted(true);
				}
				// Every video placement is requested, not only the one CanPlay checked.
				for (String PLACEMENT_ID : VideoPlacementList) {
					Vungle.loadAd(PLACEMENT_ID, vungleLoadAdCallback);
				}

			}
		});
	}

	private void RequestNextVideo(final String id) {
		// Before anything has played, showId is still "", so nothing is reloaded.
		if ("".equals(id)) {
			return;
		}
		Vungle.loadAd(id, vungleLoadAdCallback);
	}

	private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {

		@Override
		public void onAdLoad(String placementId) {
			Logger.i("onAdLoad vungle id = " + placementId);
			// A successful load sets only the shared flag; no AdApi callback fires for loads.
			RewardBasedVideo.loadAd = true;
		}

		@Override
		public void onError(String id, Throwable throwable) {
			try {
				Logger.i("vungle error:" + throwable.toString());
				VungleException exception = (VungleException) throwable;
				// Code 9 starts initialization again; any other code is only logged.
				if (exception.getExceptionCode() == 9) {
					initVungleAd();
				}
			} catch (ClassCastException e) {
				Logger.i(e.getMessage());
			} catch (Error e) {

			}
		}
	};

	private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
		@Override
		public void onAdStart(String id) {
			Logger.i("Vungle开始");
			if (AdApi.getInstance().mCallback != null) {
				AdApi.getInstance().mCallback.onAdOpened();
				AdApi.getInstance().mCallback.onAdStarted();
			}
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			// A completed play rewards 1 and then closes; an incomplete play only closes.
			if (completed) {
				if (AdApi.getInstance().mCallback != null) {
					Logger.i("Vungle发奖");
					AdApi.getInstance().mCallback.onAdRewarded("reward", 1f);
					AdApi.getInstance().mCallback.onAdClosed();
				}
			} else {
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdClosed();
				}
			}
			if (isCTAClicked) {
				if (AdApi.getInstance().mCallback != null) {
					AdApi.getInstance().mCallback.onAdClosed();
				}
			}
			// Every play end, completed or not, queues a reload of the placement that just played.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO_AD);
		}

		@Override
		public void onError(String id, Throwable throwable) {

			Logger.i("vungle error:" + throwable.toString());

			try {
				VungleException exception = (VungleException) throwable;
				if (exception.getExceptionCode() == 9) {
					initVungleAd();
				}
			} catch (ClassCastException e) {
				Logger.i(e.getMessage());
			}
		}
	};

	private Handler mHandler = null;

	/**
	 * Created lazily on the main looper, so reloads posted from SDK callbacks run on the main
	 * thread.
	 */
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOAD_VIDEO:
						RequestVungleVideos();
						break;
					case MSG_LOAD_VIDEO_AD:
						RequestNextVideo(showId);
						break;
					case MSG_LOAD_VIDEO_AD_ERROR:
						// This message carries the placement id in msg.obj; control then runs into
						// default, which does nothing more.
						String id = (String) msg.obj;
						RequestNextVideo(id);
					default:
						break;
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}
}
