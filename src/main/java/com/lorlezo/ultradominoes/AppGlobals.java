/*
 * Static slots for the context and main-looper handler that the activity constructor fills.
 */
package com.lorlezo.ultradominoes;

import android.content.Context;
import android.os.Handler;

public class AppGlobals
{
	public static Context context;
	public static Handler handler;
}
