/*
 * Tests of gifted tickets that arrive as notices. A ChatPeer acts as the giver: it stores each
 * ticket on the server through FilmWebapi and pushes the ticket's JSON to the logged-in member.
 * The tests then go from the self tab to the system notices, open a ticket's dialog and tap its
 * buttons. Answers are checked as the pushes the giver received, decoded with Gson into
 * TicketModel and compared by id and type: 3 after an accept, 4 after a refusal or a return. Every
 * test must call start first, because the shared fields are set there. The main looper is idled
 * after each click, because the screens post their work to it.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J21: a gifted ticket arrives as a system notice (MessagesFragment type 3); accept or refuse goes back to the giver,
// and an unanswered one returns itself after 5 minutes.
@RunWith(RobolectricTestRunner.class)
public class MessagesFragmentTest {
	/**
	 * The started activity, the logged-in member and the giving peer. start sets all three, and
	 * every helper reads them.
	 */
	private MainActivity a;
	private ModelMember me;
	private ChatPeer giver;

	private void start(String giverPhone, String myPhone) throws Exception {
		giver = new ChatPeer(giverPhone);
		me = TestServer.loginNewMember(myPhone);
		// Written before PushApp.start, so the setting is already stored when the app comes up.
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.promptReceive, "true");
		a = PushApp.start();
	}

	/** The giver's app: the ticket stored on the server and pushed; returns it once the notice is here. */
	private TicketModel gift(String movie, String time) throws Exception {
		// The ticket is stored on the server first, so it has an id before it is pushed. The
		// pushed content is the ticket as JSON.
		TicketModel t = ticket(movie, time);
		giver.send(me, ConstValues.Chat_MsgType.SEND, new Gson().toJson(t), null);
		AnnouncementDao notices = new AnnouncementDao(a);
		// Ids are passed as strings by appending "". The wait ends when exactly one local notice
		// for this member and ticket is stored.
		TestServer.waitFor(() -> notices.findAnnoun(me.getId() + "", t.getId() + "").size() == 1);
		return t;
	}

	private TicketModel ticket(String movie, String time) throws Exception {
		TicketModel t = new TicketModel();
		t.setSendUserId(giver.member.getId());
		t.setToUserId(me.getId());
		t.setSendUserName(giver.member.getNickName());
		t.setMovie(movie);
		t.setHall("2");
		t.setSeat("4排6座");
		t.setNO("7001");
		// Two days ahead, so the show is still in the future whatever the clock time; only the
		// time of day differs between the tickets of a test.
		t.setDate(LocalDate.now().plusDays(2).toString());
		t.setTime(time);
		t.setAddress("南城影城");
		// New tickets start at type 1; the asserts below expect 3 after an accept and 4 after a
		// return.
		t.setType(1);
		t.setId(new FilmWebapi().addTicketSendInfo(t).getId());
		return t;
	}

	/** 自己 → 新消息 → 系统通知. */
	private ListView openNotices() throws Exception {
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.newMessageParent) != null);
		a.findViewById(R.id.newMessageParent).performClick();
		// Runs the fragment change that the click posted, so the list looked up next belongs to
		// the new screen.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.contentListView);
		// A fresh view of row 0 is built from the adapter, so no layout pass is needed; its
		// mViewItem click listener opens the system notices.
		list.getAdapter().getView(0, null, list).findViewById(R.id.mViewItem).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looked up again after the click, because contentListView now belongs to the notices
		// screen.
		return (ListView) a.findViewById(R.id.contentListView);
	}

	/** 自己 → 新消息 → 系统通知 → the notice of this ticket → its dialog. */
	private void openNotice(TicketModel t) throws Exception {
		ListView list = openNotices();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ModelChatMsg m = (ModelChatMsg) list.getAdapter().getItem(i);
			// A row matches when its host id is the ticket's id and its content contains 收到了. The
			// loop goes on after a match, so every matching row is clicked, and the dialog counter
			// is reset before each click.
			if (m.getHostid().equals(t.getId() + "") && m.getContent().contains("收到了")) {
				ShadowAlertDialog.reset();
				list.getAdapter().getView(i, null, list).findViewById(R.id.mViewItem).performClick();
			}
		}
	}

	private AlertDialog dialogOf(TicketModel t) throws Exception {
		openNotice(t);
		// The dialog may come only after the click's own work has run, so it is awaited rather
		// than read at once.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog button (the dialog hands the tap on through the main looper). */
	private static void tap(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TicketModel ticketOf(ChatModel push) {
		// The reply must be a SEND whose member id is this member's, which shows that this side
		// sent it to the giver.
		assertEquals(ConstValues.Chat_MsgType.SEND, push.getType());
		assertEquals(me.getId(), push.getMemberId());
		return new Gson().fromJson(push.getContent(), TicketModel.class);
	}

	@Test
	public void anAcceptedTicketIsStoredAndTheGiverTold() throws Exception {
		start("13926000031", "13926000032");
		TicketModel t = gift("南城旧事", "19:30");
		// Accepting opens a confirmation dialog, and the next line confirms it.
		tap(dialogOf(t), DialogInterface.BUTTON_POSITIVE); // 接受
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // 确定
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's copy of the ticket must now be type 3, as well as the push the giver
		// receives.
		assertEquals(3, new FilmWebapi().GetModel3(t.getId()).getType());
		// Waits for the giver's first push.
		TicketModel back = ticketOf(PushApp.received(giver, 1));
		assertEquals(t.getId(), back.getId());
		assertEquals(3, back.getType());
	}

	@Test
	public void aRefusedTicketCarriesTheReasonAndAnUnansweredOneReturnsAfterFiveMinutes() throws Exception {
		start("13926000033", "13926000034");
		TicketModel refused = gift("深海追踪", "19:30");
		TicketModel unanswered = gift("机械之心", "19:30");
		tap(dialogOf(refused), DialogInterface.BUTTON_NEGATIVE); // 拒绝
		// The refusal opens a second dialog whose view is an EditText that holds the reason.
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("那天要加班");
		tap(reason, DialogInterface.BUTTON_POSITIVE);
		TicketModel back = ticketOf(PushApp.received(giver, 1));
		assertEquals(refused.getId(), back.getId());
		assertEquals(4, back.getType());
		assertEquals("那天要加班", back.getRemark());

		// Moves the main looper clock 5 minutes ahead, so the pending return of the still-open
		// ticket comes due. It arrives as the giver's second push.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		back = ticketOf(PushApp.received(giver, 2));
		assertEquals(unanswered.getId(), back.getId());
		assertEquals(4, back.getType());
		for (ModelAnnouncement n : new AnnouncementDao(a).findAnnoun(me.getId() + "", unanswered.getId() + ""))
			if (n.getTitle().equals("您收到了新的影票"))
				assertEquals("1", n.getType()); // its notice is marked answered
		// The sleep and the idle give a stray push time to arrive, so the count of 2 is taken only
		// afterwards.
		Thread.sleep(1500); // the refused one is not sent back a second time
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, giver.received.size());
	}

	// A ticket sent as a notice (the ticket its content) returns once, 5 minutes after the notices are first opened,
	// though they were opened twice and left, and not again when they are opened after the return.
	@Test
	public void aTicketNoticeLeftUnansweredReturnsOnce() throws Exception {
		start("13926000037", "13926000038");
		// The ticket is stored on the server but not pushed as a ticket. It travels inside a
		// notice whose id is the ticket's id and whose content is the ticket's JSON, sent as an
		// ANN message.
		TicketModel t = ticket("机械之心", "19:30");
		ModelAnnouncement n = new ModelAnnouncement();
		n.setId(t.getId() + "");
		n.setTitle("影票");
		n.setContent(new Gson().toJson(t));
		giver.send(me, ConstValues.Chat_MsgType.ANN, new Gson().toJson(n), null);
		AnnouncementDao notices = new AnnouncementDao(a);
		TestServer.waitFor(() -> notices.findAnnoun(me.getId() + "", t.getId() + "").size() == 1);
		for (int i = 0; i < 3; i++) {
			openNotices();
			// Leaves the notices screen, so the next pass opens it again from the self tab.
			a.getSupportFragmentManager().popBackStack();
			// Traced: on the first pass (i=0) the notices are opened and left, and the clock moves
			// 1 minute. On the second pass (i=1) they are opened again, and after 5 more minutes,
			// 6 since the first opening, the return must have come. On the third pass (i=2) they
			// are opened after the return, and 5 more minutes pass without a new push.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(i == 0 ? 1 : 5));
			if (i == 1) {
				assertEquals(4, ticketOf(PushApp.received(giver, 1)).getType());
				// get(0) is the only notice for this ticket; type "1" marks it as answered.
				TestServer.waitFor(() -> "1".equals(notices.findAnnoun(me.getId() + "", t.getId() + "").get(0).getType()));
			}
		}
		// Gives time for any second return to arrive before the count of exactly one push is
		// checked.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, giver.received.size());
	}

	@Test
	public void aTicketWithinTwoHoursOfAnAcceptedOneCannotBeAccepted() throws Exception {
		start("13926000035", "13926000036");
		// Traced: the accepted show is at 20:00; 21:30 is 1.5 hours later, inside the blocked
		// window, and 22:30 is 2.5 hours later, outside it.
		TicketModel accepted = gift("星河夜航", "20:00");
		TicketModel near = gift("南城旧事", "21:30");
		TicketModel later = gift("深海追踪", "22:30");
		tap(dialogOf(accepted), DialogInterface.BUTTON_POSITIVE);
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

		// Clears the dialogs left over from the accept, so a null below can only mean that no
		// dialog opened for this ticket.
		ShadowAlertDialog.reset();
		openNotice(near); // the notice promised: accepting 8 pm blocks 6 pm to 10 pm
		String refusal = "已接受了在相同时间上映的电影票，不能接受此影票";
		// Ends on whichever comes first, the toast or a dialog, so that the two asserts below can
		// tell which one happened.
		TestServer.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()) || ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// dialogOf only returns once a dialog has opened, so getting past this call is the check.
		dialogOf(later); // outside the window the choice is offered
	}
}
