/*
 * Starts MainActivity for a member who is already logged in, then starts the PushService that
 * MainActivity asked for, so that pushes from a ChatPeer reach the app. It also reads what the
 * peer received in the form the app uses, a ChatModel. start() first resets static flags that
 * survive between tests. It waits for CCPHelper's IM listener and skips queued service starts
 * until it finds the one with action "yingyue.START".
 */
package com.example.filmmessager.view.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.view.activities.MainActivity;
import com.google.gson.Gson;
import com.hisun.phone.core.voice.model.im.IMTextMsg;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the app as it starts for the logged-in member (made after the ChatPeer), with its VoIP device and PushService. */
final class PushApp {
	/**
	 * Returns the activity only after PushService has run its start command.
	 */
	static MainActivity start() throws Exception {
		// Closes a static dialog that may still be open from another test.
		CommonMethod.CloseDialog();
		// Clears the static running flag, so MainActivity's start sets its own state.
		RecieveManager.IsActivityRunning = false;
		Field connecting = MainActivity.class.getDeclaredField("mVoIPConnecting"); // a static an earlier test may leave set
		connecting.setAccessible(true);
		connecting.set(null, false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The push service needs CCPHelper's IM listener, so the service is started only after the
		// listener exists.
		TestServer.waitFor(() -> CCPHelper.getInstance().getmIMListener() != null);
		Intent started;
		// Discards other queued service starts until it finds the one whose action is
		// "yingyue.START".
		while (!"yingyue.START".equals((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getAction())) {
		}
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		return a;
	}

	/** The n-th message (from 1) the peer got, read as the app reads it (PushService): user data with the text as content. */
	static ChatModel received(ChatPeer peer, int n) throws Exception {
		// n counts from 1, so the message is at index n - 1 once n or more messages have arrived.
		TestServer.waitFor(() -> peer.received.size() >= n);
		IMTextMsg t = (IMTextMsg) peer.received.get(n - 1);
		// The ChatModel travels as JSON in the user data and the text travels as the message, so
		// the two are put back together here.
		ChatModel c = new Gson().fromJson(t.getUserData(), ChatModel.class);
		c.setContent(t.getMessage());
		return c;
	}
}
