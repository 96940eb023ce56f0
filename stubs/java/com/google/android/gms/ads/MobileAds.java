// Stand-in for the mobile ads SDK's MobileAds, for this project's build; not the real SDK. There
// is no advert network here, so these calls do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	private MobileAds()
	{
	}

	/** Initializes the SDK. */
	public static void initialize(Context context)
	{
	}

	/** Sets the app volume. */
	public static void setAppVolume(float volume)
	{
	}

	/** Sets the request configuration. */
	public static void setRequestConfiguration(RequestConfiguration configuration)
	{
	}
}
