// Stand-in for the consent SDK's ConsentForm, for this project's build; not the real SDK. No
// form is shown: loading and showing answer from the static fields below, which a test may set.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm
{
	/** The status the closed callback onConsentFormClosed(status, false) reports after show. */
	public static volatile ConsentStatus status = ConsentStatus.NON_PERSONALIZED;
	/** When non-null, load answers onConsentFormError(error) instead of onConsentFormLoaded(). */
	public static volatile String error = null;

	private final ConsentFormListener listener;

	private ConsentForm(ConsentFormListener listener)
	{
		this.listener = listener;
	}

	/** Loads the form; the answer is posted to the main looper. */
	public void load()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener == null)
					return;
				if (error != null)
					listener.onConsentFormError(error);
				else
					listener.onConsentFormLoaded();
			}
		});
	}

	/** Shows the form: posts opened, then closed with the configured status. */
	public void show()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener == null)
					return;
				listener.onConsentFormOpened();
				// Here userPrefersAdFree is always false; in the SDK it reports whether the user
				// picked the ad-free option.
				listener.onConsentFormClosed(status, Boolean.FALSE);
			}
		});
	}

	private static void post(Runnable runnable)
	{
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static class Builder
	{
		private ConsentFormListener listener;

		/**
		 * The context and privacy URL are ignored here, whereas the SDK builds its form from them.
		 */
		public Builder(Context context, URL privacyUrl)
		{
		}

		/** Sets the listener. */
		public Builder withListener(ConsentFormListener listener)
		{
			this.listener = listener;
			return this;
		}

		/** Offers the non-personalized ads option. */
		public Builder withNonPersonalizedAdsOption()
		{
			return this;
		}

		/** Builds the form. */
		public ConsentForm build()
		{
			return new ConsentForm(listener);
		}
	}
}
