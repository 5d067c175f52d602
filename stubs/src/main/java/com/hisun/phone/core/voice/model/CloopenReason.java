// Stand-in for the cloud IM/VoIP SDK (not available from a registry): outcome of a request (0 = success, else the HTTP status or -1).
package com.hisun.phone.core.voice.model;

public class CloopenReason {

	private final int reason;
	private final String message;

	public CloopenReason(int reason, String message) {
		this.reason = reason;
		this.message = message;
	}

	@Override
	public String toString() {
		return reason + " " + message;
	}
}
