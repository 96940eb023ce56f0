// Stand-in for the mobile ads SDK's RewardedAdLoadCallback, for this project's build; not the
// real SDK.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback
{
	/** The load failed. */
	public abstract void onAdFailedToLoad(LoadAdError loadAdError);

	/** The ad loaded. */
	public abstract void onAdLoaded(RewardedAd rewardedAd);
}
