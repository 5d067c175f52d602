// Stand-in for the cloud IM/VoIP SDK (not available from a registry): instant-message callbacks, told on the main looper.
package com.hisun.phone.core.voice.listener;

import com.hisun.phone.core.voice.model.CloopenReason;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

public interface OnIMListener {

	void onConfirmIntanceMessage(CloopenReason reason);

	void onDownloadAttached(CloopenReason reason, String fileName);

	void onFinishedPlaying();

	void onReceiveInstanceMessage(InstanceMsg msg);

	void onRecordingAmplitude(double amplitude);

	void onRecordingTimeOut(long millis);

	void onSendInstanceMessage(CloopenReason reason, InstanceMsg msg);
}
