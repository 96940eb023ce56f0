// Stand-in for the mobile ads SDK's RequestConfiguration, for this project's build; not the real
// SDK.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration
{
	private RequestConfiguration()
	{
	}

	public static class Builder
	{
		public Builder()
		{
		}

		/** Builds the configuration. */
		public RequestConfiguration build()
		{
			return new RequestConfiguration();
		}

		/** Sets the test device ids. */
		public Builder setTestDeviceIds(List<String> testDeviceIds)
		{
			// The ids are dropped, so the built configuration marks no test devices, unlike the
			// SDK's.
			return this;
		}
	}
}
