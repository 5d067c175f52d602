/*
 * Checks how friend requests reach the member they were sent to: two members each send a request
 * through the web API, and one ADD push is delivered. The first test delivers the push over a real
 * VoIP device to a running MainActivity with its PushService. It then opens MessagesFragment with
 * type 2 and reads the names in the list. The second test hands the same ChatModel straight to
 * RecieveManager while no screen runs. It then counts the member's recent-contact rows. Both tests
 * wait for a type "2" recent-contact row and then call settle(), so that late notices can still be
 * counted.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.VoIP.CCPHelper;
import com.example.filmmessager.VoIP.PushService;
import com.example.filmmessager.VoIP.RecieveManager;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.MyApplication;
import com.example.filmmessager.logic.SQLite.RecentContactsDao;
import com.example.filmmessager.logic.model.ChatModel;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelMemberRelationship;
import com.example.filmmessager.logic.webapi.MemberRelationshipWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.google.gson.Gson;
import com.hisun.phone.core.voice.CCPCall;

import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J10, the member's side: requests from two members, announced by one ADD push, are listed once each in the
// new-friend notices (MessagesFragment type 2), and make one new-friends row among the recent contacts.
@RunWith(RobolectricTestRunner.class)
public class NewFriendNoticesTest {

	@Test
	public void requestsFromTwoMembersAreListedOnceEach() throws Exception {
		// Clears static VoIP and dialog state that an earlier test in the same JVM may have left
		// behind, so that the listener wait below sees this activity's listener.
		CCPHelper.getInstance().release();
		CCPCall.shutdown();
		CommonMethod.CloseDialog();
		// a1 and a2 are placed at the same coordinate and b is logged in last, so b is the member
		// the app runs as.
		ModelMember a1 = NearByFragmentTest.placed("13923000061", 45.7);
		ModelMember a2 = NearByFragmentTest.placed("13923000062", 45.7);
		ModelMember b = TestServer.loginNewMember("13923000063");
		ModelMemberRelationship r = ask(b, a1, a2);
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) { }
		MainActivity bApp = Robolectric.buildActivity(MainActivity.class).setup().get();
		// PushService depends on CCPHelper's IM listener, so the service is started only after
		// MainActivity has set it up.
		TestServer.waitFor(() -> CCPHelper.getInstance().getmIMListener() != null);
		Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// a2's phone pushes ADD as PushService.sendmsg does: the relationship as text, the ChatModel as user data
		CCPCall.createDevice(null, Map.of("ccp_key_ip", "127.0.0.1", "ccp_key_port", System.getProperty("filmmessager.voip.port"),
				"ccp_key_sid", a2.getVOIP_ID(), "ccp_key_pwd", a2.getVoip_pwd())).sendInstanceMessage(b.getVOIP_ID(),
				new Gson().toJson(r), null, new Gson().toJson(new ChatModel(a2.getId(), ConstValues.Chat_MsgType.ADD, "",
						a2.getNickName(), a2.getHeadImageUrl())));
		// A type "2" row for b means the ADD push has been handled and stored.
		RecentContactsDao recent = new RecentContactsDao(app);
		TestServer.waitFor(() -> recent.findType(b.getId() + "", "2").size() > 0);
		settle();

		MessagesFragment f = new MessagesFragment();
		// Type 2 makes MessagesFragment list new-friend notices.
		f.setType(2);
		bApp.replaceFragment(f);
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) bApp.findViewById(R.id.contentListView);
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			names.add(NearByDetailFragmentTest.text(l.getAdapter().getView(i, null, l), R.id.mUserName));
		}
		assertEquals(2, l.getAdapter().getCount());
		// TreeSet.toString gives "[x, y]" in sorted order; both nicknames must appear exactly
		// once.
		assertEquals("[" + a1.getNickName() + ", " + a2.getNickName() + "]", names.toString());
	}

	@Test
	public void withNoScreenOpenTwoRequestsMakeOneNewFriendsRow() throws Exception {
		// The phone numbers differ from the first test's, so every run creates fresh members on
		// the shared test server.
		ModelMember a1 = NearByFragmentTest.placed("13923000064", 45.7);
		ModelMember a2 = NearByFragmentTest.placed("13923000065", 45.7);
		ModelMember b = TestServer.loginNewMember("13923000066");
		ask(b, a1, a2);
		Application app = RuntimeEnvironment.getApplication();
		// a2's ADD push, as PushService hands it on while no activity runs
		new RecieveManager(app, (MyApplication) app).reciveChatMsg(new ChatModel(a2.getId(), ConstValues.Chat_MsgType.ADD, "",
				a2.getNickName(), a2.getHeadImageUrl()));
		RecentContactsDao recent = new RecentContactsDao(app);
		TestServer.waitFor(() -> recent.findType(b.getId() + "", "2").size() > 0);
		settle();
		// Two requests but one push must still leave exactly one recent-contact row for b, namely
		// the new-friends row.
		assertEquals(1, recent.getAllPersons(b.getId() + "").size());
	}

	/** Each member asks b on b's profile (NearByDetailFragment's call); returns the last request. */
	private static ModelMemberRelationship ask(ModelMember b, ModelMember... from) throws Exception {
		// r stays null only if no members are passed; otherwise it holds the last request built.
		ModelMemberRelationship r = null;
		for (ModelMember m : from) {
			r = new ModelMemberRelationship();
			r.setAddUserId(m.getId());
			r.setFilmUserId(b.getId());
			r.setRemark(m.getNickName());
			// A non-zero id shows that the server stored the request.
			assertTrue(new MemberRelationshipWebapi().AddModel(r).getId() != 0);
		}
		return r;
	}

	/** Any further notices the push caused land meanwhile. */
	private static void settle() throws Exception {
		// Twenty rounds of 50 ms each advance the main looper's clock and also let real time pass,
		// about one second in all, so that background work and posted tasks both have time to
		// finish.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
