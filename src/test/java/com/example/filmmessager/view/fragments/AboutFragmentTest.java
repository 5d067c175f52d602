/*
 * Exercises the about page reached from the fourth tab. openAbout logs in a new member, opens
 * MainActivity, clicks through to the about rows, then clears recorded dialogs. The first test
 * compares the server's newest package, fetched from the site property plus its link, byte for
 * byte with the file the app saved in its cache before starting the installer. The second test
 * sets the installed version name to the server's newest title so nothing is offered. It then
 * points the API property at an unreachable port to get the failure toast.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelVersion;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J18: 自己 → 关于影约: the introduction; 版本更新 asks the server, offers the newer version and downloads it for the installer.
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

	/**
	 * Set by openAbout and used by the test that called it.
	 */
	private MainActivity a;

	/** 自己 → 关于影约 */
	private void openAbout(String phone) throws Exception {
		TestServer.loginNewMember(phone);
		CommonMethod.CloseDialog();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(3).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.aboutParent) != null);
		a.findViewById(R.id.aboutParent).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.mIntroParent) != null);
		// Clears dialogs from login and earlier screens so they are not taken for the update
		// offer.
		ShadowAlertDialog.reset();
	}

	@Test
	public void aNewerServerVersionIsOfferedAndDownloaded() throws Exception {
		openAbout("13926000001");

		a.findViewById(R.id.mIntroParent).performClick();
		TestServer.waitFor(() -> a.findViewById(R.id.mContent) != null);
		assertTrue(((TextView) a.findViewById(R.id.mContent)).getText().toString().contains("APP"));
		// Popping the intro returns to the about page; its update row is awaited before clicking.
		a.getSupportFragmentManager().popBackStack();
		TestServer.waitFor(() -> a.findViewById(R.id.mUpdateParent) != null);

		a.findViewById(R.id.mUpdateParent).performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的软件包，请下载！", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// peek leaves the intent in place so that get can take it on the next line.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the package the installer gets is the one the server links to its newest version
		ModelVersion v = new SettingsWebapi().getVersions().get(0);
		byte[] served;
		try (InputStream in = new URL(System.getProperty("filmmessager.site") + v.getLinkUrl()).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(a.getCacheDir(), "update/update.apk").toPath()));
	}

	@Test
	public void nothingIsOfferedWhenUpToDateAndAFailedCheckSaysSo() throws Exception {
		openAbout("13926000002");
		// Making the installed version name equal to the server's first version title is what
		// leaves nothing newer to offer.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName =
				new SettingsWebapi().getVersions().get(0).getTitleNo();
		a.findViewById(R.id.mUpdateParent).performClick();
		// No event marks a check that found nothing, so the test waits two seconds and then
		// expects neither a dialog nor a toast.
		long settled = System.currentTimeMillis() + 2000;
		TestServer.waitFor(() -> System.currentTimeMillis() > settled);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		String api = System.getProperty("filmmessager.api");
		// Restored in finally so that a failed wait does not leave later tests pointing at the
		// dead port.
		System.setProperty("filmmessager.api", "http://127.0.0.1:1/api/"); // the server can't be reached
		try {
			a.findViewById(R.id.mUpdateParent).performClick();
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("filmmessager.api", api);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
