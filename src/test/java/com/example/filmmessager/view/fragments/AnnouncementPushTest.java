/*
 * Delivers announcements and ticket notices through push and checks where they land. They are
 * stored in AnnouncementDao under the member id, counted on the fourth tab's badge, and shown in
 * the first row under 新消息. start() makes a ChatPeer as sender, logs in a member and starts the app
 * with PushApp. announce() sends a ModelAnnouncement as JSON in an ANN message and can wait until
 * the DAO holds it. The last test skips the screens and feeds SEND messages to RecieveManager
 * directly, then checks the single counted row in RecentContactsDao.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J25: an announcement (ANN push) is stored, counted on the 自己 tab and listed under 新消息 → 系统通知; ticket notices
// share that one counted row.
@RunWith(RobolectricTestRunner.class)
public class AnnouncementPushTest {
	private MainActivity a;
	private ModelMember me;
	private ChatPeer admin;

	/**
	 * Replaces the shared sender, member and activity for the calling test.
	 */
	private void start(String adminPhone, String myPhone) throws Exception {
		admin = new ChatPeer(adminPhone);
		me = TestServer.loginNewMember(myPhone);
		a = PushApp.start();
	}

	/** Sends the announcement; with wait, until it is stored. */
	private void announce(String id, String content, boolean wait) throws Exception {
		ModelAnnouncement ann = new ModelAnnouncement();
		ann.setId(id);
		ann.setTitle("影约公告");
		ann.setContent(content);
		ann.setPublishTime("2026-12-15 10:00");
		admin.send(me, ConstValues.Chat_MsgType.ANN, new Gson().toJson(ann), null);
		if (wait) {
			// Waits on the database rather than the screen, because being stored is what marks
			// arrival.
			TestServer.waitFor(() -> new AnnouncementDao(a).findAnnoun(me.getId() + "", id).size() > 0);
		}
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 自己 → 新消息: the system row. */
	private View systemRow() throws Exception {
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.newMessageParent) != null);
		a.findViewById(R.id.newMessageParent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.contentListView);
		// Row 0 of the list is the system row; getView builds it straight from the adapter.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void anAnnouncementIsStoredCountedAndListed() throws Exception {
		start("13926000041", "13926000042");
		announce("9001", "《星河夜航》本周五上映", true);
		View badge = ((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).findViewById(R.id.mCounter);
		// The badge on the fourth tab turns visible once something is counted.
		assertEquals(View.VISIBLE, badge.getVisibility());

		View row = systemRow();
		assertEquals(a.getString(R.string.announcement), text(row, R.id.mUserName));
		assertEquals("《星河夜航》本周五上映", text(row, R.id.mTrendTextView));
		// One stored announcement gives a count of 1.
		assertEquals("1", text(row, R.id.mCounter));
		row.findViewById(R.id.mViewItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView notices = (ListView) a.findViewById(R.id.contentListView);
		assertEquals(1, notices.getAdapter().getCount());
		assertEquals("《星河夜航》本周五上映", text(notices.getAdapter().getView(0, null, notices), R.id.mTrendTextView));
	}

	@Test
	public void aRepeatedAnnouncementIsKeptAndCountedOnce() throws Exception {
		start("13926000043", "13926000044");
		announce("9101", "周末观影会报名开始", true);
		// Sent without a wait, since a dropped repeat leaves nothing new to wait for.
		announce("9101", "周末观影会报名开始", false);
		long settled = System.currentTimeMillis() + 3000; // the repeat reaches the app in this time
		TestServer.waitFor(() -> System.currentTimeMillis() > settled);
		// A second id is awaited. Two stored entries and a count of 2 then show that the repeat of
		// 9101 was not kept.
		announce("9102", "系统维护通知", true);
		assertEquals(2, new AnnouncementDao(a).find(me.getId() + "").size());
		assertEquals("2", text(systemRow(), R.id.mCounter));
	}

	@Test
	public void aTicketNoticeContinuesTheAnnouncementRow() throws Exception {
		start("13926000045", "13926000046");
		announce("9201", "新片预告", true);
		TicketModel t = new TicketModel();
		t.setId(9202);
		t.setType(3); // the friend accepted my ticket
		t.setSendUserName("小王");
		t.setDate("2026-12-20");
		t.setTime("19:30");
		// Sent as SEND rather than ANN, yet stored beside the announcement, which makes the DAO
		// count 2.
		admin.send(me, ConstValues.Chat_MsgType.SEND, new Gson().toJson(t), null);
		TestServer.waitFor(() -> new AnnouncementDao(a).find(me.getId() + "").size() == 2);
		// The notice also adds one recent-contacts row of type 3, and the system row counts both
		// messages.
		assertEquals(1, new RecentContactsDao(a).findType(me.getId() + "", "3").size());
		assertEquals("2", text(systemRow(), R.id.mCounter));
	}

	@Test
	public void ticketNoticesWithNoScreenOpenShareOneCountedRow() throws Exception {
		me = TestServer.loginNewMember("13926000047");
		Application app = RuntimeEnvironment.getApplication();
		// Built directly on the application, so no activity or screen is open while the messages
		// arrive.
		RecieveManager rm = new RecieveManager(app, (MyApplication) app); // as PushService hands pushes on
		// Ids are 7000 plus the type: 7001, 7001, 7003 and 7004. The two 7001 messages are one
		// notice, so three are stored and counted.
		for (int type : new int[] {1, 1, 3, 4}) { // a gift delivered twice, then two gifts accepted and returned
			TicketModel t = new TicketModel();
			t.setId(7000 + type);
			t.setType(type);
			t.setSendUserId(42);
			t.setSendUserName("小林");
			t.setMovie("星河夜航");
			t.setDate("12月20日");
			t.setTime("19时30分");
			rm.reciveChatMsg(new ChatModel(42, ConstValues.Chat_MsgType.SEND, new Gson().toJson(t), "小林", ""));
		}
		List<ModelContacts> rows = new RecentContactsDao(app).getAllPersons(me.getId() + "");
		assertEquals(1, rows.size());
		// The count is kept as a string; three notices give "3" on the one row.
		assertEquals("3", rows.get(0).getMessageNum());
		assertEquals(3, new AnnouncementDao(app).find(me.getId() + "").size());
	}
}
