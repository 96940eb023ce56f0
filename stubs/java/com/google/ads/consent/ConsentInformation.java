// Stand-in for the consent SDK's ConsentInformation, for this project's build; not the real SDK.
// No consent server exists here: an update answers from the static fields below, which a test
// may set before the app asks.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation
{
	/** The status an update answers through onConsentInfoUpdated(status). */
	public static volatile ConsentStatus status = ConsentStatus.UNKNOWN;
	/** What isRequestLocationInEeaOrUnknown() returns. */
	public static volatile boolean inEea = false;
	/** When non-null, an update answers onFailedToUpdateConsentInfo(error) instead of onConsentInfoUpdated(status). */
	public static volatile String error = null;

	private static ConsentInformation instance;

	private ConsentInformation()
	{
	}

	/** Returns the shared instance. */
	public static synchronized ConsentInformation getInstance(Context context)
	{
		if (instance == null)
			instance = new ConsentInformation();
		return instance;
	}

	/** Requests a consent information update; the answer is posted to the main looper. */
	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener)
	{
		// The publisherIds are ignored, unlike the SDK, which sends them to its server.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (error != null)
					listener.onFailedToUpdateConsentInfo(error);
				else
					listener.onConsentInfoUpdated(status);
			}
		});
	}

	/** Whether the request location is in the EEA or unknown. */
	public boolean isRequestLocationInEeaOrUnknown()
	{
		// This is read from the static field; the SDK answers from what its last update found.
		return inEea;
	}
}
