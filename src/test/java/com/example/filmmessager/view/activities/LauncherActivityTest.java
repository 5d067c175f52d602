/*
 * Checks the app's entry screen under Robolectric. Each test builds LauncherActivity from the
 * package's resolved launch intent and reads which activity it started next. The first test clears
 * the stored login id, then presses continue on the last guide page. The second stores an id and
 * password for a member that TestServer has registered, waits for the stored login to be checked,
 * then repeats the check with a wrong password.
 */
package com.example.filmmessager.view.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J1: the manifest's launcher shows the guide pages; continue leads to LoginActivity, a stored login to MainActivity.
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/**
	 * Resolves the launch intent the way the system would, so the test also fails if the launcher
	 * entry in the manifest names a different activity.
	 */
	private Intent launchIntent() {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.filmmessager");
		assertEquals(LauncherActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	@Test
	public void continueOnTheLastGuidePageOpensLogin() {
		// CommonMethod keeps its preferences in a static field, which outlives one test
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.loginid, "");
		LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class, launchIntent()).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.vPager);
		// The last page is count minus one; with three guide pages, for example, that is index 2.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		a.findViewById(R.id.mContinueBtn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStoredLoginOpensMainAndAWrongOneLogin() throws Exception {
		TestServer.loginNewMember("13911110001");
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.loginid, "13911110001");
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.loginpwd, "123456");
		final LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class, launchIntent()).setup().get();
		// The stored login is checked asynchronously, and finishing marks that the next activity
		// has been started. Reading the next activity before that could give null.
		TestServer.waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Only the password changes, so the same id with a wrong password must now lead to
		// LoginActivity.
		CommonMethod.SetSharepreferenceValue(RuntimeEnvironment.getApplication(), ConstValues.SharepreferenceKey.loginpwd, "000000");
		final LauncherActivity b = Robolectric.buildActivity(LauncherActivity.class, launchIntent()).setup().get();
		TestServer.waitFor(() -> b.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}
}
