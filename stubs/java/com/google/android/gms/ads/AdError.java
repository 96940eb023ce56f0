// Stand-in for the mobile ads SDK's AdError, for this project's build; not the real SDK.
package com.google.android.gms.ads;

/**
 * The code and message have no getters here, unlike the SDK's getCode and getMessage.
 */
public class AdError
{
	private final int code;
	private final String message;

	public AdError(int code, String message)
	{
		this.code = code;
		this.message = message;
	}
}
