// Stand-in for the Play Core review ReviewInfo, for this project's build; not the real SDK.
package com.google.android.play.core.review;

public class ReviewInfo
{
	ReviewInfo()
	{
	}
}
