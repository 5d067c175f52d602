// Stand-in for the map SDK (not available from a registry): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty body here, whereas the real SDK sets itself up in this call.
	 */
	public static void initialize(Context context) {
	}
}
