/*
 * Checks the friend tab against the test server: the friend list, remarks set by swiping a row and
 * tapping its remark button, and the row menu's chat, circle and ticket entries. remark drags the
 * row left, taps the revealed button and types into the dialog, leaving the caller to save or
 * cancel. Rows come from friendRow and touches go through touch, both from FriendScreens. The
 * member logged in last is the app's user.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.FriendScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.NearByModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// J11: tab 好友 lists the friends; a remark is saved on the server and shown; the row menu opens chat, circle and ticket.
@RunWith(RobolectricTestRunner.class)
public class FriendFragmentTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.mUserName)).getText().toString();
	}

	/** Drags the row left past the remark button's 50 px, taps the button and types the remark; returns the dialog. */
	private static AlertDialog remark(View row, String text) {
		// Down at x 300, moves every 40 px to 140, then up: a 160 px leftward drag.
		touch(row, MotionEvent.ACTION_DOWN, 300);
		for (int x = 260; x >= 140; x -= 40)
			touch(row, MotionEvent.ACTION_MOVE, x);
		touch(row, MotionEvent.ACTION_UP, 140);
		// The button only takes taps once the drag has opened it.
		assertTrue(row.findViewById(R.id.mBtnRemark).isClickable());
		row.findViewById(R.id.mBtnRemark).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		return d;
	}

	@Test
	public void friendsAreListedARemarkIsSavedAndTheMenuOpensChatCircleAndTicket() throws Exception {
		ModelMember b = TestServer.loginNewMember("13924000002");
		ModelMember a = TestServer.loginNewMember("13924000001");
		befriend(b, a);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(2).performClick();
		// Makes the list's view synchronously so its load has started.
		main.getSupportFragmentManager().executePendingTransactions(); // the list's view is made and starts its load
		ListView l = (ListView) current(main).getView().findViewById(R.id.contentListView);
		Thread.sleep(1500); // the fetched friends join the list's data on the main thread only, as the list is told
		// After the sleep the list's count still matches its adapter's, since the data change
		// waits for the main looper.
		assertEquals(l.getCount(), l.getAdapter().getCount());
		assertEquals("13924000002", name(friendRow(main, 1, 0)));

		remark(friendRow(main, 1, 0), "老王").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A saved remark shows first, with the nickname in brackets.
		TestServer.waitFor(() -> "老王 (13924000002)".equals(name(friendRow(main, 1, 0))));
		// The remark is stored on the server for the app's user's first friend.
		assertEquals("老王", new MemberWebapi().GetSearchFriends("", a.getId(), true).get(0).getBZ());

		// a scroll the list takes over (the row gets a cancel) opens no menu
		touch(friendRow(main, 1, 0), MotionEvent.ACTION_DOWN, 100);
		// The cancel ends the gesture without a tap.
		touch(friendRow(main, 1, 0), MotionEvent.ACTION_CANCEL, 102);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// the row menu: chat
		tapForMenu(main).getContentView().findViewById(R.id.btnChat).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the friend's id and the app user's id as extras.
		assertEquals(b.getId(), chat.getIntExtra("FriendId", 0));
		assertEquals(a.getId(), chat.getIntExtra("HostId", 0));

		// circle
		tapForMenu(main).getContentView().findViewById(R.id.btnFCircle).performClick();
		TestServer.waitFor(() -> current(main) instanceof FriendDetailFragment && !CommonMethod.IsDialogShowing());
		// The circle's header title is the friend's nickname.
		assertEquals("13924000002", ((TextView) main.findViewById(R.id.textName)).getText().toString());

		// send ticket
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(2).performClick();
		tapForMenu(main).getContentView().findViewById(R.id.btnFSend).performClick();
		TestServer.waitFor(() -> current(main) instanceof TicketEditFragment);
	}

	@Test
	public void aRemarkNamesOnlyItsRowAndACancelledOneSavesNothing() throws Exception {
		ModelMember f1 = TestServer.loginNewMember("13924000003");
		ModelMember f2 = TestServer.loginNewMember("13924000004");
		ModelMember me = TestServer.loginNewMember("13924000005");
		befriend(f1, me);
		befriend(f2, me);
		final MainActivity main = openTab(2);
		// The two friends' order is not fixed, so the row holding the second friend is found
		// first.
		final int second = name(friendRow(main, 2, 0)).equals("13924000004") ? 0 : 1;
		remark(friendRow(main, 2, second), "小李").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "小李 (13924000004)".equals(name(friendRow(main, 2, second))));
		// The other row keeps its plain name.
		assertEquals("13924000003", name(friendRow(main, 2, 1 - second)));
		AlertDialog d = remark(friendRow(main, 2, 1 - second), "不存");
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling closes the dialog without a save.
		TestServer.waitFor(() -> !d.isShowing());
		assertEquals("13924000003", name(friendRow(main, 2, 1 - second)));
		for (NearByModel n : new MemberWebapi().GetSearchFriends("", me.getId(), true))
			assertEquals(n.getFilmUserId() == f2.getId() ? "小李" : null, n.getBZ());
	}
}
