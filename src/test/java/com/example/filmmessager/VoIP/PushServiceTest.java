/*
 * Checks what happens when a chat message arrives while no activity is in front. Each test makes
 * the peer first, logs in its own member, and lets MainActivity set up until CCPHelper holds a
 * device. It then builds PushService from the intent MainActivity queued, so the service gets the
 * same extras. MainActivity is paused and stopped before the peer sends. The assertions read the
 * message table, the notification manager and the receivers registered for the "mqtt" action. The
 * second test starts the service twice and checks that the message is stored once and the receiver
 * is released on destroy.
 */
package com.example.filmmessager.VoIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.ConstValues.Chat_MsgType;
import com.example.filmmessager.logic.SQLite.MessageDao;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.activities.MainActivity;
import com.hisun.phone.core.voice.CCPCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

// J26: MainActivity connected the VoIP device and started PushService; with no activity in front a chat message is
// stored and notified, and tapping the notification opens the new-messages list without connecting a second time.
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aMessageWhileNoActivityRunsIsStoredNotifiedAndOpensTheList() throws Exception {
		// The peer comes first: its constructor resets the shared VoIP state and logs the peer in,
		// and the next call makes me the app's user.
		ChatPeer peer = new ChatPeer("13927000021");
		final ModelMember me = TestServer.loginNewMember("13927000022");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The device is connected without blocking set-up, so the queued service intent is read
		// only after the device exists.
		TestServer.waitFor(() -> CCPHelper.getInstance().getDevice() != null);
		// Robolectric does not run started services itself. The service is built from the intent
		// MainActivity asked to start, created, and given one start command with start id 1.
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// a receiver for the app's own "mqtt" broadcast must be registered not exported (targetSdk 34 refuses it otherwise)
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("mqtt")) {
				assertTrue(w.broadcastReceiver.toString(), (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
		// Paused and stopped but not destroyed, so MainActivity stays alive with nothing in front.
		main.pause().stop();

		peer.send(me, Chat_MsgType.TEXT, "晚上见", null);
		// The row is written outside the test thread, so the test polls until the table holds
		// exactly one message.
		TestServer.waitFor(() -> new MessageDao(app).getMsgList(me.getId(), peer.member.getId()).size() == 1);
		assertEquals("晚上见", new MessageDao(app).getMsgList(me.getId(), peer.member.getId()).get(0).getContent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for the one message.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Robolectric exposes the intent saved in the notification's PendingIntent, which is what
		// a tap would launch.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// the tap starts MainActivity again: it must not connect a second device nor start PushService again
		int devices = CCPCall.listDevices().size();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		TestServer.waitFor(() -> true);
		assertEquals(devices, CCPCall.listDevices().size());
		// Null means no service start was queued after the one consumed above.
		assertNull(shadowOf(app).getNextStartedService());
		ListView list = (ListView) opened.findViewById(R.id.contentListView);
		assertEquals(1, list.getAdapter().getCount());
		// The row shows the message text, and its counter reads 1 for one unread message.
		assertEquals("晚上见", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mTrendTextView)).getText().toString());
		assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mCounter)).getText().toString());
	}

	@Test
	public void aServiceStartedTwiceStoresAMessageOnceAndLetsGoOfItsReceiverAtDestroy() throws Exception {
		ChatPeer peer = new ChatPeer("13927000023");
		final ModelMember me = TestServer.loginNewMember("13927000024");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.waitFor(() -> CCPHelper.getInstance().getDevice() != null);
		// Start ids 1 and 2 are both sent. If each start registered its own receiver, the message
		// would be stored twice, and the exact size check below would catch it.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).startCommand(0, 2); // started again, as after logging in once more
		main.pause().stop();

		peer.send(me, Chat_MsgType.TEXT, "明天见", null);
		// Waiting for any row and then asserting exactly one separates "arrived" from "arrived
		// once".
		TestServer.waitFor(() -> new MessageDao(app).getMsgList(me.getId(), peer.member.getId()).size() > 0);
		assertEquals(1, new MessageDao(app).getMsgList(me.getId(), peer.member.getId()).size());
		// After destroy, no receiver with the "mqtt" action may remain registered.
		service.destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertTrue(!w.intentFilter.hasAction("mqtt"));
		}
	}
}
