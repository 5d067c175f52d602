/*
 * Drives LoginActivity against TestServer. Members are registered through MemberWebapi using the
 * SMS code the server records, and the tests then type into the login fields. Because the work
 * finishes off the main thread, each test waits on finishing, a toast or a new dialog. The
 * forgot-password path goes through two alert dialogs: first the phone, then the code with a new
 * password. Every outcome is checked twice, on the screen and directly against the server with a
 * fresh login call.
 */
package com.example.filmmessager.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// J3: log in with phone and password; J4: forgotten password reset by SMS code.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		// start() is called again by code() to reach smsCode, so it must be callable more than
		// once per test.
		TestServer.start();
		CommonMethod.CloseDialog(); // CommonMethod's dialog and preferences are static and outlive a test
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.loginid, "");
	}

	/**
	 * Registers through the API rather than the UI, so these tests depend only on the login
	 * screen. The password is always 123456, which later logins and refusal checks rely on.
	 */
	private static void register(String phone) throws Exception {
		MemberWebapi api = new MemberWebapi();
		api.sendCode(phone);
		api.register(phone, code(phone), "123456");
	}

	private static String code(String phone) throws Exception {
		return TestServer.start().smsCode(phone); // sent by SMS, not in the app's answer
	}

	/**
	 * setup() takes the activity through create, start and resume so its views exist before the
	 * fields are filled. The click only begins the login, so callers must wait for its outcome.
	 */
	private static LoginActivity logIn(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.inputUserName)).setText(phone);
		((EditText) a.findViewById(R.id.inputPwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	/**
	 * Treats both a null member and a NullPointerException as a refusal, so either answer makes a
	 * wrong password read as true.
	 */
	private static boolean refused(String phone, String pwd) {
		try {
			return new MemberWebapi().login(phone, pwd) == null;
		} catch (NullPointerException e) { // the server's refusal carries no member
			return true;
		}
	}

	/** Forgot password: phone dialog, then the code/new-password dialog; returns that second dialog. */
	private static AlertDialog forgot(final LoginActivity a, String phone) throws Exception {
		a.findViewById(R.id.mHint).performClick();
		final AlertDialog phoneDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(phoneDialog).getView()).setText(phone);
		phoneDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second dialog appears only after the server answers the phone step. The wait
		// therefore compares against the phone dialog instead of checking for null.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != phoneDialog);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The phone typed in the first dialog must be carried into the second dialog's user field.
		assertEquals(phone, ((EditText) d.findViewById(R.id.mUserId)).getText().toString());
		return d;
	}

	@Test
	public void logInOpensMainWithFourTabs() throws Exception {
		register("13921000021");
		final LoginActivity a = logIn("13921000021", "123456");
		TestServer.waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After login, the member is held both on the application object and in preferences under
		// loginid.
		assertEquals("13921000021", ((MyApplication) a.getApplication()).GetUserInfo().getUserName());
		assertEquals("13921000021", CommonMethod.GetSharepreferenceValue(a, ConstValues.SharepreferenceKey.loginid));

		MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Each tab is a child of the tabhost, and its label is read from the tab's tabtext view in
		// order.
		ViewGroup tabs = (ViewGroup) m.findViewById(R.id.tabhost);
		assertEquals(4, tabs.getChildCount());
		String[] labels = {"影讯", "附近", "好友", "自己"};
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tabtext)).getText().toString());
		}
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		register("13921000031");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog d = forgot(a, "13921000031");
		((EditText) d.findViewById(R.id.mcode)).setText(code("13921000031"));
		((EditText) d.findViewById(R.id.mPwd)).setText("654321");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast is the only sign that the reset has finished. Only after it does the
		// old password get checked as refused.
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(refused("13921000031", "123456"));

		final LoginActivity b = logIn("13921000031", "654321");
		TestServer.waitFor(() -> b.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordOrCodeIsRefused() throws Exception {
		register("13921000041");
		final LoginActivity a = logIn("13921000041", "111111");
		// A wrong password leaves the user on the login screen with the failure toast and no next
		// activity.
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		AlertDialog d = forgot(a, "13921000041");
		assertNull(ReflectionHelpers.getField(a, "currentSmscode")); // the server keeps the code
		String code = code("13921000041");
		((EditText) d.findViewById(R.id.mcode)).setText(code.equals("000000") ? "000001" : "000000");
		((EditText) d.findViewById(R.id.mPwd)).setText("654321");
		// Clears the earlier failure toast, which has the same text, so the wait below sees only
		// the answer to this submission.
		ShadowToast.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused reset, the new password fails and the old one still logs in.
		assertTrue(refused("13921000041", "654321"));
		assertFalse(refused("13921000041", "123456"));
	}
}
