/*
 * Implements the voice SDK's call callbacks for a given activity and member. Every callback body
 * is empty, so alerts, answers, releases, failures and media changes have no effect here.
 * CCPHelper can hold an instance of it through setmVoIPListener.
 */
package com.example.filmmessager.VoIP;

import android.app.Activity;

import com.example.filmmessager.logic.model.ModelMember;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.DeviceListener;
import com.hisun.phone.core.voice.listener.OnVoIPListener;

public class VoIPListener implements OnVoIPListener {
	private Activity sampActivity;
	private ModelMember model;

	public VoIPListener(Activity activity, ModelMember model) {
		this.sampActivity = activity;
		this.model = model;
	}

	@Override
	public void onCallAlerting(String callid) {

	}

	@Override
	public void onCallAnswered(String callid) {
	}

	@Override
	public void onCallMediaInitFailed(String arg0, Device.CallType arg1) {
	}

	@Override
	public void onCallMediaInitFailed(String arg0, int arg1) {

	}

	@Override
	public void onCallMediaUpdateRequest(String arg0, int arg1) {
	}

	@Override
	public void onCallMediaUpdateResponse(String arg0, int arg1) {
	}

	@Override
	public void onCallPaused(String arg0) {

	}

	@Override
	public void onCallPausedByRemote(String arg0) {

	}

	@Override
	public void onCallProceeding(String arg0) {

	}

	@Override
	public void onCallReleased(String callid) {

	}

	@Override
	public void onCallTransfered(String arg0, String arg1) {

	}

	/**
	 * Likewise, the interface requires both ratio-change overloads.
	 */
	@Override
	public void onCallVideoRatioChanged(String arg0, String arg1) {

	}

	@Override
	public void onCallVideoRatioChanged(String arg0, int arg1, int arg2) {

	}

	@Override
	public void onCallback(int arg0, String arg1, String arg2) {

	}

	@Override
	public void onMakeCallFailed(String callid, DeviceListener.Reason reason) {
	}

	@Override
	public void onSwitchCallMediaTypeRequest(String arg0, Device.CallType arg1) {

	}

	@Override
	public void onSwitchCallMediaTypeResponse(String arg0, Device.CallType arg1) {

	}

	@Override
	public void onTransferStateSucceed(String arg0, boolean arg1) {

	}

}
