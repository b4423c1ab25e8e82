// Stand-in for the Google Mobile Ads Unity plug-in's RewardBasedVideo: only the flag that the ad managers set.
package com.google.unity.ads;

public class RewardBasedVideo {
	public static boolean loadAd = false;
}
