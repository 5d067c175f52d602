/*
 * Support code for the tests of the 自己 tab. It brings up a fresh member's MainActivity on tab 3,
 * clicks views and runs the main looper afterwards, and waits for the shared wait dialog to close.
 * It also opens the member's own profile page after posting a position for the member, since that
 * page needs one. Every click calls idle(), so posted UI work is finished before the next lookup.
 */
package com.example.filmmessager.view.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.model.ModelMemberPosition;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.baidu.mapapi.model.LatLng;

import org.robolectric.Robolectric;

/** Support for the 自己 tab tests: a new member's MainActivity on that tab, clicks, the member's own profile page. */
final class SelfScreens {

	/** Registers and logs in a new member and shows tab 3 (SelfFragment) as a user reaches it. */
	static MainActivity selfTab(String phone) throws Exception {
		// Makes sure the test server is running before the member registers.
		TestServer.start();
		CommonMethod.CloseDialog(); // the dialog is static and may be left open by another test
		TestServer.loginNewMember(phone);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		// Runs the fragment change posted by the tab click.
		idle();
		return a;
	}

	/**
	 * Looks the view up from the decor view, so views in the whole activity window are found.
	 */
	static void click(android.app.Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the wait dialog the screens open is closed again (their worker thread answered). */
	static void settle() throws Exception {
		// Polls until CommonMethod reports that no dialog is showing.
		TestServer.waitFor(() -> !CommonMethod.IsDialogShowing());
	}

	/** The header of the member's page others see (NearByDetailFragment), after the app has sent a position for the member. */
	static View profile(MainActivity a) throws Exception {
		MyApplication app = a.getMyApplication();
		int id = app.GetUserInfo().getId();
		// The page reads the member's own position from myLatLng and from the server, so both are
		// set to the same point before it opens.
		app.myLatLng = new LatLng(31.2, 121.5);
		ModelMemberPosition p = new ModelMemberPosition();
		p.setUserIds(id);
		p.setLocation("31.2,121.5");
		new MemberNearWebapi().UpdatePosition(p);
		NearByDetailFragment f = new NearByDetailFragment();
		f.setmTargetId(id);
		a.replaceFragment(f);
		idle();
		// Waits for the page's load dialog, so the adapter holds the member's details.
		settle();
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a
				.findViewById(R.id.mTrendListView)).getRefreshableView();
		return list.getAdapter().getView(0, null, list); // the header row: the member's details

	}
}
