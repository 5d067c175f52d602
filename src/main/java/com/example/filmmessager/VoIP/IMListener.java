/*
 * Receives instant-message callbacks from the voice SDK and passes each received message to a
 * Handler, as what 1 with the message as obj. The other callbacks do nothing.
 */
package com.example.filmmessager.VoIP;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.filmmessager.logic.model.ModelMember;
import com.hisun.phone.core.voice.listener.OnIMListener;
import com.hisun.phone.core.voice.model.CloopenReason;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

public class IMListener implements OnIMListener {

	private Context mContext;
	private ModelMember mMember;
	private Handler receiveHandler;

	public IMListener(Context context, ModelMember member) {
		this.mContext = context;
		this.mMember = member;
	}

	@Override
	public void onConfirmIntanceMessage(CloopenReason arg0) {
	}

	@Override
	public void onDownloadAttached(CloopenReason arg0, String arg1) {

	}

	@Override
	public void onFinishedPlaying() {

	}

	@Override
	public void onReceiveInstanceMessage(InstanceMsg arg0) {
		Message msg = new Message();
		msg.obj = arg0;
		msg.what = 1;
		// receiveHandler must be set first. PushService sets it before attaching this listener to
		// the device; without it this line throws NullPointerException.
		this.receiveHandler.sendMessage(msg);
	}

	@Override
	public void onRecordingAmplitude(double arg0) {

	}

	@Override
	public void onRecordingTimeOut(long arg0) {

	}

	@Override
	public void onSendInstanceMessage(CloopenReason arg0, InstanceMsg arg1) {

	}

	public Handler getReceiveHandler() {
		return receiveHandler;
	}

	/**
	 * Replacing the handler redirects later messages, while messages already sent stay with the
	 * old handler.
	 */
	public void setReceiveHandler(Handler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}
}
