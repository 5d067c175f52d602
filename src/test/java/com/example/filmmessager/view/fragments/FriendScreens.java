/*
 * Static steps that the friend, circle and post tests share, run under Robolectric against the
 * test server. Data is set up and read back through the app's own web API classes: a friendship
 * made in two calls, a post without photos, and a post looked up in a member's circle. Screens are
 * reached by building a fresh MainActivity and clicking a tab or a row. Every view helper then
 * reads from whichever fragment sits in realtabcontent, so a screen must be opened before they are
 * used. Fingers are faked with MotionEvents at fixed coordinates, and each wait polls
 * TestServer.waitFor until a condition on the current fragment, and often on the static wait
 * dialog, holds.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps shared by the friend list, friend circle and post tests (J11-J13). */
final class FriendScreens {

	/**
	 * Call this first in each test: the server has to be up before any web API call is made, and
	 * the waits below test !IsDialogShowing, which must not start out true.
	 */
	static void start() throws Exception {
		TestServer.start();
		CommonMethod.CloseDialog(); // the app's wait dialog is static and may outlive a test
	}

	/** b asks a to be friends and a accepts, as the app's profile and notice screens post them. */
	static void befriend(ModelMember b, ModelMember a) {
		ModelMemberRelationship r = new ModelMemberRelationship();
		r.setAddUserId(b.getId());
		r.setFilmUserId(a.getId());
		r.setRemark(b.getNickName());
		// The first call stores b's request with b's nickname as the remark; the record it
		// returns, id included, is sent back as the acceptance.
		r = new MemberRelationshipWebapi().AddModel(r);
		r.setIsFriend(1);
		r.setRemark(null);
		// The acceptance must come back with a non-zero id, or the friendship was not stored.
		assertTrue(new MemberRelationshipWebapi().AddModel(r).getId() != 0);
	}

	/** A post as the post screen sends it (SharedWebapi.AddModelwithImage), without photos. */
	static void post(ModelMember m, String text) {
		ModelShared s = new ModelShared();
		s.setUserId(m.getId());
		s.setTitle(text);
		// An empty path list means no image is uploaded; the call must report success.
		assertTrue(new SharedWebapi().AddModelwithImage(s, new ArrayList<String>()));
	}

	/** The post with that text in the member's circle, as the server gives it to the circle screen. */
	static ModelShared onServer(ModelMember me, String text) {
		// Asks for page 1 of the member's circle as seen by the member. The first post whose title
		// matches exactly wins, and a post beyond page 1 is reported as null.
		for (ModelShared s : new MemberNearWebapi().getFriendsDetailModel(me.getId(), me.getId(), 1, true))
			if (text.equals(s.getTitle())) return s;
		return null;
	}

	static MainActivity openTab(int tab) throws Exception {
		// setup() takes the activity through create, start and resume. The tab is then chosen by
		// its child index in tabhost.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(tab).performClick();
		TestServer.waitFor(() -> true);
		return main;
	}

	/** Self tab, then its feelings row: my own circle. */
	static MainActivity openMyCircle() throws Exception {
		final MainActivity main = openTab(3);
		main.findViewById(R.id.feelingEditParent).performClick();
		// Both conditions are needed: the fragment swap happens first, and the circle's posts are
		// only in place once the loading dialog has closed.
		TestServer.waitFor(() -> current(main) instanceof FriendDetailFragment && !CommonMethod.IsDialogShowing());
		return main;
	}

	/**
	 * May return null before any fragment has been added, so callers test its type before using
	 * it.
	 */
	static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	static void touch(View v, int action, float x) {
		// Down and event times are both 0, y is always 20 and the meta state is 0; only the action
		// and x change between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
	}

	/** Row i of the friend list once it shows that many rows. */
	static View friendRow(final MainActivity main, int rows, int i) throws Exception {
		// getChildCount counts only the rows laid out on screen, not the adapter's items.
		// friends() is reached only after the instanceof test has passed, because && stops at the
		// first false.
		TestServer.waitFor(() -> current(main) instanceof FriendFragment && friends(main).getChildCount() == rows);
		return friends(main).getChildAt(i);
	}

	private static ListView friends(MainActivity main) {
		// Valid only while the current fragment is the friend list; friendRow checks this before
		// calling it.
		return (ListView) current(main).getView().findViewById(R.id.contentListView);
	}

	/** A tap on the only friend row: the row menu. */
	static PopupWindow tapForMenu(MainActivity main) throws Exception {
		// Asking for 1 row at index 0 requires the list to hold exactly one friend.
		View row = friendRow(main, 1, 0);
		touch(row, MotionEvent.ACTION_DOWN, 100);
		// The up event lands 4 px to the right of the down event on the same row.
		touch(row, MotionEvent.ACTION_UP, 104);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ListView circle(MainActivity main) {
		// The post rows live in the plain ListView inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) current(main).getView().findViewById(R.id.mTrendListView)).getRefreshableView();
	}

	/** The circle row on screen showing that post text, or null. */
	static View postRow(MainActivity main, String text) {
		ListView l = circle(main);
		for (int i = 0; i < l.getChildCount(); i++) {
			// Rows without a trendContent view are skipped by the null check. contentEquals
			// compares the characters, so it also works when getText returns a styled
			// CharSequence.
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.trendContent);
			if (t != null && text.contentEquals(t.getText())) return l.getChildAt(i);
		}
		return null;
	}

	/** A finger drawn up 300 px on the list (a pull past its end when the end is in view). */
	static void pull(ListView l) {
		int[] a = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Traced: i=0 is DOWN at time 0 and y 400; i=1 is MOVE at 50 ms and y 100; i=2 is UP at
		// 100 ms and y 100. x stays at 50 throughout, so the finger travels 300 px upward.
		for (int i = 0; i < 3; i++) l.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, a[i], 50, i == 0 ? 400 : 100, 0));
	}
}
