/*
 * Tests of the nearby member profile. The target member is registered and placed through
 * NearByFragmentTest.placed, then given a birthday, signature, tags, photos and posts through the
 * app's web API classes. The profile is opened either from the only row of the nearby tab or by
 * putting a NearByDetailFragment straight into MainActivity. The profile header is row 0 of the
 * post list and is built through the adapter and read field by field; the posts fill the following
 * rows a page at a time. Pulls past the end go through FilmFragmentTest.pullPastEnd. For one pull
 * the filmmessager.api system property points at an unreachable address, and a finally block
 * restores it so that later requests reach the test server.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.model.ModelShared;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.ChatActivity;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelSignature;
import com.example.filmmessager.view.models.ModelTag;
import com.example.filmmessager.view.models.ModelUserUpdate;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// J9: a nearby row opens NearByDetailFragment: age, distance, online, signature, tags, photos, posts; a pull loads more.
@RunWith(RobolectricTestRunner.class)
public class NearByDetailFragmentTest {

	/** Logs the member in, opens tab 附近 and taps the only row; returns the profile's post list once shown. */
	static ListView openNearProfile(MainActivity[] a, String phone, double lat, ModelMember target) throws Exception {
		// The viewer is logged in before the tab opens. The array is an out parameter that
		// nearbyTab fills, so that the lambdas below can read the activity.
		TestServer.loginNewMember(phone);
		ListView near = NearByFragmentTest.nearbyTab(a, lat, 1);
		near.getAdapter().getView(0, null, near).performClick();
		// The wait ends only when the post list exists, the loading dialog has closed and the name
		// shows the target's nickname. This ensures that the profile of the right member has
		// finished loading.
		TestServer.waitFor(() -> a[0].findViewById(R.id.mTrendListView) != null && !CommonMethod.IsDialogShowing()
				&& target.getNickName().equals(text(a[0].getWindow().getDecorView(), R.id.textName)));
		return ((PullToRefreshListView) a[0].findViewById(R.id.mTrendListView)).getRefreshableView();
	}

	static String text(View v, int id) {
		// Assumes the id names a TextView inside v; any other view fails the cast.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The member publishes posts "post1" to "postN" (FeelingsEditFragment's call). */
	static void posts(ModelMember m, int n) {
		for (int i = 1; i <= n; i++) {
			ModelShared p = new ModelShared();
			p.setUserId(m.getId());
			// The posts are published in order, so postN is the newest and is listed first.
			p.setTitle("post" + i);
			assertTrue(new SharedWebapi().AddModelwithImage(p, new ArrayList<String>()));
		}
	}

	@Test
	public void aNearRowShowsTheWholeProfileAndMorePostsOnPull() throws Exception {
		// The viewer stands at 45.2, so 0.0009 degrees of latitude apart gives the 100米 shown
		// below.
		ModelMember b = NearByFragmentTest.placed("13923000012", 45.2009);
		MemberWebapi api = new MemberWebapi();
		ModelUserUpdate u = new ModelUserUpdate();
		u.setiSex("1");
		// A birthday 20 years and 100 days ago must show as age 20; sex "1" must show as 男.
		u.setBirthday(LocalDate.now().minusYears(20).minusDays(100).toString());
		assertTrue(api.upDateModel2(b.getId(), u));
		// Logging the member in makes it show as online; the reply is not used.
		api.login("13923000012", "123456"); // online
		ModelSignature sig = new ModelSignature();
		sig.setTitle("周末看电影");
		sig.setUserId(b.getId());
		new SettingsWebapi().commonAddMethod(sig, ModelSignature.class, "FilmSignatures");
		ModelTag tag = new ModelTag();
		// The two tags are stored as one string separated by ";" and must show as two tag views,
		// with 动作 second.
		tag.setTitle("科幻;动作");
		tag.setUserId(b.getId());
		new SettingsWebapi().commonAddMethod(tag, ModelTag.class, "FilmTags");
		List<String> photos = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Each photo is a 4×4 PNG written to the cache directory; both paths are uploaded
				// together, so the grid below counts 2.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			photos.add(f.getPath());
		}
		assertTrue(api.AddUserImages(b.getId(), photos));
		// 16 posts are one more than a page of 15, which leaves one post for the pull to load.
		posts(b, 16);

		MainActivity[] a = new MainActivity[1];
		ListView l = openNearProfile(a, "13923000011", 45.2, b);
		View head = l.getAdapter().getView(0, null, l);
		assertEquals("20 男 100米 当前在线 周末看电影", text(head, R.id.mAge) + " " + text(head, R.id.mGenderText) + " "
				+ text(head, R.id.mDistanceText) + " " + text(head, R.id.mStatusText) + " " + text(head, R.id.mTrendText));
		LinearLayout tags = (LinearLayout) head.findViewById(R.id.mTagView);
		assertEquals(2, tags.getChildCount());
		assertEquals("动作", ((TextView) tags.getChildAt(1)).getText().toString());
		assertEquals(2, ((GridView) head.findViewById(R.id.mPhotoGrid)).getAdapter().getCount());
		assertEquals(View.VISIBLE, head.findViewById(R.id.btn_friend).getVisibility());
		assertEquals(16, l.getCount()); // the header row and a full page of 15 posts, newest first
		assertEquals("post16", text(l.getAdapter().getView(1, null, l), R.id.trendContent));

		// The adapter's count before any pull, compared again once the second pull has fetched its
		// page.
		int shown = l.getAdapter().getCount();
		// the server cannot be reached: the pull ends with the error toast, and the next pull asks for the same page
		PullToRefreshListView ptr = (PullToRefreshListView) a[0].findViewById(R.id.mTrendListView);
		String base = System.getProperty("filmmessager.api");
		// Port 1 on the loopback address is meant to be unreachable, so the next pull fails; the
		// previous value is saved first so that it can be put back.
		System.setProperty("filmmessager.api", "http://127.0.0.1:1/api/");
		try {
			FilmFragmentTest.pullPastEnd(l);
			// The hidden footer shows that the failed pull has ended, so it is safe to restore the
			// address.
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isFooterShown());
		} finally {
			// Runs even if the wait fails, so later requests go to the test server again.
			System.setProperty("filmmessager.api", base);
		}
		FilmFragmentTest.pullPastEnd(l);
		Thread.sleep(1500); // the fetched page joins the list's data on the main thread only, as the list is told
		assertEquals(shown, l.getAdapter().getCount());
		// 17 rows are the header and all 16 posts; the last row is the oldest, post1.
		TestServer.waitFor(() -> l.getCount() == 17);
		assertEquals("post1", text(l.getAdapter().getView(16, null, l), R.id.trendContent));

		// the refresh icon reloads page 1 under the header, the list's data again changed on the main thread only
		head.findViewById(R.id.mIconRefreshTrend).performClick();
		// After the sleep the adapter still reports 17 items, which shows that the reload has not
		// changed the list's data off the main thread.
		Thread.sleep(1500);
		assertEquals(17, l.getAdapter().getCount());
		// Back to 16 rows: the header plus page 1 only, with the newest post again at row 1.
		TestServer.waitFor(() -> l.getCount() == 16 && !CommonMethod.IsDialogShowing());
		assertEquals("post16", text(l.getAdapter().getView(1, null, l), R.id.trendContent));
	}

	// The profile's other branches, opened as a ticket notice opens it: a friend's (chat instead of add friend), female,
	// no birthday (age 20), offline, no photos, over 1000 m away (km); a pull with less than a full page loads nothing.
	@Test
	public void aFarOfflineFriendsProfileAndAPullWithoutAFullPage() throws Exception {
		// Over 1000 m the distance is shown in km with three decimals: 1534 m shows as 1.534km.
		ModelMember c = NearByFragmentTest.placed("13923000042", 45.5138); // 1534 m
		ModelMember me = TestServer.loginNewMember("13923000041");
		MemberRelationshipWebapi rel = new MemberRelationshipWebapi();
		ModelMemberRelationship r = new ModelMemberRelationship();
		r.setAddUserId(me.getId());
		r.setFilmUserId(c.getId());
		// The first call's id is copied onto r, so the second call applies the acceptance to the
		// same relationship.
		r.setId(rel.AddModel(r).getId()); // asked, then accepted
		r.setIsFriend(1);
		assertTrue(rel.AddModel(r).getId() != 0);
		// Two posts, fewer than a page of 15: the list holds 3 rows, the header and both posts.
		posts(c, 2);
		MainActivity[] a = new MainActivity[1];
		// Zero rows are expected, since nobody is placed near 45.5. The call still gives the
		// device its fix and starts the activity.
		NearByFragmentTest.nearbyTab(a, 45.5, 0); // the fix; nobody within 1000 m
		NearByDetailFragment f = new NearByDetailFragment();
		f.setmTargetId(c.getId());
		// The fragment is given the target id before it replaces the current screen.
		a[0].replaceFragment(f);
		TestServer.waitFor(() -> !CommonMethod.IsDialogShowing()
				&& c.getNickName().equals(text(a[0].getWindow().getDecorView(), R.id.textName)));
		PullToRefreshListView ptr = (PullToRefreshListView) a[0].findViewById(R.id.mTrendListView);
		ListView l = ptr.getRefreshableView();
		View head = l.getAdapter().getView(0, null, l);
		assertEquals("20 女 1.534km 当前离线", text(head, R.id.mAge) + " " + text(head, R.id.mGenderText) + " "
				+ text(head, R.id.mDistanceText) + " " + text(head, R.id.mStatusText));
		assertEquals(View.GONE, head.findViewById(R.id.mPhotoGrid).getVisibility());
		assertEquals(View.GONE, head.findViewById(R.id.btn_friend).getVisibility());
		assertEquals(3, l.getCount());

		FilmFragmentTest.pullPastEnd(l);
		// The footer must show at once when the pull starts; it is then awaited hidden, with the
		// count unchanged at 3.
		assertTrue(ptr.isFooterShown());
		TestServer.waitFor(() -> !ptr.isFooterShown());
		assertEquals(3, l.getCount());
		head.findViewById(R.id.btn_Chat).performClick();
		Intent chat = shadowOf(a[0]).getNextStartedActivity();
		// The started intent must name ChatActivity and carry the target's id as FriendId.
		assertEquals(ChatActivity.class.getName() + " " + c.getId(),
				chat.getComponent().getClassName() + " " + chat.getIntExtra("FriendId", 0));
	}
}
