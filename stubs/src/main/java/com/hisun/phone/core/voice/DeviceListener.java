// Stand-in for the cloud IM/VoIP SDK (not available from a registry): connection state of a device.
package com.hisun.phone.core.voice;

public interface DeviceListener {

	/**
	 * No constants here, so onReceiveEvents can only ever get null; the real SDK's enum names the
	 * events it reports.
	 */
	enum CCPEvents {
	}

	enum Reason {
		NETWORK_ERROR, AUTH_FAILED
	}

	void onReceiveEvents(CCPEvents events);

	void onFirewallPolicyEnabled();

	void onDisconnect(Reason reason);

	void onConnected();
}
