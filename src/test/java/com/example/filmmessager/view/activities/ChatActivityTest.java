/*
 * Drives ChatActivity end to end through the app's VoIP path. openChat makes a ChatPeer, logs the
 * app's member in after it, lets MainActivity connect and start PushService, and then opens the
 * chat with the friend menu's extras. The peer's received list shows what the app sent, and the
 * chat ListView's adapter shows what the app displays. waitRows polls both counts together through
 * TestServer.waitFor, which also idles the main looper that the peer's handler posts to. peer, me
 * and list are fields that openChat and chatWith set and the lambdas read, so chatWith only works
 * after openChat.
 */
package com.example.filmmessager.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.VoIP.VoIPListener;
import com.example.filmmessager.common.ConstValues.Chat_MsgType;
import com.example.filmmessager.logic.audio.AudioRecoderManager;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelMember;
import com.google.gson.Gson;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// J22 chat and J23 voice call: ChatActivity opened as the friend menu opens it, after MainActivity connected VoIP.
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ChatPeer peer;
	private ModelMember me;
	private ListView list;

	/** The member logs in after the peer; MainActivity connects and starts PushService; the chat opens over it. */
	private ChatActivity openChat(String peerPhone, String myPhone) throws Exception {
		peer = new ChatPeer(peerPhone);
		me = TestServer.loginNewMember(myPhone);
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.waitFor(() -> CCPHelper.getInstance().getDevice() != null);
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// MainActivity is only paused, as it would be under an activity opened from it.
		main.pause();
		return chatWith(peer.member.getId());
	}

	private ChatActivity chatWith(int friendId) {
		Intent i = new Intent(app, ChatActivity.class).putExtra("HostId", me.getId()).putExtra("FriendId", friendId)
				.putExtra("NickName", "peer").putExtra("FriendProfilePicture", peer.member.getHeadImageUrl());
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		// Each chatWith call replaces list, so later waits and adapter reads follow the newest
		// chat.
		list = (ListView) a.findViewById(R.id.listview);
		return a;
	}

	private void waitRows(int sent, int shown) throws Exception {
		// Both counts must match at once: sent is how many messages the peer has received, and
		// shown is how many rows the app's list holds, own and incoming.
		TestServer.waitFor(() -> peer.received.size() == sent && list.getAdapter().getCount() == shown);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start command's host does
	public void textFacesPicturesAndVoiceGoBothWaysAndStayInHistory() throws Exception {
		ChatActivity a = openChat("13927000001", "13927000002");
		((EditText) a.findViewById(R.id.chat_editmessage)).setText("你好[微笑]");
		a.findViewById(R.id.btnchat_send).performClick();
		waitRows(1, 1);
		// A typed message arrives as an IMTextMsg. Its text, face code included, is unchanged, and
		// its user data carries the sender's member id.
		IMTextMsg sent = (IMTextMsg) peer.received.get(0);
		assertEquals("你好[微笑]", sent.getMessage());
		assertEquals(me.getId(), new Gson().fromJson(sent.getUserData(), ChatModel.class).getMemberId());

		// a picture picked from the gallery goes as an attachment the server serves back
		File pic = new File(app.getCacheDir(), "pick.png");
		// An 8x8 PNG in the cache directory becomes the gallery pick.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		a.findViewById(R.id.btnImg).performClick();
		// The image button starts a pick for result, and the test answers that same request with
		// RESULT_OK and the file's URI.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		waitRows(2, 2);
		assertTrue(((IMAttachedMsg) peer.received.get(1)).getFileUrl().startsWith("http://127.0.0.1"));

		// the friend answers with a face, a picture and a voice clip
		peer.send(me, Chat_MsgType.TEXT, "[大笑]", null);
		// Sent stays at 2 while shown grows by one per incoming message: 3, 4, then 5.
		waitRows(2, 3);
		peer.send(me, Chat_MsgType.IMG, null, pic.getPath());
		waitRows(2, 4);
		File clip = new File(app.getCacheDir(), "clip.amr");
		// Only these bytes matter: the wait below compares the received copy's length with this
		// file's.
		Files.write(clip.toPath(), "#!AMR\nvoice".getBytes());
		peer.send(me, Chat_MsgType.AUDIO, null, clip.getPath());
		waitRows(2, 5);

		// Row 2 is the incoming face code alone. Its text must hold exactly one ImageSpan, meaning
		// the code was drawn as a picture.
		Spanned face = (Spanned) ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_chatcontent)).getText();
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
		// Row 3, the incoming picture, opens ImagePreviewActivity with the server URL as the first
		// of its Urls.
		list.getAdapter().getView(3, null, list).findViewById(R.id.img_chatcontent).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringArrayExtra("Urls")[0].startsWith("http://127.0.0.1"));
		// Row 1 is the app's own picture: its Urls entry must equal the stored content.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_chatcontent).performClick(); // my own, from its file
		assertEquals(((ModelChatMsg) list.getAdapter().getItem(1)).getContent(), shadowOf(a).getNextStartedActivity().getStringArrayExtra("Urls")[0]);
		// Row 4's content is the local path of the received clip. The wait lasts until that file
		// reaches the clip's length.
		File voice = new File(((ModelChatMsg) list.getAdapter().getItem(4)).getContent());
		TestServer.waitFor(() -> voice.length() == clip.length());

		// history is kept: the chat opened again shows all five
		chatWith(peer.member.getId());
		// The count is read without waiting, so the new activity loads the history during set-up.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void theCallButtonPlacesAVoiceCallThroughTheDevice() throws Exception {
		ChatActivity a = openChat("13927000003", "13927000004");
		List<String> proceeding = new CopyOnWriteArrayList<String>();
		// This listener records onCallProceeding so the test can see the call start; every other
		// callback stays VoIPListener's.
		CCPHelper.getInstance().getDevice().setOnVoIPListener(new VoIPListener(a, me) {
			@Override
			public void onCallProceeding(String callId) {
				proceeding.add(callId);
			}
		});
		a.findViewById(R.id.headerBtnRight).performClick();
		TestServer.waitFor(() -> proceeding.size() == 1);
		// The call id starts with the caller's VoIP id and a dash, so the call was placed by the
		// app member's device.
		assertTrue(proceeding.get(0).startsWith(me.getVOIP_ID() + "-"));
	}

	@Test
	public void aMemberWithoutVoIPAccountCanBeNeitherMessagedNorCalled() throws Exception {
		openChat("13927000005", "13927000006");
		// Id 999999 is not registered on the server, so the chat has no VoIP account to address.
		ChatActivity a = chatWith(999999);
		((EditText) a.findViewById(R.id.chat_editmessage)).setText("hello");
		a.findViewById(R.id.btnchat_send).performClick();
		// The failure shows as a toast, looked up by string resource, and the list stays empty, so
		// a failed message is never shown as sent.
		TestServer.waitFor(() -> a.getString(R.string.chat_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		a.findViewById(R.id.headerBtnRight).performClick();
		TestServer.waitFor(() -> "呼叫失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aHeldVoiceClipIsSentAndATooShortOneRefused() throws Exception {
		ChatActivity a = openChat("13927000007", "13927000008");
		// RECORD_AUDIO is granted before voice mode is used.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// After the voice button, the send button acts as the hold-to-record control, so the touch
		// events go to that view.
		a.findViewById(R.id.btnchat_voice).performClick();
		View hold = a.findViewById(R.id.btnchat_send);
		// Down and up with no time between them make a clip that is too short. Only a toast
		// follows, and the single sent message below shows that nothing went out for it.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(a.getString(R.string.recoder_tooshort), ShadowToast.getTextOfLatestToast());

		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder is a static field of AudioRecoderManager, read by reflection to find where
		// the recorder was told to write.
		Field recorder = AudioRecoderManager.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		// Robolectric's recorder writes no file: put the clip where it records
		Files.write(new File(shadowOf((MediaRecorder) recorder.get(null)).getOutputPath()).toPath(), "#!AMR\nheld".getBytes());
		// Sleeping 1.1 s between down and up makes this press long enough to be accepted, unlike
		// the first one.
		Thread.sleep(1100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitRows(1, 1);
		IMAttachedMsg clip = (IMAttachedMsg) peer.received.get(0);
		// The clip arrives as an attached message whose user data says AUDIO. Fetching its URL
		// returns exactly the bytes placed at the recorder's output path.
		assertEquals(Chat_MsgType.AUDIO, new Gson().fromJson(clip.getUserData(), ChatModel.class).getType());
		assertEquals("#!AMR\nheld", new String(new java.net.URL(clip.getFileUrl()).openStream().readAllBytes()));
	}
}
