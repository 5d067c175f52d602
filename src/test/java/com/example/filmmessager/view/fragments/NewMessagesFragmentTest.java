/*
 * Drives a complete message flow for a logged-in member whose MainActivity is in front. A ChatPeer
 * sends an announcement, then a friend request, then a text and an image, and after each one the
 * test waits for the recent-contact table to reach the expected size. After that it checks the
 * badge on tab 3. It opens the messages list from SelfFragment and checks the rows and the unread
 * count. It opens the chat to reset the count, and finally deletes the chat row in edit mode. The
 * test only works in this order, because each waitFor depends on the rows made before it.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.ConstValues.Chat_MsgType;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J24: with MainActivity in front, a system notice, a friend request and chats arrive; the tab badge shows, SelfFragment's
// messages entry lists them with unread counts, and the edit button deletes a row.
@RunWith(RobolectricTestRunner.class)
public class NewMessagesFragmentTest {
	/**
	 * The Robolectric application, used to reach the DAOs and started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts every recent-contact row for the member, whatever its type.
	 */
	private int rows(ModelMember me) {
		return new RecentContactsDao(app).getAllPersons(me.getId() + "").size();
	}

	/**
	 * Reads the text of a TextView inside an adapter row.
	 */
	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void noticesRequestsAndChatsAreCountedListedAndDeleted() throws Exception {
		// The peer's relationship request is stored on the server first, and its id is set on rel,
		// so the ADD push below carries a relationship that actually exists.
		ChatPeer peer = new ChatPeer("13927000011");
		final ModelMember me = TestServer.loginNewMember("13927000012");
		ModelMemberRelationship rel = new ModelMemberRelationship();
		rel.setAddUserId(peer.member.getId());
		rel.setFilmUserId(me.getId());
		rel.setRemark(peer.member.getNickName());
		rel.setId(new MemberRelationshipWebapi().AddModel(rel).getId());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// PushService needs the VoIP device, so the test waits for the device before starting the
		// queued service.
		TestServer.waitFor(() -> CCPHelper.getInstance().getDevice() != null);
		Intent push = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		// The badge is the mCounter view inside the fourth tab (index 3). It must be hidden before
		// any message arrives.
		final View badge = ((android.view.ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(3).findViewById(R.id.mCounter);
		assertEquals(View.GONE, badge.getVisibility());

		ModelAnnouncement ann = new ModelAnnouncement();
		ann.setId("77");
		ann.setTitle("系统维护");
		ann.setContent("今晚系统维护");
		// The announcement alone makes the first row.
		peer.send(me, Chat_MsgType.ANN, new Gson().toJson(ann), null);
		TestServer.waitFor(() -> rows(me) == 1);
		peer.send(me, Chat_MsgType.ADD, new Gson().toJson(rel), null);
		// The request makes a second row and also one notify record of type "1".
		TestServer.waitFor(() -> rows(me) == 2 && new NotifyDao(app).getAllPersons(me.getId() + "", "1").size() == 1);
		peer.send(me, Chat_MsgType.TEXT, "在吗", null);
		// The first chat message adds a third row for the peer.
		TestServer.waitFor(() -> rows(me) == 3);
		// A three-byte file is enough to send as an image; its content is never decoded.
		java.io.File pic = new java.io.File(app.getCacheDir(), "p.png");
		java.nio.file.Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		peer.send(me, Chat_MsgType.IMG, null, pic.getPath());
		// The image adds no row. It raises the unread count on the peer's chat row (type "1") from
		// "1" to "2".
		TestServer.waitFor(() -> "2".equals(new RecentContactsDao(app).findType(me.getId() + "", "1").get(0).getMessageNum()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		// 我的 tab, then its messages entry
		((android.view.ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		// Runs the posted fragment change before the next click looks for newMessageParent.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.newMessageParent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.contentListView);
		// Three rows, in the order announcement, request, chat.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("今晚系统维护", text(list.getAdapter().getView(0, null, list), R.id.mTrendTextView));
		assertEquals(peer.member.getNickName() + "请求加您为好友", text(list.getAdapter().getView(1, null, list), R.id.mTrendTextView));
		View chat = list.getAdapter().getView(2, null, list);
		assertEquals(peer.member.getNickName(), text(chat, R.id.mUserName));
		// An image message is shown as "[图片]".
		assertEquals("[图片]", text(chat, R.id.mTrendTextView)); // not the picture's address
		assertEquals("2", text(chat, R.id.mCounter));

		// the chat row opens the chat with that friend; reading it resets the count
		chat.findViewById(R.id.mViewItem).performClick();
		// The click starts ChatActivity with the peer's id in the "FriendId" extra.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(peer.member.getId(), open.getIntExtra("FriendId", 0));
		// Setting up ChatActivity with that intent is what marks the chat as read; the stored
		// count becomes "0".
		Robolectric.buildActivity(ChatActivity.class, open).setup();
		assertEquals("0", new RecentContactsDao(app).findType(me.getId() + "", "1").get(0).getMessageNum());

		// The right header button switches the list into edit mode, which shows each row's delete
		// icon.
		main.findViewById(R.id.btnImageRight).performClick();
		// The view is requested again because the copy taken before edit mode does not show the
		// delete icon.
		chat = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.mImgDelete).getVisibility());
		chat.findViewById(R.id.mImgDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete removes the row from both the list and the database: three rows become two.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, rows(me));
	}
}
