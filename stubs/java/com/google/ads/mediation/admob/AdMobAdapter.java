// Stand-in for the AdMob mediation adapter class, for this project's build; not the real SDK.
// Only its class object is used, as the key for network extras in an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter
{
}
