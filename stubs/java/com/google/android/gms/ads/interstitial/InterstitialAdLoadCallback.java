// Stand-in for the mobile ads SDK's InterstitialAdLoadCallback, for this project's build; not the
// real SDK.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback
{
	/** The load failed. */
	public abstract void onAdFailedToLoad(LoadAdError loadAdError);

	/** The ad loaded. */
	public abstract void onAdLoaded(InterstitialAd interstitialAd);
}
