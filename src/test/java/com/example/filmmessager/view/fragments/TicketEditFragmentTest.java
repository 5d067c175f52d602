/*
 * Opens TicketEditFragment for a chosen recipient inside the app started by PushApp, fills the
 * form, and checks what reaches the test server and the recipient's ChatPeer. Each test creates
 * the peer and logs in before calling openForm. openForm starts the activity and stores it in
 * field a, which type and every click use. The first test follows a ticket from the form through
 * the server to a push, then back to a notice for the giver. The others check the form's own field
 * checks, and the failure path when the server answers without a ticket.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.example.filmmessager.ChatPeer;
import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.SQLite.AnnouncementDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.TicketModel;
import com.google.gson.Gson;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J20: a friend's 送票 → TicketEditFragment: the ticket is stored on the server and pushed (SEND) to the friend.
@RunWith(RobolectricTestRunner.class)
public class TicketEditFragmentTest {
	private MainActivity a;

	private void openForm(ModelMember to) throws Exception {
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.promptSend, "true");
		a = PushApp.start();
		TicketEditFragment f = new TicketEditFragment();
		f.setUserId(to.getId());
		a.replaceFragment(f);
		// The wait ends only when the form's button exists and no dialog is showing, so the clicks
		// that follow reach the form itself.
		TestServer.waitFor(() -> a.findViewById(R.id.btn_ticket_invite) != null && !CommonMethod.IsDialogShowing());
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aTicketIsStoredAndPushedToTheFriend() throws Exception {
		ChatPeer peer = new ChatPeer("13926000021");
		ModelMember me = TestServer.loginNewMember("13926000022");
		openForm(peer.member);
		// the film is chosen from the server's list
		a.findViewById(R.id.mMovieText).performClick();
		// This picks the first entry of the server's film list; the movie name asserted below is
		// that entry's name in the server data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(R.id.mHallText, "5");
		type(R.id.mSeatText, "3排8座");
		type(R.id.mCodeTextView, "883301");
		type(R.id.mDateText, LocalDate.now().plusDays(3).toString());
		type(R.id.mTimeText, "20:00");
		type(R.id.mAddressText, "南城影城");
		a.findViewById(R.id.btn_ticket_invite).performClick();
		TestServer.waitFor(() -> "送票成功".equals(ShadowToast.getTextOfLatestToast()));
		// The button being gone shows the fragment was replaced after the success toast.
		assertNull(a.findViewById(R.id.btn_ticket_invite)); // the form is closed

		ChatModel push = PushApp.received(peer, 1);
		assertEquals(ConstValues.Chat_MsgType.SEND, push.getType());
		assertEquals(me.getId(), push.getMemberId());
		// The push content is the ticket as JSON, and its Id is used to read the server's stored
		// copy.
		TicketModel sent = new Gson().fromJson(push.getContent(), TicketModel.class);
		TicketModel stored = new FilmWebapi().GetModel3(sent.getId());
		assertEquals("星河夜航", stored.getMovie());
		assertEquals("883301", stored.getNO());
		assertEquals(me.getId(), stored.getSendUserId());
		// The stub's ticketNew turns a Type of 0 into 1, so this holds whether the app sent 0 or
		// 1.
		assertEquals(1, stored.getType());

		// the friend accepts: the giver is told
		stored.setType(3);
		peer.send(me, ConstValues.Chat_MsgType.SEND, new Gson().toJson(stored), null);
		AnnouncementDao notices = new AnnouncementDao(a);
		TestServer.waitFor(() -> notices.findAnnoun(me.getId() + "", sent.getId() + "").size() == 1);
		assertEquals("影票赠送成功", notices.findAnnoun(me.getId() + "", sent.getId() + "").get(0).getTitle());
	}

	@Test
	public void eachMissingDetailIsAskedForAndNothingIsSent() throws Exception {
		ChatPeer peer = new ChatPeer("13926000023");
		TestServer.loginNewMember("13926000024");
		openForm(peer.member);
		// the date alone is not enough: the time is asked for too
		int[] fields = {R.id.mHallText, R.id.mSeatText, R.id.mCodeTextView, R.id.mMovieText, R.id.mDateText, R.id.mTimeText, R.id.mAddressText};
		String[] asks = {"请填写影厅信息", "请填写座次信息", "请填写兑换码信息", "请填写电影名称", "请填写播放时间信息", "请填写播放时间信息", "请填写地址信息"};
		// Each click stops at the first empty field in the order of fields and shows its prompt.
		// The loop then fills only that field with "1", so the next click moves one step on. The
		// movie field is typed into here rather than chosen from the dialog.
		for (int i = 0; i < fields.length; i++) {
			a.findViewById(R.id.btn_ticket_invite).performClick();
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
			type(fields[i], "1");
		}
		// No click follows the last fill, so nothing should be sent. The pause and the idle let
		// any stray push arrive before the check.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(peer.received.isEmpty());
	}

	@Test
	public void aTicketTheServerDoesNotStoreIsToldAndCanBeSentAgain() throws Exception {
		new ChatPeer("13926000025"); // the app starts with its push service as for a friend's form
		TestServer.loginNewMember("13926000026");
		ModelMember nobody = new ModelMember();
		nobody.setId(999999); // no such member: the server answers without a ticket (Id 0)
		openForm(nobody);
		for (int id : new int[] {R.id.mHallText, R.id.mSeatText, R.id.mCodeTextView, R.id.mMovieText, R.id.mDateText, R.id.mTimeText, R.id.mAddressText}) {
			type(id, "1");
		}
		// Every field holds "1", so the form's checks pass and the request reaches the server. The
		// stub's ticketNew answers with a ticket of Id 0 because the recipient is unknown.
		a.findViewById(R.id.btn_ticket_invite).performClick();
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The button is still clickable after the failure toast, so the same form can be sent
		// again.
		assertTrue(a.findViewById(R.id.btn_ticket_invite).isClickable());
	}
}
