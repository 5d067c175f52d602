// Stand-in for the cloud IM/VoIP SDK (not available from a registry): entry point that makes and drops devices.
package com.hisun.phone.core.voice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CCPCall {

	static final List<Device> DEVICES = Collections.synchronizedList(new ArrayList<Device>());

	private CCPCall() {
	}

	/** Makes a device for the map's account (ccp_key_ip, ccp_key_port, ccp_key_sid, ccp_key_pwd) and starts its poll thread. */
	public static Device createDevice(DeviceListener listener, Map<String, String> params) {
		Device device = new Device(listener, params);
		DEVICES.add(device);
		device.startPolling();
		return device;
	}

	/** The live list of devices made; a device taken out of it stops polling. */
	public static List<Device> listDevices() {
		return DEVICES;
	}

	public static void shutdown() {
		synchronized (DEVICES) {
			for (Device device : DEVICES) {
				device.stopPolling();
			}
			DEVICES.clear();
		}
	}
}
