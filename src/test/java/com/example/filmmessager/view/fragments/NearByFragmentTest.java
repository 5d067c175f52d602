/*
 * Tests of the nearby tab and of the position uploads behind it. Members are registered on the
 * test server and placed by an uploaded "lat,lng" string, while the device's fix is set on the
 * shadow LocationManager. Opening the tab first resets static app state and grants the location
 * permission, then builds a MainActivity and steps the main looper clock until the list shows the
 * expected row count. Every position shares longitude LNG, so distances between them depend on
 * latitude alone. The tests read back from the server the last position the app uploaded for the
 * logged-in member, to check when fixes are sent and when they stop.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.baidu.mapapi.model.LatLng;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.MemberNearLogic;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberPosition;
import com.example.filmmessager.logic.webapi.MemberNearWebapi;
import com.example.filmmessager.logic.webapi.MemberWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

// J8: tab 附近 sends the device's GPS fix (FilmLocation) and lists the members within 1000 m, in the order the user's settings say.
@RunWith(RobolectricTestRunner.class)
public class NearByFragmentTest {
	static ActivityController<MainActivity> main; // the last MainActivity nearbyTab started
	static final double LNG = 100.1; // far from the positions other tests send; each test has its own latitude

	/** Registers a member whose phone has sent the position lat,LNG (0.0009 degrees of latitude = 100 m). */
	static ModelMember placed(String phone, double lat) throws Exception {
		// The server returned here is needed for smsCode, which can only read the code after
		// sendCode has asked for one.
		StubServer server = TestServer.start();
		MemberWebapi api = new MemberWebapi();
		api.sendCode(phone);
		ModelMember m = api.register(phone, server.smsCode(phone), "123456");
		ModelMemberPosition p = new ModelMemberPosition();
		p.setUserIds(m.getId());
		p.setLocation(lat + "," + LNG);
		new MemberNearWebapi().UpdatePosition(p);
		// Keeps the upload times of placed calls made one after another distinct, which the
		// order-by-time test depends on.
		Thread.sleep(5); // positions keep their upload time in ms
		return m;
	}

	/** The device's GPS fix is now lat,LNG. */
	static void moveTo(double lat) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		// The GPS provider is enabled and its last known fix is set, with the current time as the
		// fix's time.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Gives the device a GPS fix at lat,LNG and opens the logged-in member's tab 附近; returns its list once it has rows. */
	static ListView nearbyTab(MainActivity[] out, double lat, int rows) throws Exception {
		CommonMethod.CloseDialog(); // static, may be left open by another test
		// A private static field read through reflection; it is set false before the activity is
		// built, and the wait below requires it to be false again.
		Field connecting = MainActivity.class.getDeclaredField("mVoIPConnecting"); // static, may be left set likewise
		connecting.setAccessible(true);
		connecting.set(null, false);
		// Granted before the activity is built, so the tab can read the fix when it opens.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		moveTo(lat);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		out[0] = a;
		((ViewGroup) a.findViewById(R.id.tabhost)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) a.findViewById(R.id.contentListView);
		TestServer.waitFor(() -> {
			// Each check moves the clock 500 ms, so a 2 s poll for the fix comes due within four
			// checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the fragment polls for a fix every 2 s
			return l.getAdapter().getCount() == rows && !CommonMethod.IsDialogShowing() && !connecting.getBoolean(null);
		});
		return l;
	}

	static String name(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.mUserName)).getText().toString();
	}

	@Test
	public void theFixIsSentAndNearMembersListedInTheUsersOrder() throws Exception {
		// Traced: 45.1054 is 0.0054 degrees north of the viewer, 600 m away; 45.1009 is 100 m;
		// 45.127 is 3 km, outside 1000 m, so 2 rows are expected. c was placed first, so it has
		// the older position.
		ModelMember c = placed("13923000003", 45.1054); // 600 m, the older position
		ModelMember b = placed("13923000002", 45.1009); // 100 m
		placed("13923000004", 45.127); // 3 km
		ModelMember me = TestServer.loginNewMember("13923000001");
		// the user's setting as PricicySettingsFragment leaves it with "order by distance" unticked
		me.setShowStyleByDistance(false);
		me.setShowStyleByTime(true);
		MainActivity[] a = new MainActivity[1];
		ListView l = nearbyTab(a, 45.1, 2);
		assertEquals("附近想看电影的人", ((TextView) a[0].findViewById(R.id.textName)).getText().toString());
		// With distance order b, at 100 m, would come first; c coming first shows the time order
		// is in effect.
		assertEquals(c.getNickName(), name(l, 0));
		assertEquals(b.getNickName(), name(l, 1));

		// server: the fix reached FilmLocation, so the member is near b
		List<ModelMemberPosition> nearB = new MemberNearWebapi().GetNearList(b.getId(), false);
		boolean seen = false;
		for (ModelMemberPosition p : nearB) {
			// Looks for this member's id with exactly the fix the tab uploaded; any member in b's
			// list may set the flag.
			seen |= p.getId() == me.getId() && ("45.1," + LNG).equals(p.getLocation());
		}
		assertTrue(seen);
		assertFalse(CommonMethod.IsDialogShowing());
	}

	static String sent(ModelMember m) {
		// Page 1 of the member's detail; its location is the last position uploaded for that
		// member.
		return new MemberNearWebapi().getNearByDetailModel(m.getId(), 1).getLocation();
	}

	/** Lets the app run for the given time (the location client's scan span is 60 s) and its requests finish. */
	static void runFor(Duration d) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(d);
		// The looper clock has moved, but requests run on real threads, so the real sleep lets
		// them finish; the idle then runs the replies they posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The fix goes on being sent every scan span on the tab and for 50 minutes after leaving it, then stops until
	// the tab is shown again.
	@Test
	public void fixesKeepGoingForFiftyMinutesAfterLeavingTheTab() throws Exception {
		ModelMember me = TestServer.loginNewMember("13923000051");
		MainActivity[] a = new MainActivity[1];
		nearbyTab(a, 45.6, 0);
		assertEquals("45.6," + LNG, sent(me));
		moveTo(45.601);
		// 61 s is one 60 s scan span plus a second, so the moved fix must be uploaded.
		runFor(Duration.ofSeconds(61));
		TestServer.waitFor(() -> ("45.601," + LNG).equals(sent(me)));

		ViewGroup tabs = (ViewGroup) a[0].findViewById(R.id.tabhost);
		// Child 0 leaves the nearby tab, but fixes must still go out for the next 50 minutes.
		tabs.getChildAt(0).performClick();
		moveTo(45.602);
		runFor(Duration.ofSeconds(61));
		TestServer.waitFor(() -> ("45.602," + LNG).equals(sent(me)));
		runFor(Duration.ofMinutes(50));
		moveTo(45.603);
		runFor(Duration.ofMinutes(2));
		// After those 50 minutes and 2 more, the 45.603 fix was never sent, so the server still
		// holds 45.602.
		assertEquals("45.602," + LNG, sent(me));

		tabs.getChildAt(1).performClick();
		// Showing the tab again sends the current fix at once.
		TestServer.waitFor(() -> ("45.603," + LNG).equals(sent(me)));
	}

	// A position sent while the near members load leaves that load its own request and its answer.
	@Test
	public void aPositionSentDuringTheLoadLeavesItsList() throws Exception {
		ModelMember me = TestServer.loginNewMember("13923000071");
		MainActivity[] a = new MainActivity[1];
		nearbyTab(a, 45.8, 0);
		Object[] got = new Object[1];
		MemberNearLogic logic = new MemberNearLogic(a[0]);
		logic.GetNearPersons(me.getId(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Keeps whatever the load's answer carries, so the wait can check it is a List.
				got[0] = msg.obj;
			}
		}, new LatLng(45.8, LNG), 2, 1);
		// Sent right after the load starts, while its request is still open.
		logic.SendLocation(me.getId(), "45.8," + LNG);
		// The wait ends only when the load's own answer, a List, has reached its handler, and not
		// when the location reply arrives.
		TestServer.waitFor(() -> got[0] instanceof List);
	}
}
