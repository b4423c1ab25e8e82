/*
 * Runs a rotation across three video ad sources. initAd runs once: it stores the activity and
 * callback and starts analytics. It then starts a background thread that posts load messages 5 s
 * apart to a main-looper Handler, which calls each manager's init on the UI thread.
 * checkCanPlay/showVideo and showAd choose which ready source to show, using lastShowFb and
 * lastShowUnity so consecutive shows alternate between sources. isShowAllAd is a 2 s guard against
 * repeated taps. mActivity is static and read by nearly every method, so initAd must run before
 * anything else.
 */
package com.zenbevio.purchasing.googleplay.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.absorb.absorbflurry.FlurryApiAbsorb;
import com.absorb.fbabsorb.FacebookAbsorb;
import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.HashMap;

import org.json.JSONObject;

public class AdApi {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static AdApi instance = null;

	/**
	 * Assigned only in initAd. The show, load and log paths all dereference it, so they need
	 * initAd to have run first.
	 */
	public static Activity mActivity = null;
	public UnityRewardBasedVideoAdListener mCallback = null;
	private boolean isInit = false;
	/**
	 * Rotation state: set when Facebook was the source just shown, which makes the next show try
	 * Facebook last.
	 */
	private boolean lastShowFb = false;
	private boolean lastShowUnity = false;
	/**
	 * Set when a show starts and cleared by a helper thread after 2 s. While it is set, a show
	 * request only logs.
	 */
	private boolean isShowAllAd = false;

	private AdApi() {
	}

	public static AdApi getInstance() {
		if (instance == null) {
			instance = new AdApi();
		}
		return instance;
	}
	
	/**
	 * Guarded by isInit, so a second call does nothing, even with a different activity or
	 * callback. Loads are staggered: Facebook at about 0 s, Vungle at about 5 s and Unity at about
	 * 10 s after the call.
	 */
	public void initAd(Activity activity,final UnityRewardBasedVideoAdListener callBack) {
		if(!isInit)
		{	
			Logger.i("initAd");
			isInit=true;
			mActivity = activity;
			mCallback = callBack;

			FlurryApiAbsorb.flurryInit(mActivity);
			FacebookAbsorb.init(mActivity);
			
			// The UI-thread runnable only starts a new thread, so the two 5 s sleeps never block
			// the UI thread. The messages it sends are handled on the main looper.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					new Thread() {
						public void run() {
							try {
								AdApi.this.GetHandler().sendEmptyMessage(LOAD_FACEBOOK);
			
								// 延迟5s启动第二个广告源
								Thread.sleep(5000);
								AdApi.this.GetHandler().sendEmptyMessage(LOAD_VUNGLE);
								
								// 延迟5s启动第三个广告源
								Thread.sleep(5000);
								AdApi.this.GetHandler().sendEmptyMessage(LOAD_UNITY);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
			
						};
					}.start();
				}
			});
		}	
	}

	/**
	 * Reads the "flurryApiKey" meta-data entry from the app's manifest and logs it. A missing
	 * package is caught and only printed.
	 */
	public void logInit() {
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);  
			String key = appInfo.metaData.getString("flurryApiKey");
			Log.i("FlurryHelper", "flurryApiKey:" + key);  	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A show goes ahead only if at least one source reports ready and no show started in the last
	 * 2 s. Otherwise it toasts and reports "No fill" to the callback when one is set.
	 */
	public void checkCanPlay(Activity activity) {
		if (FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO) || UnityAdsImplementation.isReady() || VungleMgr.getInstance(activity).CanPlay(2)) {
			if(isShowAllAd) {
				Logger.i("防止连播，广告延迟2s后点击");
			}
			else {
				// Set here rather than in showVideo, so a direct call to showVideo skips the guard
				// but still starts the 2 s clearing thread.
				isShowAllAd = true;
				showVideo();
			}
		} else {
			Toast.makeText(activity, "please try later!", Toast.LENGTH_SHORT).show();

			if(getInstance().mCallback!=null) {
				getInstance().mCallback.onAdFailedToLoad("No fill");
			}
		}
	}
	
	/**
	 * Whenever Facebook was not shown last, Facebook is tried first. Example, starting with both
	 * flags false and everything ready: call 1 shows Facebook (lastShowFb true), call 2 shows
	 * Vungle (lastShowUnity true, lastShowFb false), and call 3 shows Facebook again. If no source
	 * is ready, nothing is shown and both flags keep their values.
	 */
	public void showVideo() {
		// 2s后解除防连播限制
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
					isShowAllAd = false;
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}

			};
		}.start();			
		
		// 根据上次播放的广告源，在各广告源之间轮换
		Logger.i("播放广告");
		// lastShowFb and lastShowUnity pick which source is tried first, and a source that is not
		// ready falls through to the next. Facebook is asked for SHOW_VIDEO and Vungle with
		// CanPlay(2) here. showAd asks Facebook for SHOW_AD and Vungle with CanPlay(1).
		if(!lastShowFb){
			if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
				FacebookMgr.getInstance(mActivity).ShowVideo();
				lastShowFb = true;
			}
			else if(!lastShowUnity)	{
				if (UnityAdsImplementation.isReady()) 
				{
					Logger.i("播放广告UnityAds1");

					// Prefers "rewardedVideo" and falls back to "video", so one tap shows one ad.
					if (UnityAdsImplementation.isReady("rewardedVideo")) {
						UnityAdsImplementation.show(mActivity, "rewardedVideo");
					}
					else if (UnityAdsImplementation.isReady("video")) {
						UnityAdsImplementation.show(mActivity, "video");
					}
					// Clearing both flags means the next call tries Facebook first and then comes
					// back to this Unity-first branch.
					lastShowUnity = false;
					lastShowFb = false;
				}
				else if (VungleMgr.getInstance(mActivity).CanPlay(2)) {
					VungleMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = false;
					lastShowFb = false;
				}
				else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
					FacebookMgr.getInstance(mActivity).ShowVideo();
					lastShowFb = true;
				}
			}
			else{
				if (VungleMgr.getInstance(mActivity).CanPlay(2)) 
				{
					VungleMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = false;
					lastShowFb = false;
				}
				else if (UnityAdsImplementation.isReady()) 
				{
					Logger.i("播放广告UnityAds2");

					if (UnityAdsImplementation.isReady("rewardedVideo")) {
						UnityAdsImplementation.show(mActivity, "rewardedVideo");
					}
					else if (UnityAdsImplementation.isReady("video")) {
						UnityAdsImplementation.show(mActivity, "video");

					}
					// Setting lastShowUnity here sends the next call, when Facebook is not ready,
					// to the Vungle-first branch above.
					lastShowUnity = true;
					lastShowFb = false;
				} 
				else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
					FacebookMgr.getInstance(mActivity).ShowVideo();
					lastShowFb = true;
				}
			}
		}
		else{
			// Facebook was shown last, so in both branches below it is tried only after the other
			// two sources.
			if (!lastShowUnity) 
			{
				if(VungleMgr.getInstance(mActivity).CanPlay(2))
				{
					VungleMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = true;
					lastShowFb = false;
				}
				else if (UnityAdsImplementation.isReady()) 
				{
					Logger.i("播放广告UnityAds3");

					if (UnityAdsImplementation.isReady("rewardedVideo")) {
						UnityAdsImplementation.show(mActivity, "rewardedVideo");
					}
					else if (UnityAdsImplementation.isReady("video")) {
						UnityAdsImplementation.show(mActivity, "video");
					}
					lastShowUnity = true;
					lastShowFb = false;
				} 
				else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO)) {
					FacebookMgr.getInstance(mActivity).ShowVideo();
					lastShowFb = true;
				}
			}
			else{
				 if (UnityAdsImplementation.isReady()) 
				 {
					Logger.i("播放广告UnityAds4");

					if (UnityAdsImplementation.isReady("rewardedVideo")) {
						UnityAdsImplementation.show(mActivity, "rewardedVideo");
					}
					else if (UnityAdsImplementation.isReady("video")) {
						UnityAdsImplementation.show(mActivity, "video");
					}
					lastShowUnity = true;
					lastShowFb = false;
				}
				else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_VIDEO))
				{
					FacebookMgr.getInstance(mActivity).ShowVideo();
					lastShowFb = true;
				}
				else if(VungleMgr.getInstance(mActivity).CanPlay(2))
				{
					VungleMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = false;
					lastShowFb = false;
				}
			}
		}
	}
	
	/**
	 * Unlike showVideo, this checks and sets the 2 s guard itself. It uses UnityMgr for Unity,
	 * Vungle's CanPlay(1), and Facebook's SHOW_AD readiness. When the guard is set, it only logs.
	 */
	public void showAd() {
		if(isShowAllAd) {
			Logger.i("防止连播，广告延迟2s后点击");
		}
		else {
			isShowAllAd = true;

			// 2s后解除防连播限制
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
						isShowAllAd = false;
					} catch (Exception e) {
						Logger.printStackTrace(e);
					}

				};
			}.start();			
			
			Logger.i("播放广告");
			if(!lastShowFb){
				if (FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
					FacebookMgr.getInstance(mActivity).ShowAd();
					
					lastShowFb = true;
				}
				else{
					// lastShowUnity decides whether UnityMgr or Vungle is tried first when
					// Facebook's SHOW_AD slot is not ready.
					if(lastShowUnity)
					{
						if (UnityMgr.getInstance(mActivity).CanPlay()) {
							UnityMgr.getInstance(mActivity).ShowVideo();
							lastShowUnity = false;
							lastShowFb = false;
						}

						else if(VungleMgr.getInstance(mActivity).CanPlay(1))
						{
							VungleMgr.getInstance(mActivity).ShowVideo();
							// After a Vungle show lastShowUnity is set, so the next fallback tries
							// UnityMgr first.
							lastShowUnity = true;
							lastShowFb = false;
						}
						else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
							FacebookMgr.getInstance(mActivity).ShowVideo();
							lastShowFb = true;
						}
					}
					else
					{
						if(VungleMgr.getInstance(mActivity).CanPlay(1))
						{
							VungleMgr.getInstance(mActivity).ShowVideo();
							lastShowUnity = true;
							lastShowFb = false;
						}
						else if (UnityMgr.getInstance(mActivity).CanPlay()) {
							UnityMgr.getInstance(mActivity).ShowVideo();
							lastShowUnity = false;
							lastShowFb = false;
						}
						else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
							FacebookMgr.getInstance(mActivity).ShowVideo();
							lastShowFb = true;
						}
					}
				}
			}
			else {
				// Facebook was shown last, so Vungle and then UnityMgr come before Facebook.
				if (VungleMgr.getInstance(mActivity).CanPlay(1)) 
				{
					VungleMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = true;
					lastShowFb = false;
				}
				else if(UnityMgr.getInstance(mActivity).CanPlay()) {
					UnityMgr.getInstance(mActivity).ShowVideo();
					lastShowUnity = false;
					lastShowFb = false;
				}
				else if(FacebookMgr.getInstance(mActivity).CanPlay(FacebookMgr.SHOW_AD)) {
					FacebookMgr.getInstance(mActivity).ShowVideo();
					lastShowFb = true;
				}
			}
		}
	}

	/**
	 * Message codes for the handler's switch. initAd sends only the three load codes, and INIT
	 * opens TestActivity.
	 */
	private final int LOAD_FACEBOOK = 1;
	private final int LOAD_VUNGLE = 2;
	private final int LOAD_UNITY = 3;
	private final int INIT = 4;

	private Handler mHandler = null;

	/**
	 * Created on first use, which is normally from initAd's background thread. Binding it to the
	 * main looper makes every dispatch run on the main thread. Each case handles its code before
	 * calling the default dispatch, and handleMessage is not overridden here.
	 */
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case LOAD_FACEBOOK:
						// Logs the analytics key at the same moment Facebook loading begins, which
						// is the first stage of initAd's staggered schedule.
						logInit();
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								FacebookMgr.getInstance(mActivity).InitVideo(); // 第一个广告
								FacebookMgr.getInstance(mActivity).InitAd(); // 第二个广告
							}
						});
						break;

					case LOAD_VUNGLE:
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								VungleMgr.getInstance(mActivity).InitVideo();
							}
						});
						break;

					case LOAD_UNITY:
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								UnityMgr.getInstance(mActivity).InitVideo();
							}
						});
						break;
					case INIT:
						Log.i("adtrace", "跳转");

						Intent intent = new Intent(mActivity, TestActivity.class);

						mActivity.startActivity(intent);
						break;
					default:
						break;
					}

					super.dispatchMessage(msg);
				}
			};
		}

		return mHandler;
	}

	/**
	 * Passes callbackMethod and eventName to a fixed Unity game object via UnitySendMessage. Any
	 * exception is printed and not rethrown.
	 */
	private void sendUnityEvent(String callbackMethod, String eventName) {
		try {
			Log.i("adtrace", "sendUnityEvent" + callbackMethod);
			UnityPlayer.UnitySendMessage("IronSourceEvents", callbackMethod, eventName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the code and text in a JSON object whose code is stored as a string. For example, 3
	 * and "No fill" give error_code "3" and error_description "No fill", with key order set by the
	 * HashMap. If building fails, it returns an empty string.
	 */
	public String parseErrorToEvent(int errorCode, String str) {
		String message = "";
		HashMap hashMap = new HashMap();
		try {
			hashMap.put("error_code", String.valueOf(errorCode));
			hashMap.put("error_description", str);
			message = new JSONObject(hashMap).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
