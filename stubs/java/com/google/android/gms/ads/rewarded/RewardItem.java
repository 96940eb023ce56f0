// Stand-in for the mobile ads SDK's RewardItem, for this project's build; not the real SDK.
package com.google.android.gms.ads.rewarded;

/**
 * There is no amount or type here, whereas the SDK's reward item carries both.
 */
public class RewardItem
{
	public RewardItem()
	{
	}
}
