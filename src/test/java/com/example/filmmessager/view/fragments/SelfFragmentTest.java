/*
 * Exercises the member's own photos in SelfFragment with real JPEG files under external storage. A
 * stub MediaStore provider answers gallery picks with the file's path, and started activities are
 * answered with Robolectric's receiveResult. The avatar is changed twice: once from the gallery
 * and once from the camera. Each change goes through a crop step and is then read back from the
 * server. The test then uploads more photos and checks that they appear on the profile, and a
 * second test checks that only the last five of six picks are kept.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.SelfScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// J14: the avatar from the gallery, then from the camera (V badge), and more photos, uploaded and shown on the profile.
@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest {

	/** A real image file, as a camera or the gallery leaves it. */
	private static File photo(File f, int rgb) throws Exception {
		// Creates any missing folders, fills a 64x64 bitmap with one colour, and writes it as JPEG
		// at quality 90.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(rgb);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The device's media store answers a picked image's DATA column with its file. */
	private static Uri inGallery(File f) {
		// Registers a provider for the MediaStore authority that answers every query with a
		// one-row cursor holding the file's path.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				c.addRow(new Object[] {f.getPath()});
				return c;
			}
			@Override public String getType(Uri u) { return "image/jpeg"; }
			@Override public Uri insert(Uri u, ContentValues v) { return null; }
			@Override public int delete(Uri u, String s, String[] a) { return 0; }
			@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// The id "1" is arbitrary, because the stub provider ignores the Uri it is asked about.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
	}

	/** The picker/camera/crop activity the screen started answers as the app receives it. */
	private static Intent answer(MainActivity a, String action, Intent result) {
		// Takes the next activity started for a result, checks its action, returns RESULT_OK with
		// the given intent, and then runs the main looper so the screen handles the result.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
		SelfScreens.idle();
		return started.intent;
	}

	/** Gallery or camera (popup button), then crop; returns what the server holds afterwards. */
	private static ModelMember changeAvatar(MainActivity a, int button, Intent pickResult, int id) throws Exception {
		// Tapping the avatar opens a popup in its own window, so the button is searched for in
		// every window rather than only in the activity.
		click(a, R.id.mUserIcon);
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.findViewById(button) != null) click(v, button);
		}
		// For the camera, the intent is only peeked so that answer() can still take it. The photo
		// is written to its EXTRA_OUTPUT path before the result is returned.
		if (button == R.id.btn_take_photo) {
			Intent camera = shadowOf(a).peekNextStartedActivityForResult().intent;
			photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF2E5E8C);
			answer(a, MediaStore.ACTION_IMAGE_CAPTURE, pickResult);
		} else {
			answer(a, Intent.ACTION_PICK, pickResult);
		}
		// The crop result carries the bitmap in the "data" extra. The camera path decodes the file
		// named in the crop intent's data, and the gallery path decodes the picked DCIM/a.jpg.
		Intent crop = shadowOf(a).peekNextStartedActivityForResult().intent;
		Bitmap cropped = BitmapFactory.decodeFile(button == R.id.btn_take_photo ? crop.getData().getPath()
				: new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg").getPath());
		answer(a, "com.android.camera.action.CROP", new Intent().putExtra("data", cropped));
		// The toast is reset after it is seen, so the next change waits for a fresh toast.
		TestServer.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		return new MemberWebapi().GetModel(id);
	}

	@Test
	public void avatarFromGalleryThenCameraAndMorePhotosReachTheServerAndTheProfile() throws Exception {
		// The screens write their images to external storage, so storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity a = SelfScreens.selfTab("13925000001");
		int id = a.getMyApplication().GetUserInfo().getId();
		File picked = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 0xFF8E3B46);
		View badge = a.findViewById(R.id.mCounter);

		// A gallery avatar is uploaded to an http URL with sort id 0, and the V badge stays
		// hidden.
		ModelMember m = changeAvatar(a, R.id.btn_pick_photo, new Intent().setData(inGallery(picked)), id);
		String galleryUrl = m.getHeadImageUrl();
		assertTrue(galleryUrl.startsWith("http"));
		assertEquals(0, m.getSortId());
		assertEquals(View.GONE, badge.getVisibility());
		// The gallery path also leaves a non-empty faceTemp.png in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "faceTemp.png").length() > 0);

		// A camera avatar replaces the URL, sets sort id -1, and shows the V badge.
		m = changeAvatar(a, R.id.btn_take_photo, new Intent(), id);
		assertNotEquals(galleryUrl, m.getHeadImageUrl());
		assertEquals(-1, m.getSortId());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// more photos: one from the gallery, then 保存
		click(a, R.id.photoMoreEditParent);
		click(a, R.id.mParentChoose);
		answer(a, Intent.ACTION_PICK, new Intent().setData(inGallery(picked)));
		// btnTextRight is the 保存 button; "上传成功" is shown once the upload is done.
		click(a, R.id.btnTextRight);
		TestServer.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String pictures = new com.example.filmmessager.logic.webapi.MemberNearWebapi().getNearByDetailModel(id, 1).getPictures();
		assertTrue(pictures, pictures.startsWith("http"));

		// The member's profile header must show the one uploaded photo and the badge.
		View header = SelfScreens.profile(a);
		assertEquals(1, ((GridView) header.findViewById(R.id.mPhotoGrid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, header.findViewById(R.id.mCounter).getVisibility());
	}

	@Test
	public void morePhotosKeepTheLastFivePicked() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000007");
		click(a, R.id.photoMoreEditParent);
		// Six picks in a row, p1 through p6.
		for (int n = 1; n <= 6; n++) {
			File f = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/p" + n + ".jpg"), 0xFF3F7D4E);
			click(a, R.id.mParentChoose);
			answer(a, Intent.ACTION_PICK, new Intent().setData(inGallery(f)));
		}
		click(a, R.id.btnTextRight);
		TestServer.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String pictures = new com.example.filmmessager.logic.webapi.MemberNearWebapi()
				.getNearByDetailModel(a.getMyApplication().GetUserInfo().getId(), 1).getPictures();
		assertEquals("p2.jpg p3.jpg p4.jpg p5.jpg p6.jpg", pictures.replaceAll("[^,]*/", "").replace(',', ' '));
	}
}
