/*
 * Checks the privacy page reached from the 附近 tab's header icon. It reads six check boxes into a
 * string of six 0/1 characters and compares that string with the same six flags read from the
 * server. It then changes three boxes, saves with the same header button, and checks the server,
 * the member cached in MyApplication, and the page after it is opened again. open() and server()
 * must produce their characters in the same order for the comparisons to hold.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.SelfScreens.click;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J16: the privacy page (附近 tab, header settings icon) shows the member's flags from the server and saves them back.
@RunWith(RobolectricTestRunner.class)
public class PricicySettingsFragmentTest {

	/**
	 * The order here matches the order of the characters server() builds.
	 */
	private static final int[] BOXES = {R.id.mAllowAnyone, R.id.mAllowMale, R.id.mAllowFemale, R.id.mAllowNone,
			R.id.mNotShowPosition, R.id.mOrderByDistance};

	/**
	 * Opens the page with the header button, waits for its load dialog to close, and returns each
	 * box in BOXES order as '1' or '0'.
	 */
	private static String open(MainActivity a) throws Exception {
		click(a, R.id.btnImageRight);
		SelfScreens.settle();
		StringBuilder s = new StringBuilder();
		for (int id : BOXES) s.append(((CheckBox) a.findViewById(id)).isChecked() ? '1' : '0');
		return s.toString();
	}

	/**
	 * The sixth flag is inverted: order-by-distance is checked when isShowStyleByTime is false.
	 * For example, a new member gets "100001": anyone may add them, and the list is ordered by
	 * distance.
	 */
	private static String server(int id) {
		ModelMember m = new MemberWebapi().GetModel(id);
		return "" + (m.isAlowAnyOneAddFriend() ? 1 : 0) + (m.isAlowManFriend() ? 1 : 0) + (m.isAlowWoManFriend() ? 1 : 0)
				+ (m.isAlowAddFriend() ? 1 : 0) + (m.isNearIsShowInfo() ? 1 : 0) + (m.isShowStyleByTime() ? 0 : 1);
	}

	@Test
	public void flagsLoadFromTheServerAndAreSavedBack() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000004");
		int id = a.getMyApplication().GetUserInfo().getId();
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(1).performClick();
		SelfScreens.idle();
		// "100001" is the new member's state; the page must show the same string.
		assertEquals("100001", server(id));
		assertEquals(server(id), open(a));

		click(a, R.id.mAllowFemale); // women only: the other three are cleared
		click(a, R.id.mNotShowPosition);
		click(a, R.id.mOrderByDistance);
		ShadowToast.reset();
		// On the open page, the same header button saves.
		click(a, R.id.btnImageRight);
		TestServer.waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		// "001010": women only, position hidden, and order-by-distance cleared, which stores
		// isShowStyleByTime as true.
		assertEquals("001010", server(id));
		ModelMember cached = a.getMyApplication().GetUserInfo(); // what the nearby list orders and filters by
		// The cached member must follow the save as well, since the nearby list filters and orders
		// by it.
		assertEquals("true true false", cached.isAlowWoManFriend() + " " + cached.isShowStyleByTime() + " " + cached.isAlowManFriend());

		// Goes back and opens the page again, so the boxes are loaded from the server anew.
		click(a, R.id.btnImageLeft);
		assertEquals("001010", open(a));
	}
}
