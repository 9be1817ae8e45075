// Stand-in for the Baidu location SDK, which no registry serves: receives positions from a LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	/** Called on the main thread. */
	void onReceiveLocation(BDLocation location);
}
