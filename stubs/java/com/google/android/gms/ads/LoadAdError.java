// Stand-in for the mobile ads SDK's LoadAdError, for this project's build; not the real SDK.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
	public LoadAdError(int code, String message)
	{
		super(code, message);
	}
}
