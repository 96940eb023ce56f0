// Stand-in for the mobile ads SDK's InterstitialAd, for this project's build; not the real SDK.
// No advert network exists here: a load answers "no fill" unless a test sets fill, and a shown
// ad is dismissed at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd
{
	/** When true, a load delivers a new ad through onAdLoaded(ad); otherwise onAdFailedToLoad(no fill). */
	public static volatile boolean fill = false;

	private FullScreenContentCallback callback;

	private InterstitialAd()
	{
	}

	/** Loads an ad; the answer is posted to the main looper. */
	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback)
	{
		// The adUnitId and request are ignored; only the static fill decides the answer.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (fill)
					loadCallback.onAdLoaded(new InterstitialAd());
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

	/** Shows the ad, which is dismissed at once; the dismissal is posted to the main looper. */
	public void show(Activity activity)
	{
		final FullScreenContentCallback shown = callback;
		// The dismissal comes with no showing callback and no user action, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (shown != null)
					shown.onAdDismissedFullScreenContent();
			}
		});
	}
}
