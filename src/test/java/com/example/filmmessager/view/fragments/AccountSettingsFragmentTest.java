/*
 * Walks the account settings under the self tab using SelfScreens helpers. type() fills a row's
 * inline editor and confirms it. save() presses the header's right button and returns either the
 * refusal message from an alert or the success toast text. Every change is then read back from the
 * server with MemberWebapi, so results come from stored data, not from the screen. The first test
 * ends by logging out, which exits the process, so a SecurityManager turns System.exit into an
 * exception. The second test checks each local validation message and that none of it reached the
 * server.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.SelfScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J15: account settings from the 自己 tab: bind mobile, basic info, password, the read-only profile, log out.
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {

	/** Opens a row's inline editor, types, and confirms with its 确认 button. */
	private static void type(MainActivity a, int row, String text) {
		click(a, row);
		// An opened row is a LinearLayout whose child 1 holds the EditText at 0 and the confirm
		// button at 1.
		LinearLayout editor = (LinearLayout) ((LinearLayout) a.findViewById(row)).getChildAt(1);
		((EditText) editor.getChildAt(0)).setText(text);
		editor.getChildAt(1).performClick();
		SelfScreens.idle();
	}

	private static String shown(MainActivity a, int row) {
		// On the read-only profile, child 1 of a row is the value's TextView rather than an
		// editor.
		return ((TextView) ((LinearLayout) a.findViewById(row)).getChildAt(1)).getText().toString();
	}

	/** 保存, then the success toast and the page is left; or the refusal the page shows, closed again. */
	private static String save(MainActivity a) throws Exception {
		ShadowToast.reset();
		click(a, R.id.btnTextRight);
		// Validation on the page raises an alert at once, so a dialog showing right after the
		// click means a refusal. Otherwise the request went to the server and its toast is
		// awaited.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		if (refused != null && refused.isShowing()) {
			String why = shadowOf(refused).getMessage().toString();
			refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SelfScreens.idle();
			// Forgets the dismissed alert so that the next save does not find it.
			ShadowAlertDialog.reset();
			return why;
		}
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		return "操作成功";
	}

	@Test
	public void mobileBasicInfoPasswordProfileAndLogOut() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000002");
		// The member id keys every server check below.
		int id = a.getMyApplication().GetUserInfo().getId();
		click(a, R.id.userIconParent);
		assertEquals("账号设置", ((TextView) a.findViewById(R.id.textName)).getText().toString());
		type(a, R.id.mCommonParent2, "13925000099");
		assertEquals("操作成功", save(a));
		assertEquals("13925000099", new MemberWebapi().GetModel(id).getMobile());

		click(a, R.id.userIconParent);
		click(a, R.id.mCommonParent1);
		type(a, R.id.mCommonParent2, "影迷小明");
		type(a, R.id.mCommonParent3, "男");
		click(a, R.id.mCommonParent4);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 4 is May and the server stores 1990-05-06.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SelfScreens.idle();
		((EditText) a.findViewById(R.id.mSelfIntroInput)).setText("爱看科幻片");
		assertEquals("操作成功", save(a));
		ModelMember m = new MemberWebapi().GetModel(id);
		// Sex is stored as a number: 男 becomes 1, and an untouched member has 0, as the second
		// test shows.
		assertEquals("影迷小明|1|1990-05-06|爱看科幻片", m.getNickName() + "|" + m.getSex() + "|" + m.getBirthday() + "|" + m.getBZ());

		click(a, R.id.mCommonParent4); // back on 账号设置
		assertEquals("手机号码：\t13925000099", ((TextView) a.findViewById(R.id.mTextViewBottom)).getText().toString());
		// Old password, new password, then the repeat; registered members start with 123456.
		type(a, R.id.mCommonParent2, "123456");
		type(a, R.id.mCommonParent3, "654321");
		type(a, R.id.mCommonParent4, "654321");
		assertEquals("操作成功", save(a));
		// The same id logging in with the new password confirms the change on the server.
		assertEquals(id, new MemberWebapi().login("13925000002", "654321").getId());

		// what others see: the read-only basic profile behind the member's page
		View header = SelfScreens.profile(a);
		click(header, R.id.mToBaseProfile);
		assertEquals("影迷小明|男|1990-05-06", shown(a, R.id.mCommonParent2) + "|" + shown(a, R.id.mCommonParent3) + "|"
				+ shown(a, R.id.mCommonParent4));
		assertEquals("爱看科幻片", ((EditText) a.findViewById(R.id.mSelfIntroInput)).getText().toString());
		// Others see the intro input disabled and no save button.
		assertTrue(!a.findViewById(R.id.mSelfIntroInput).isEnabled() && !a.findViewById(R.id.btnTextRight).isShown());

		// log out: the process ends; here the exit is stopped so the test can look at what was done before it
		CommonMethod.SetSharepreferenceValue(a, ConstValues.SharepreferenceKey.loginid, "13925000002");
		((android.view.ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		SelfScreens.idle();
		click(a, R.id.userIconParent);
		click(a, R.id.mLayoutBottom);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission so that only exit is intercepted.
			@Override public void checkPermission(Permission p) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			// The condition never holds, so the wait ends only when something throws, here the
			// intercepted exit.
			TestServer.waitFor(() -> false);
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
			com.example.filmmessager.VoIP.CCPHelper.getInstance().release(); // the shut-down device outlives this test
		}
		// Before exiting, logout cleared the stored login and the server marked the member
		// offline.
		assertEquals("", CommonMethod.GetSharepreferenceValue(a, ConstValues.SharepreferenceKey.loginid));
		assertEquals(0, new MemberWebapi().GetModel(id).getIsOnline());
	}

	@Test
	public void wrongInputIsRefusedOnThePageAndNothingReachesTheServer() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000003");
		int id = a.getMyApplication().GetUserInfo().getId();
		click(a, R.id.userIconParent);
		// Ten digits is refused as a mobile.
		type(a, R.id.mCommonParent2, "1392500009");
		assertEquals("请输入正确的手机号码信息", save(a));
		click(a, R.id.mCommonParent1);
		// Only 男 or 女 are accepted.
		type(a, R.id.mCommonParent3, "猫");
		assertEquals("请输入正确的性别信息(男/女 )", save(a));
		type(a, R.id.mCommonParent3, "男");
		// With sex now valid, the birthday left unset is refused next.
		assertEquals("请填写正确的生日信息(1987-02-24)", save(a));
		click(a, R.id.btnImageLeft);

		click(a, R.id.mCommonParent4);
		// A wrong old password is refused on the page, since save returned the alert text instead
		// of a toast.
		type(a, R.id.mCommonParent2, "000000");
		type(a, R.id.mCommonParent3, "654321");
		type(a, R.id.mCommonParent4, "654321");
		assertEquals("请输入正确的用户密码", save(a));
		type(a, R.id.mCommonParent2, "123456");
		// A confirmation that differs from the new password is refused.
		type(a, R.id.mCommonParent4, "654322");
		assertEquals("两次输入的密码不同，请检查", save(a));

		ModelMember m = new MemberWebapi().GetModel(id);
		// Mobile and sex unchanged on the server show that none of the refused saves was sent.
		assertEquals("13925000003|0", m.getMobile() + "|" + m.getSex());
		assertEquals(id, new MemberWebapi().login("13925000003", "123456").getId());

		// log out while the server cannot be reached: the wait ends with the error and the login is kept
		CommonMethod.SetSharepreferenceValue(a, ConstValues.SharepreferenceKey.loginid, "13925000003");
		click(a, R.id.btnImageLeft);
		click(a, R.id.mLayoutBottom);
		String api = System.getProperty("filmmessager.api");
		System.setProperty("filmmessager.api", "http://127.0.0.1:1/api/");
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("filmmessager.api", api);
		}
		// After the failure the wait dialog is closed and the stored login is kept.
		assertFalse(CommonMethod.IsDialogShowing());
		assertEquals("13925000003", CommonMethod.GetSharepreferenceValue(a, ConstValues.SharepreferenceKey.loginid));
	}
}
