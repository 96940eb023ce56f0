/*
 * Checks whether another app is installed by asking the PackageManager of AppGlobals.context,
 * which must be set before lookup runs.
 */
package com.lorlezo.ultradominoes.session;

import android.content.pm.PackageManager;

import com.lorlezo.ultradominoes.AppGlobals;
import com.lorlezo.ultradominoes.font.AssetLoader;

/**
 * Tells whether a package is installed on the device.
 */
public class ResourceRegistry {
	/**
	 * The lookup needs no assets, so assets is not kept.
	 */
	public ResourceRegistry(AssetLoader assets) {
	}

	/**
	 * @return 1 when a package named packageName is installed, otherwise 0
	 */
	public int lookup(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown name, and that is the
			// only case mapped to 0; flags 0 asks for no extra details.
			AppGlobals.context.getPackageManager().getPackageInfo(packageName, 0);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
