// Stand-in for the cloud IM/VoIP SDK (not available from a registry): an instant message carrying a file.
package com.hisun.phone.core.voice.model.im;

public class IMAttachedMsg extends InstanceMsg {

	private final String fileUrl;
	private final String userData;

	/** fileUrl: the URL the relay serves the file at (received) or the local path (sent). */
	public IMAttachedMsg(String fileUrl, String userData) {
		this.fileUrl = fileUrl;
		this.userData = userData;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getUserData() {
		return userData;
	}
}
