// Stand-in for the mobile ads SDK's OnUserEarnedRewardListener, for this project's build; not the
// real SDK.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener
{
	/** The user earned the reward. */
	void onUserEarnedReward(RewardItem rewardItem);
}
