// Stand-in for the mobile ads SDK's FullScreenContentCallback, for this project's build; not the
// real SDK.
package com.google.android.gms.ads;

/**
 * Both methods are abstract here, unlike the SDK's empty defaults, so every callback must override
 * both.
 */
public abstract class FullScreenContentCallback
{
	/** The ad was dismissed. */
	public abstract void onAdDismissedFullScreenContent();

	/** The ad failed to show. */
	public abstract void onAdFailedToShowFullScreenContent(AdError adError);
}
