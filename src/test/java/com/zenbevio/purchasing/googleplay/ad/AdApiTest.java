/*
 * Drives AdApi against the Facebook, Vungle and Unity ad classes on Robolectric's main looper and
 * records every callback the game listener receives, in order. Each test first resets all static
 * state. Loads that initAd starts are waited for in real time, while answers posted to the main
 * looper run only when a test idles it. The tests check the fallback from one network to another,
 * the two-second guard between plays, reload timing after errors, and the helpers AdApi and the
 * managers expose.
 */
package com.zenbevio.purchasing.googleplay.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.unity.ads.UnityRewardBasedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.OverideActivity;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.vungle.warren.Vungle;
import com.zenbevio.purchasing.googleplay.ad.adfacebook.FacebookMgr;
import com.zenbevio.purchasing.googleplay.ad.adunity.UnityMgr;
import com.zenbevio.purchasing.googleplay.ad.advungle.VungleMgr;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
	/**
	 * The proxy records a call as its name plus Arrays.toString(args), so a reward of type
	 * "reward" and amount 1.0f reads exactly like this.
	 */
	private static final String REWARD = "onAdRewarded[reward, 1.0]";

	/**
	 * Holds the game callbacks in the order received; assertions compare whole lists, so both
	 * order and count matter.
	 */
	private final List<String> heard = new ArrayList<>();
	private final UnityRewardBasedVideoAdListener game = (UnityRewardBasedVideoAdListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { UnityRewardBasedVideoAdListener.class },
			(proxy, method, args) -> {
				// No-argument methods get null args, so they are recorded by name alone, such as
				// "onAdLoaded".
				heard.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
				return null;
			});
	private Activity activity;

	/** The singletons and the stand-ins' state outlive a test in Robolectric's sandbox: start each afresh. */
	@Before
	public void launch() throws Exception {
		// Instance fields are skipped; non-final statics become false or null, and final static
		// collections are emptied in place, because they cannot be reassigned.
		for (Class<?> type : new Class<?>[] { AdApi.class, FacebookMgr.class, VungleMgr.class, UnityMgr.class,
				Vungle.class, UnityAdsImplementation.class }) {
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				} else if (!Modifier.isFinal(field.getModifiers())) {
					field.set(null, field.getType() == boolean.class ? false : null);
				} else if (field.get(null) instanceof Collection) {
					((Collection<?>) field.get(null)).clear();
				}
			}
		}
		activity = Robolectric.buildActivity(OverideActivity.class).setup().get();
	}

	/** Waits, in real time, for initAd's worker to send its last load (after 10 s), and for its answers. */
	private void awaitLoads() throws InterruptedException {
		// Polls at most 150 times with 100 ms sleeps, about 15 s, and stops as soon as any Unity
		// placement is ready.
		for (int i = 0; i < 150 && !UnityAds.isReady(); i++) {
			Thread.sleep(100);
			// Runs the answers that were posted to the main looper while the thread slept.
			ShadowLooper.idleMainLooper();
		}
	}

	private void initAndLoad() throws InterruptedException {
		AdApi.getInstance().initAd(activity, game);
		awaitLoads();
		// Clearing here means each test sees only the callbacks its own calls produce.
		heard.clear();
	}

	@Test
	public void initAdLoadsEachNetwork() throws Exception {
		AdApi.getInstance().initAd(activity, game);
		awaitLoads();
		assertTrue(FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO));
		assertTrue(FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_AD));
		assertTrue(Vungle.isInitialized());
		assertTrue(UnityAds.isReady("video") && UnityAds.isReady("rewardedVideo"));
		assertTrue(heard.contains("onAdLoaded"));
		// Shows that initAd ran the Flurry setup and logged the configured key exactly as written.
		assertTrue(ShadowLog.getLogsForTag("FlurryHelper").stream()
				.anyMatch(log -> log.msg.equals("flurryApiKey:YOUR_FLURRY_API_KEY")));
	}

	@Test
	public void checkCanPlaySaysNoFillThenPlaysOnceWithinTwoSeconds() throws Exception {
		AdApi api = AdApi.getInstance();
		api.initAd(activity, game);
		// Nothing has been answered yet, so checkCanPlay finds no network ready, shows a toast and
		// reports one failure.
		api.checkCanPlay(activity);
		assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("onAdFailedToLoad[No fill]"), heard);

		awaitLoads();
		heard.clear();
		api.checkCanPlay(activity);
		ShadowLooper.idleMainLooper();
		// One full play ends with onAdLoaded from the reload that follows closing.
		assertEquals(List.of("onAdOpened", "onAdStarted", "onAdCompleted", REWARD, "onAdClosed", "onAdLoaded"), heard);

		heard.clear();
		// A call straight after the last play hears nothing at all.
		api.checkCanPlay(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), heard);
	}

	@Test
	public void showVideoRotatesFromFacebookToTheOtherNetworks() throws Exception {
		initAndLoad();
		AdApi.getInstance().showVideo();
		// Facebook marks its video as consumed at once, before the looper runs the answers.
		assertFalse(FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO));
		ShadowLooper.idleMainLooper();

		// Vungle's placements are not loaded yet, so Unity plays, one placement a call.
		AdApi.getInstance().showVideo();
		// The rewardedVideo placement is removed from the ready set when shown, while video stays
		// ready.
		assertFalse(UnityAds.isReady("rewardedVideo"));
		assertTrue(UnityAds.isReady("video"));
		ShadowLooper.idleMainLooper();
		// One reward comes from Facebook and one from Unity.
		assertEquals(2, Collections.frequency(heard, REWARD));
	}

	@Test
	public void showAdShowsTheFacebookInterstitialFirstThenGuardsTwoSeconds() throws Exception {
		initAndLoad();
		AdApi.getInstance().showAd();
		assertFalse(FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_AD));
		// showAd uses only the interstitial and leaves the rewarded video loaded.
		assertTrue(FacebookMgr.getInstance(activity).CanPlay(FacebookMgr.SHOW_VIDEO));
		ShadowLooper.idleMainLooper();

		AdApi.getInstance().showAd();
		// The second call falls within the guard, so no Unity placement is used.
		assertTrue(UnityAds.isReady("rewardedVideo"));
	}

	@Test
	public void adEventsReachTheGameWithTheirReloads() throws Exception {
		initAndLoad();
		// Reads the private listener to feed it errors directly.
		RewardedVideoAdListener facebook = (RewardedVideoAdListener) read(FacebookMgr.class, "videoAdListener",
				FacebookMgr.getInstance(activity));
		facebook.onError(null, new AdError(1001, "network"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		// Error code 1001 reports the failure at once but does not reload within 59 s.
		assertEquals(List.of("onAdFailedToLoad[No fill]"), heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The reload answers somewhere between 59 and 61 s after the error.
		assertEquals(List.of("onAdFailedToLoad[No fill]", "onAdLoaded"), heard);

		heard.clear();
		facebook.onError(null, new AdError(3001, "server"));
		ShadowLooper.idleMainLooper();
		// Code 3001 takes the other path: the failure and the reload both arrive as soon as the
		// looper idles.
		assertEquals(List.of("onAdFailedToLoad[No fill]", "onAdLoaded"), heard);

		// Reads the static listener that UnityAds.initialize stored; the owner is null because the
		// field is static.
		IUnityAdsListener unity = (IUnityAdsListener) read(UnityAdsImplementation.class, "listener", null);
		heard.clear();
		unity.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
		// A skipped finish closes the ad with no reward.
		assertEquals(List.of("onAdCompleted", "onAdClosed"), heard);
		heard.clear();
		unity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
		// A completed rewardedVideo finish adds the reward between onAdCompleted and onAdClosed.
		assertEquals(List.of("onAdCompleted", REWARD, "onAdClosed"), heard);
	}

	@Test
	public void vungleNotInitialisedInitialisesAgain() {
		// CanPlay reports false before init and starts Vungle's initialisation, which completes on
		// the next idle.
		assertFalse(VungleMgr.getInstance(activity).CanPlay(2));
		ShadowLooper.idleMainLooper();
		assertTrue(Vungle.isInitialized());
	}

	@Test
	public void parseErrorToEventGivesCodeAndDescription() throws Exception {
		JSONObject event = new JSONObject(AdApi.getInstance().parseErrorToEvent(3, "timeout"));
		assertEquals(2, event.length());
		// The error code comes back as a string, not a number.
		assertEquals("3", event.getString("error_code"));
		assertEquals("timeout", event.getString("error_description"));
	}

	@Test
	public void isInstallReadsThePackageBeforeTheFirstAmpersand() {
		FacebookMgr facebook = FacebookMgr.getInstance(activity);
		// Only the text before the first '&' is looked up as a package name; an unknown package
		// and null both give false.
		assertTrue(facebook.isInstall(activity, activity.getPackageName() + "&x=1"));
		assertFalse(facebook.isInstall(activity, "com.example.missing"));
		assertFalse(facebook.isInstall(activity, null));
	}

	@Test
	public void publicManagerCallsPlayAndInitialise() throws Exception {
		// Setting the callback directly lets the managers run without initAd and its staggered
		// loads.
		AdApi.getInstance().mCallback = game;
		VungleMgr vungle = VungleMgr.getInstance(activity);
		vungle.InitVideo();
		ShadowLooper.idleMainLooper();
		vungle.CanPlay(2);
		ShadowLooper.idleMainLooper();
		vungle.ShowAd();
		ShadowLooper.idleMainLooper();
		// A Vungle play reaches the game without onAdCompleted.
		assertEquals(List.of("onAdOpened", "onAdStarted", REWARD, "onAdClosed"), heard);

		heard.clear();
		UnityMgr.getInstance(activity).InitAd();
		UnityMgr.getInstance(activity).InitAd();
		ShadowLooper.idleMainLooper();
		// Two InitAd calls in a row produce exactly two onAdLoaded calls.
		assertEquals(List.of("onAdLoaded", "onAdLoaded"), heard);
	}

	/**
	 * Reads a declared field reflectively; pass null as owner for a static field.
	 */
	private static Object read(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
