/*
 * Plays the other member of a chat. The constructor first resets the static VoIP state (CCPHelper,
 * the SDK, RecieveManager's flag and MainActivity's connecting flag), because that state outlives
 * a test in the same sandbox. It then registers a new member on the stub server and creates a
 * second SDK device signed in as that member. loginNewMember also replaces the app's login, so the
 * app's own member has to log in after this constructor runs. Incoming messages pass through an
 * IMListener whose handler appends them to received. send attaches the same kind of user-data JSON
 * the app attaches.
 */
package com.example.filmmessager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.IMListener;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.activities.MainActivity;
import com.google.gson.Gson;
import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: the other member's side, a second device of the SDK stand-in on that member's VoIP sub-account. */
public final class ChatPeer {
	public final ModelMember member;
	public final Device device;
	public final List<InstanceMsg> received = new CopyOnWriteArrayList<InstanceMsg>();

	/** Registers the peer; call before logging in the app's own member. Drops the VoIP state an earlier test left. */
	public ChatPeer(String phone) throws Exception {
		CCPHelper.getInstance().release();
		CCPCall.shutdown();
		RecieveManager.IsActivityRunning = false;
		Field connecting = MainActivity.class.getDeclaredField("mVoIPConnecting"); // left set if a test ended while connecting
		connecting.setAccessible(true);
		// mVoIPConnecting is static, so it is set on a null target.
		connecting.set(null, false);
		member = TestServer.loginNewMember(phone);
		Map<String, String> map = new HashMap<String, String>();
		map.put("ccp_key_ip", "127.0.0.1");
		// This is the stub server's port, so this device meets the app's device on the same
		// server.
		map.put("ccp_key_port", "" + TestServer.start().port());
		map.put("ccp_key_sid", member.getVOIP_ID());
		map.put("ccp_key_pwd", member.getVoip_pwd());
		device = CCPCall.createDevice(null, map);
		IMListener l = new IMListener(null, member);
		// The handler is bound to the main looper, so received only grows when that looper is
		// idled, as TestServer.waitFor does.
		l.setReceiveHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add((InstanceMsg) msg.obj);
			}
		});
		device.setOnIMListener(l);
	}

	/** Sends to the member as the app does: the content as text or attached file, the ChatModel with blank content as user data. */
	public void send(ModelMember to, ConstValues.Chat_MsgType type, String text, String file) {
		// The JSON carries the sender's id, the type, the nickname and the picture URL, with an
		// empty content; the text or file travels in the message itself.
		String userData = new Gson().toJson(new ChatModel(member.getId(), type, "", member.getNickName(), member.getHeadImageUrl()));
		device.sendInstanceMessage(to.getVOIP_ID(), text, file, userData);
	}
}
