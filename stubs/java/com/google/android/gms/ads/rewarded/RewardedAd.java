// Stand-in for the mobile ads SDK's RewardedAd, for this project's build; not the real SDK. No
// advert network exists here: a load answers "no fill" unless a test sets fill, and a shown ad
// grants its reward only when a test sets reward, then is dismissed at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
	/** When true, a load delivers a new ad through onAdLoaded(ad); otherwise onAdFailedToLoad(no fill). */
	public static volatile boolean fill = false;
	/** When true, showing an ad calls the reward listener before the dismissal. */
	public static volatile boolean reward = false;

	private FullScreenContentCallback callback;

	private RewardedAd()
	{
	}

	/** Loads an ad; the answer is posted to the main looper. */
	public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback)
	{
		// The adUnitId and request are ignored; only the static fill decides the answer.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (fill)
					loadCallback.onAdLoaded(new RewardedAd());
				else
					loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
			}
		});
	}

	/** Sets the full screen content callback. */
	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		this.callback = callback;
	}

	/** Shows the ad: posts the reward (when enabled) and then the dismissal to the main looper. */
	public void show(Activity activity, final OnUserEarnedRewardListener rewardListener)
	{
		final FullScreenContentCallback shown = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// The reward depends only on the static flag, not on the user watching the ad as
				// in the SDK.
				if (reward && rewardListener != null)
					rewardListener.onUserEarnedReward(new RewardItem());
				if (shown != null)
					shown.onAdDismissedFullScreenContent();
			}
		});
	}
}
