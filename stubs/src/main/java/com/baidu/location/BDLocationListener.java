// Stand-in for the location SDK (not available from a registry): receives fixes on the main looper.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
