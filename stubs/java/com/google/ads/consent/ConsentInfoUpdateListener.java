// Stand-in for the consent SDK's ConsentInfoUpdateListener, for this project's build; not the
// real SDK.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener
{
	/** The consent information update failed. */
	void onFailedToUpdateConsentInfo(String errorDescription);

	/** The consent information was updated. */
	void onConsentInfoUpdated(ConsentStatus consentStatus);
}
