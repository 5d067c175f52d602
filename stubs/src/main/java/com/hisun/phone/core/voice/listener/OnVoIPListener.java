// Stand-in for the cloud IM/VoIP SDK (not available from a registry): voice-call callbacks, told on the main looper.
package com.hisun.phone.core.voice.listener;

import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;

public interface OnVoIPListener {

	void onCallAlerting(String callId);

	void onCallAnswered(String callId);

	void onCallMediaInitFailed(String callId, Device.CallType type);

	void onCallMediaInitFailed(String callId, int reason);

	void onCallMediaUpdateRequest(String callId, int reason);

	void onCallMediaUpdateResponse(String callId, int reason);

	void onCallPaused(String callId);

	void onCallPausedByRemote(String callId);

	void onCallProceeding(String callId);

	void onCallReleased(String callId);

	void onCallTransfered(String callId, String destination);

	void onCallVideoRatioChanged(String callId, String resolution);

	void onCallVideoRatioChanged(String callId, int width, int height);

	void onCallback(int status, String self, String destination);

	void onMakeCallFailed(String callId, DeviceListener.Reason reason);

	void onSwitchCallMediaTypeRequest(String callId, Device.CallType type);

	void onSwitchCallMediaTypeResponse(String callId, Device.CallType type);

	void onTransferStateSucceed(String callId, boolean succeeded);
}
