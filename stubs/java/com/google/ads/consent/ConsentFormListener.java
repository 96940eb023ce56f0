// Stand-in for the consent SDK's ConsentFormListener, for this project's build; not the real SDK.
package com.google.ads.consent;

/**
 * These callbacks are abstract here, unlike the SDK's empty-bodied ones, so every listener must
 * override all four.
 */
public abstract class ConsentFormListener
{
	/** The form was closed. */
	public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

	/** The form failed to load. */
	public abstract void onConsentFormError(String errorDescription);

	/** The form was loaded. */
	public abstract void onConsentFormLoaded();

	/** The form was opened. */
	public abstract void onConsentFormOpened();
}
