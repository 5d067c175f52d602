// Stand-in for the cloud IM/VoIP SDK (not available from a registry): a text instant message.
package com.hisun.phone.core.voice.model.im;

public class IMTextMsg extends InstanceMsg {

	private final String message;
	private final String userData;

	public IMTextMsg(String message, String userData) {
		this.message = message;
		this.userData = userData;
	}

	public String getMessage() {
		return message;
	}

	public String getUserData() {
		return userData;
	}
}
