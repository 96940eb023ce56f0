// Stand-in for the mobile ads SDK's AdRequest, for this project's build; not the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public Builder()
		{
		}

		/** Adds network extras for the given adapter class. */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras)
		{
			// The extras are dropped, whereas the SDK adds them to the request.
			return this;
		}

		/** Builds the request. */
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
