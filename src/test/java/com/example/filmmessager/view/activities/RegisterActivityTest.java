/*
 * Covers registration across two screens. RegisterActivity takes the phone and asks the server to
 * send a code. RegisterActivity2 takes that code and, once the server creates the account, shows a
 * prompt with a generated password before opening MainActivity. The code is read from TestServer's
 * SMS record, never from the intent. Every screen built goes through keep() so the @After hook can
 * cancel its countdown; prompt() reads the newest alert message, which is how both refusals and
 * success are checked.
 */
package com.example.filmmessager.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.webapi.MemberWebapi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

// J2: RegisterActivity (phone) -> RegisterActivity2 (SMS code) -> account with the password shown -> MainActivity.
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	// The screens count down on a Timer for 60 s; its ticks would reach the next tests' main looper.
	private static final List<android.app.Activity> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		CommonMethod.CloseDialog(); // CommonMethod's dialog is static and outlives a test
	}

	@After
	public void cancelCountdowns() {
		for (android.app.Activity a : screens) {
			// Reaches the screen's private Timer by reflection through its field named timer.
			ReflectionHelpers.<Timer>getField(a, "timer").cancel();
		}
		// Empties the static list so the next test cancels only its own screens.
		screens.clear();
	}

	private static String prompt() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Builds the code screen directly from an intent carrying the extras RegisterActivity passes,
	 * skipping the phone step. The tests pass a null code here, as the phone screen does.
	 */
	private static RegisterActivity2 codeScreen(String phone, String code) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity2.class)
				.putExtra("mobile", phone).putExtra("smsCode", code);
		return keep(Robolectric.buildActivity(RegisterActivity2.class, i).setup().get());
	}

	private static <A extends android.app.Activity> A keep(A a) {
		screens.add(a);
		return a;
	}

	private static void submit(RegisterActivity2 a, String code) {
		((EditText) a.findViewById(R.id.inputUserName)).setText(code);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void theSentCodeCreatesTheAccountAndOpensMain() throws Exception {
		final RegisterActivity a = keep(Robolectric.buildActivity(RegisterActivity.class).setup().get());
		((EditText) a.findViewById(R.id.inputUserName)).setText("13921000011");
		a.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity2.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("smsCode")); // the code goes by SMS only
		String code = TestServer.start().smsCode("13921000011");

		final RegisterActivity2 b = keep(Robolectric.buildActivity(RegisterActivity2.class, next).setup().get());
		// The screen shows the mobile extra with a +86 prefix.
		assertEquals("+86 13921000011", ((TextView) b.findViewById(R.id.mTextMobile)).getText().toString());
		submit(b, code);
		// Checks for a dialog first, because prompt() cannot read a message when none has been
		// shown.
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && prompt().startsWith("注册成功"));
		// Keeps the six digits that follow 密码： right before the closing full-width parenthesis at
		// the end. If the message has another shape, replaceAll leaves it whole and the later
		// comparisons fail.
		String pwd = prompt().replaceAll(".*密码：(\\d{6})）$", "$1");
		// Confirming the prompt is the step that moves on to MainActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> b.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13921000011", ((MyApplication) b.getApplication()).GetUserInfo().getUserName());
		// The shown password is also the one saved in preferences.
		assertEquals(pwd, CommonMethod.GetSharepreferenceValue(b, ConstValues.SharepreferenceKey.loginpwd));
		assertNotEquals("123456", pwd); // not one password for every account (1 in 900000 it is drawn)
		// on the server: the account exists with the password shown
		assertTrue(new MemberWebapi().login("13921000011", pwd).getId() != 0);
	}

	@Test
	public void aBadPhoneOrCodeIsRefusedAndNoAccountMade() throws Exception {
		RegisterActivity a = keep(Robolectric.buildActivity(RegisterActivity.class).setup().get());
		((EditText) a.findViewById(R.id.inputUserName)).setText("1392100001");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入11位手机号码", prompt());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Closes the refusal through the static helper so the next prompt() reads a new dialog.
		CommonMethod.CloseDialog();

		new MemberWebapi().sendCode("13921000012");
		String code = TestServer.start().smsCode("13921000012");
		RegisterActivity2 b = codeScreen("13921000012", null);
		// Dropping the first digit leaves five, which the screen refuses locally.
		submit(b, code.substring(1));
		assertEquals("请输入6位数字验证码", prompt());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dismissed dialog's work is done before the next submit.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		submit(b, code.equals("000000") ? "000001" : "000000"); // the server checks the code
		TestServer.waitFor(() -> "注册失败，请检查该用户是否已经注册，并核对验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(b).getNextStartedActivity());
		try {
			new MemberWebapi().login("13921000012", "123456");
			// Reached only if login returned a member instead of throwing.
			throw new AssertionError("an account was made");
		} catch (NullPointerException refused) {
			// the server answers a login of an unknown member without a member
		}

		// a phone already registered: the server refuses, the screen says so
		TestServer.loginNewMember("13921000013");
		new MemberWebapi().sendCode("13921000013");
		// This phone already has an account, so a valid fresh code isolates the server's refusal
		// of a duplicate.
		String again = TestServer.start().smsCode("13921000013");
		CommonMethod.CloseDialog();
		// The earlier refusal left a toast with the same text, which would satisfy the wait at
		// once.
		ShadowToast.reset();
		submit(codeScreen("13921000013", null), again);
		TestServer.waitFor(() -> "注册失败，请检查该用户是否已经注册，并核对验证码".equals(ShadowToast.getTextOfLatestToast()));
	}
}
