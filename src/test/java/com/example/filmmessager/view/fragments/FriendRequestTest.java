/*
 * Sends a friend request from a nearby member's profile and follows it to the receiving member.
 * The first test makes the request with the IM device connected, tears that app down, starts a
 * fresh MainActivity logged in as the receiver, runs the PushService it started so the stored ADD
 * arrives, and accepts it in the new-friend list. The second ticks "nobody" on the receiver's
 * privacy page while the profile is open, so the server refuses, and the reopened profile offers
 * the invitation prompt. privacy writes that page through MemberWebapi.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.customCtrl.NearbyPromptDialog;
import com.example.filmmessager.logic.SQLite.NotifyDao;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelUserUpdate;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hisun.phone.core.voice.CCPCall;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J10: add friend on a member's profile stores the request and pushes ADD through the IM relay to the member's device;
// the member's app lists it as a new-friend notice (MessagesFragment type 2), and accepting makes both friends.
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	/** The member's privacy page saved with "anyone may add me" or with "nobody" ticked. */
	static void privacy(ModelMember m, boolean nobody) {
		ModelUserUpdate u = new ModelUserUpdate();
		// The flags are strings; nobody set makes "anyone may add me" false and the add-friend
		// flag true.
		u.setbAlowAnyOneAddFriend("" + !nobody);
		u.setbAlowManFriend("false");
		u.setbAlowWoManFriend("false");
		u.setbAlowAddFriend("" + nobody);
		assertTrue(new MemberWebapi().upDateModel1(m.getId(), u));
	}

	@Test
	public void aFriendRequestReachesTheMemberWhoAcceptsIt() throws Exception {
		// Released and shut down first so no IM device from another test stays connected.
		CCPHelper.getInstance().release();
		CCPCall.shutdown();
		Application app = RuntimeEnvironment.getApplication();
		ModelMember b = NearByFragmentTest.placed("13923000022", 45.3009);
		// A one-element array, so openNearProfile can hand back the activity it started.
		MainActivity[] a = new MainActivity[1];
		ListView l = NearByDetailFragmentTest.openNearProfile(a, "13923000021", 45.3, b);
		ModelMember me = a[0].getMyApplication().GetUserInfo();
		TestServer.waitFor(() -> CCPHelper.getInstance().getDevice() != null); // MainActivity connected the IM device
		l.getAdapter().getView(0, null, l).findViewById(R.id.btn_friend).performClick();
		TestServer.waitFor(() -> "请求发送成功".equals(ShadowToast.getTextOfLatestToast()));
		List<ModelMemberRelationship> asked = new MemberRelationshipWebapi().GetChildList(b.getId(), 0);
		// Count and requester compared as one string, so a failure shows both.
		assertEquals("1 " + me.getId(), asked.size() + " " + asked.get(0).getAddUserId());

		// b's app: logged in as b, connected, PushService started; its device takes the ADD waiting on the relay
		NearByFragmentTest.main.pause().stop().destroy();
		CCPHelper.getInstance().release();
		CCPCall.shutdown();
		// Drains the services started so far, so the next one taken is the PushService started by
		// the receiver's activity.
		while (shadowOf(app).getNextStartedService() != null) { }
		CommonMethod.CloseDialog();
		((MyApplication) app).setLoginInfo(new MemberWebapi().login("13923000022", "123456"));
		MainActivity bApp = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestServer.waitFor(() -> CCPHelper.getInstance().getmIMListener() != null);
		// The push service is built from the intent the activity started and given one start
		// command.
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotifyDao notices = new NotifyDao(app);
		// The notice arrives in the local store once the relay hands over the ADD.
		TestServer.waitFor(() -> notices.getAllPersons(b.getId() + "", "1").size() == 1);

		MessagesFragment f = new MessagesFragment();
		f.setType(2);
		bApp.replaceFragment(f);
		// Runs the main looper so the fragment's view and list are made.
		shadowOf(Looper.getMainLooper()).idle();
		ListView ml = (ListView) bApp.findViewById(R.id.contentListView);
		assertEquals(1, ml.getAdapter().getCount());
		View row = ml.getAdapter().getView(0, null, ml);
		assertEquals(me.getNickName(), NearByDetailFragmentTest.text(row, R.id.mUserName));
		row.findViewById(R.id.mBtnAccept).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The accept button hides once the accept has finished.
		TestServer.waitFor(() -> row.findViewById(R.id.mBtnAccept).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mHinterAccepted).getVisibility());
		// The stored notice's friends field changes to "2" after accepting.
		assertEquals("2", notices.getAllPersons(b.getId() + "", "1").get(0).getFriends());
		assertTrue(new MemberNearWebapi().getFriendRelation(1, me.getId(), b.getId()));
	}

	// A member who takes no requests: one the server refuses (ticked "nobody" while the profile was open) shows the
	// error and frees the button; the reopened profile offers the invitation prompt, whose button opens the ticket form.
	@Test
	public void aMemberTakingNoRequestsIsOfferedAnInvitationInstead() throws Exception {
		ModelMember c = NearByFragmentTest.placed("13923000032", 45.4009);
		MainActivity[] a = new MainActivity[1];
		ListView l = NearByDetailFragmentTest.openNearProfile(a, "13923000031", 45.4, c);
		// Saved after the profile opened, so the profile still offers the request and the server
		// refuses it.
		privacy(c, true);
		View friend = l.getAdapter().getView(0, null, l).findViewById(R.id.btn_friend);
		friend.performClick();
		// The button must take taps again after the refusal.
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && friend.isClickable());

		NearByDetailFragment again = new NearByDetailFragment(); // the nearby row tapped again
		again.setmTargetId(c.getId());
		a[0].replaceFragment(again);
		// Waits for the new fragment's view and for its load's wait dialog to close.
		TestServer.waitFor(() -> again.getView() != null && !CommonMethod.IsDialogShowing());
		ListView l2 = ((PullToRefreshListView) again.getView().findViewById(R.id.mTrendListView)).getRefreshableView();
		l2.getAdapter().getView(0, null, l2).findViewById(R.id.btn_friend).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof NearbyPromptDialog && prompt.isShowing());
		prompt.findViewById(R.id.alert_dialog_Btn).performClick();
		// Runs the main looper so the fragment switch completes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a[0].getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof TicketEditFragment);
		// Neither attempt left a stored request.
		assertEquals(0, new MemberRelationshipWebapi().GetChildList(c.getId(), 0).size());
	}
}
