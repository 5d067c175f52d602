/*
 * Checks two support screens. Under 关于影约 → 帮助与反馈, the question list is shown and a tap opens an
 * answer dialog. Under 自己 → 意见反馈, feedback text is sent to the server, and blank text is refused
 * with a toast. serverFeedback() reads the test server's stored feedback by reflection, through
 * the "api" field and then its "feedback" list. It copies that list while holding the api object's
 * lock. The tests compare that copy before and after sending.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.view.activities.MainActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J19: 关于影约 → 帮助与反馈 lists questions and shows the answer; 自己 → 意见反馈 stores the text on the server.
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {
	/**
	 * The activity of the current test, set by openSelfTab().
	 */
	private MainActivity a;

	/**
	 * Builds MainActivity, clicks tab 3, and waits until the feedback entry exists, because the
	 * fragment change completes asynchronously.
	 */
	private void openSelfTab() throws Exception {
		CommonMethod.CloseDialog();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.feedbackParent) != null);
	}

	/** The feedback the server holds (its in-memory list). */
	@SuppressWarnings("unchecked")
	private static List<JsonObject> serverFeedback() throws Exception {
		// start() returns the running server object, whose private fields are read by reflection.
		Object server = TestServer.start();
		Field api = server.getClass().getDeclaredField("api");
		api.setAccessible(true);
		Object o = api.get(server);
		Field f = o.getClass().getDeclaredField("feedback");
		f.setAccessible(true);
		// The copy is made while holding the api object's lock, so the returned list is a
		// snapshot.
		synchronized (o) {
			return new ArrayList<>((List<JsonObject>) f.get(o));
		}
	}

	/**
	 * Opens the feedback page, enters the text, and taps send. It does not wait for the result.
	 */
	private void send(String text) {
		a.findViewById(R.id.feedbackParent).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.mContent)).setText(text);
		a.findViewById(R.id.btnTextRight).performClick();
	}

	@Test
	public void answersAreShownAndFeedbackIsStored() throws Exception {
		ModelMember me = TestServer.loginNewMember("13926000011");
		openSelfTab();
		a.findViewById(R.id.aboutParent).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.mSupportParent) != null);
		a.findViewById(R.id.mSupportParent).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.mQuestionListView) != null);
		ListView list = (ListView) a.findViewById(R.id.mQuestionListView);
		// Index 1 of the list holds the question about a forgotten password.
		assertEquals("忘记密码怎么办？", list.getAdapter().getItem(1));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("在登录页点击“忘记密码”，输入注册手机号，凭短信验证码设置新密码。", shadowOf(answer).getMessage().toString());
		answer.dismiss();
		// Two pops return from the support list and from the about page to the 自己 tab.
		a.getSupportFragmentManager().popBackStack();
		a.getSupportFragmentManager().popBackStack();
		TestServer.waitFor(() -> a.findViewById(R.id.feedbackParent) != null);

		send("影讯页加载有点慢");
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		boolean stored = false;
		for (JsonObject f : serverFeedback()) {
			// The server stores the member's id as a string in "Title" and the text in "Content";
			// any one matching entry is enough.
			stored |= f.get("Content").getAsString().equals("影讯页加载有点慢") && f.get("Title").getAsString().equals("" + me.getId());
		}
		assertTrue(stored);
	}

	@Test
	public void blankFeedbackIsRefused() throws Exception {
		TestServer.loginNewMember("13926000012");
		openSelfTab();
		// The feedback count is taken before sending, because other tests share the server's list.
		int before = serverFeedback().size();
		send("");
		assertEquals("请不要提交空白反馈信息", ShadowToast.getTextOfLatestToast());
		// The pause gives any request that was wrongly sent time to arrive before the count is
		// compared.
		Thread.sleep(300);
		assertEquals(before, serverFeedback().size());
	}
}
