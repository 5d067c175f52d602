/*
 * Drives the feelings editor against the test server: the member opens their own circle, taps the
 * header's edit image, picks photos and publishes. pick writes a small PNG into the temporary
 * folder, registers a MediaStore provider that maps the picked content URI back to that file, and
 * answers the editor's pick request with it. publish types the text, taps send and reads the new
 * post back from the server. The tests compare the bytes the server serves with the files written,
 * and check the circle's rows, the picked-photo dialog and the location row.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.FriendScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// J13: a post with text and photos is stored on the server and shows in the circle.
@RunWith(RobolectricTestRunner.class)
public class FeelingsEditFragmentTest {
	/**
	 * Holds the PNGs that pick writes; the fake provider resolves every picked name against this
	 * one folder, so files from earlier picks in the same test still resolve.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		start();
	}

	/** My own circle, then the header's edit image. */
	private static MainActivity openEditor() throws Exception {
		final MainActivity main = openMyCircle();
		main.findViewById(R.id.btnImageRight).performClick();
		// The tap only starts the switch, so the wait lets the editor become the current fragment
		// before the caller touches its views.
		TestServer.waitFor(() -> current(main) instanceof FeelingsEditFragment);
		return main;
	}

	/** The gallery button, the picked picture handed back as the gallery does (a content URI whose DATA column is the file). */
	private File pick(MainActivity main, int resultCode, int colour) throws Exception {
		final File f = tmp.newFile();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 2x2 bitmap filled with one colour, so each colour passed in gives its own PNG
			// bytes to compare with what the server stores.
			Bitmap.createBitmap(new int[]{colour, colour, colour, colour}, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registered again on every pick; each query builds its path from the URI's last segment,
		// so any file in the folder is found by name.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// Only the DATA column is offered, holding the file's path, which is how the
				// editor turns the picked URI into a file.
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {new File(f.getParentFile(), u.getLastPathSegment()).getPath()});
				return c;
			}
			public String getType(Uri u) { return "image/png"; }
			// Writes are not served: insert returns null and delete and update report no rows.
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f.getName());
		main.findViewById(R.id.mInsertPhoto).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		// The result code is passed through unchanged, so RESULT_CANCELED exercises the editor's
		// cancel path; the file is returned even then.
		shadowOf(main).callOnActivityResult(req.requestCode, resultCode, new Intent().setData(uri));
		return f;
	}

	private static ModelShared publish(final MainActivity main, ModelMember m, String text) throws Exception {
		((TextView) main.findViewById(R.id.mContent)).setText(text);
		main.findViewById(R.id.btnTextRight).performClick();
		// Waiting for both the circle fragment and the closed wait dialog makes sure the upload
		// has finished before the toast and the server are checked.
		TestServer.waitFor(() -> current(main) instanceof FriendDetailFragment && !CommonMethod.IsDialogShowing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Page 1 of the member's posts; index 0 is taken as the post just made, so its title must
		// be the text typed.
		List<ModelShared> l = new SharedWebapi().getShared(1, m.getId());
		assertEquals(text, l.get(0).getTitle());
		return l.get(0);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body served at the URL, so it can be compared byte for byte with the
			// local file.
			return in.readAllBytes();
		}
	}

	@Test
	public void aPostWithAPhotoIsStoredAndShownInTheCircle() throws Exception {
		ModelMember m = TestServer.loginNewMember("13924000021");
		final MainActivity main = openEditor();
		File photo = pick(main, Activity.RESULT_OK, 0xff3366cc);
		ModelShared stored = publish(main, m, "今晚 看电影");
		// The stored picture's URL serves exactly the bytes written to the picked file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), get(stored.getPictures()));

		TestServer.waitFor(() -> postRow(main, "今晚 看电影") != null);
		// Two rows, the header and this post, show the new post is listed once and not also
		// appended a second time.
		assertEquals(2, circle(main).getCount()); // the header and the one post, once
		GridView photos = (GridView) postRow(main, "今晚 看电影").findViewById(R.id.mTrendPhotoGrid);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals(stored.getPictures(), photos.getAdapter().getItem(0));
	}

	@Test
	public void atMostTheLastThreePicksAreSentAndACancelledPickAddsNone() throws Exception {
		ModelMember m = TestServer.loginNewMember("13924000022");
		MainActivity main = openEditor();
		// This first pick should be pushed out by the three after it.
		pick(main, Activity.RESULT_OK, 0xff000001);
		File[] kept = new File[3];
		for (int i = 0; i < 3; i++)
			kept[i] = pick(main, Activity.RESULT_OK, 0xff102030 * (i + 2));
		// A cancelled pick must leave the three kept photos unchanged.
		pick(main, Activity.RESULT_CANCELED, 0xffffffff);
		// The server's pictures field is a comma-separated list of URLs, in pick order.
		String[] urls = publish(main, m, "三张").getPictures().split(",");
		assertEquals(3, urls.length);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(Files.readAllBytes(kept[i].toPath()), get(urls[i]));
	}

	// The picked photos' dialog shows each one scaled down to its 68 px cell.
	@Test
	public void thePickedPhotosShowScaledDown() throws Exception {
		TestServer.loginNewMember("13924000023");
		MainActivity main = openEditor();
		File f = pick(main, Activity.RESULT_OK, 0xff3366cc);
		// The file is overwritten after the pick, so the grid cell below loads the larger picture
		// when its view is made.
		try (FileOutputStream out = new FileOutputStream(f)) { // a camera-sized picture
			Bitmap.createBitmap(680, 680, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.mMenuGrid);
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_iconimage);
		int width = ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth();
		// Closed before the assertion, so a failed check leaves no open dialog for the tests that
		// follow.
		CommonMethod.CloseDialog(); // the photos' dialog is the app's static one: closed in this test's window
		assertEquals(68, width);
	}

	@Test
	public void theLocationRowWithNoFixYetSaysSoAndStopsTheClient() throws Exception {
		TestServer.loginNewMember("13924000024");
		MainActivity main = openEditor();
		main.findViewById(R.id.mShowLocation).performClick(); // the device has had no fix
		assertEquals("暂时无法获取您的位置，请稍后重试", ShadowToast.getTextOfLatestToast());
		// The location client must not keep running after the row reports it has no position.
		assertFalse(main.getMyApplication().mLocationClient.isStarted());
	}
}
