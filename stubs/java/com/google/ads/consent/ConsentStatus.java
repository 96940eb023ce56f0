// Stand-in for the consent SDK's ConsentStatus, for this project's build; not the real SDK.
package com.google.ads.consent;

public enum ConsentStatus
{
	UNKNOWN,
	NON_PERSONALIZED,
	PERSONALIZED
}
