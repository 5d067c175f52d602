/*
 * Drives the friend circle against the test server with two befriended members: the one logged in
 * last is the app's user, the other posts directly through the web API. like, comments and send
 * read and act on post rows found by postRow; send needs the comment bar opened by a tap on a post
 * or comment. The first test walks likes, comments, replies, deleting, and paging with a failed
 * pull; the second covers the own-page header, a refused delete and a short last page.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.FriendScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.model.ModelMember;
import com.example.filmmessager.logic.model.ModelSharedComment;
import com.example.filmmessager.logic.webapi.SharedWebapi;
import com.example.filmmessager.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// J12: the friend circle lists posts with likes and comments; like/unlike, comment, reply, delete own post, more on pull.
@RunWith(RobolectricTestRunner.class)
public class FriendDetailFragmentTest {

	@Before
	public void setUp() throws Exception {
		start();
	}

	static String like(MainActivity main) {
		View r = postRow(main, "D的第一条");
		// Null when D's first post is not on screen, so it can be polled until the row shows.
		return r == null ? null : ((TextView) r.findViewById(R.id.mClickLike)).getText().toString();
	}

	static List<String> comments(MainActivity main, String post) {
		List<String> l = new ArrayList<String>();
		// The row must be shown; the comment texts are read in their on-screen order.
		ViewGroup g = (ViewGroup) postRow(main, post).findViewById(R.id.mCommentsList);
		for (int i = 0; i < g.getChildCount(); i++) l.add(((TextView) g.getChildAt(i)).getText().toString());
		return l;
	}

	static void send(MainActivity main, String text) throws Exception {
		View v = current(main).getView();
		// The bar appears only after a comment or reply tap, and hiding again marks the send as
		// finished.
		TestServer.waitFor(() -> v.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE);
		((EditText) v.findViewById(R.id.chat_editmessage)).setText(text);
		v.findViewById(R.id.btnchat_send).performClick();
		TestServer.waitFor(() -> v.findViewById(R.id.rl_bottom).getVisibility() == View.GONE);
	}

	@Test
	public void theCircleLikesCommentsRepliesDeletesAndLoadsMore() throws Exception {
		ModelMember d = TestServer.loginNewMember("13924000012");
		// Logged in last, so the app runs as this member.
		ModelMember c = TestServer.loginNewMember("13924000011");
		befriend(d, c);
		post(d, "D的第一条");
		// Added through the web API so the post starts with one comment.
		ModelSharedComment dc = new ModelSharedComment(); // the friend's comment on their own post
		dc.setFavId(onServer(d, "D的第一条").getId());
		dc.setUserId(d.getId());
		dc.setContent("D说");
		assertTrue(new SharedWebapi().updateShareComment(dc));
		post(c, "我的心情");

		// my own page (self tab, feelings row): my post and my friend's, with its comment
		final MainActivity main = openMyCircle();
		TestServer.waitFor(() -> postRow(main, "我的心情") != null && postRow(main, "D的第一条") != null);
		// Comments show as nickname, a full-width colon and the text.
		assertEquals("[13924000012：D说]", comments(main, "D的第一条").toString());

		// like, then unlike
		postRow(main, "D的第一条").findViewById(R.id.mClickMore).performClick();
		postRow(main, "D的第一条").findViewById(R.id.mClickLike).performClick();
		TestServer.waitFor(() -> "取消点赞(1)".equals(like(main)));
		// Read as the app's user, who now likes the post with a count of one.
		assertTrue(onServer(c, "D的第一条").isFaved() && onServer(c, "D的第一条").getNum() == 1);
		postRow(main, "D的第一条").findViewById(R.id.mClickLike).performClick();
		TestServer.waitFor(() -> "赞(0)".equals(like(main)));
		assertEquals(0, onServer(c, "D的第一条").getNum());

		// comment on the post, then reply to the friend's comment
		postRow(main, "D的第一条").findViewById(R.id.mClickComment).performClick();
		send(main, "好看");
		// The new comment is listed first, above D's.
		assertEquals("[13924000011：好看, 13924000012：D说]", comments(main, "D的第一条").toString());
		((ViewGroup) postRow(main, "D的第一条").findViewById(R.id.mCommentsList)).getChildAt(1).performClick();
		send(main, "谢谢");
		assertEquals("[13924000011回复13924000012：谢谢, 13924000011：好看, 13924000012：D说]", comments(main, "D的第一条").toString());
		List<ModelSharedComment> stored = onServer(c, "D的第一条").getListfilmuserdiscus();
		// The newest stored comment is the reply, with both nicknames.
		assertEquals("13924000011回复13924000012：谢谢", stored.get(0).getNickName() + "回复" + stored.get(0).getReplyedNickName() + "：" + stored.get(0).getContent());
		assertEquals(3, stored.size());

		// delete my own post
		postRow(main, "我的心情").findViewById(R.id.mIconDelete).performClick();
		// Deletion runs only after the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> postRow(main, "我的心情") == null);
		assertNull(onServer(c, "我的心情"));

		// the friend's circle, from the friend menu, 16 posts: pulling past the end of the first 15 loads the 16th
		for (int i = 2; i <= 16; i++) post(d, "D的第" + i + "条");
		main.findViewById(R.id.btnImageLeft).performClick();
		((ViewGroup) main.findViewById(R.id.tabhost)).getChildAt(2).performClick();
		tapForMenu(main).getContentView().findViewById(R.id.btnFCircle).performClick();
		// 16 rows: the header and the first 15 posts, newest first.
		TestServer.waitFor(() -> current(main) instanceof FriendDetailFragment && circle(main).getCount() == 16);
		final ListView l = circle(main);
		l.setSelection(15);
		// The oldest post on page 1 is the second one.
		TestServer.waitFor(() -> postRow(main, "D的第2条") != null);
		// the server cannot be reached: the pull ends with the error, and the next pull asks for the same page
		String api = System.getProperty("filmmessager.api");
		System.setProperty("filmmessager.api", "http://127.0.0.1:1/api/");
		try {
			pull(l);
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("filmmessager.api", api);
		}
		// The list size after the failed pull, before the retry.
		int shown = l.getAdapter().getCount();
		pull(l);
		Thread.sleep(1500); // the fetched page joins the list's data on the main thread only, as the list is told
		// The fetched page has not joined the data yet, as the main looper has not run.
		assertEquals(shown, l.getAdapter().getCount());
		// 17 rows show the retry fetched page 2, so the failed pull did not advance the page.
		TestServer.waitFor(() -> l.getCount() == 17);
		l.setSelection(16);
		TestServer.waitFor(() -> postRow(main, "D的第一条") != null);
	}

	@Test
	public void myPageHidesChatAndTicketAndAFriendsPostIsNotMineToDelete() throws Exception {
		ModelMember f = TestServer.loginNewMember("13924000032");
		// Logged in last, so this member's own page is opened.
		ModelMember e = TestServer.loginNewMember("13924000031");
		befriend(f, e);
		post(f, "F的心情");
		final MainActivity main = openMyCircle();
		TestServer.waitFor(() -> postRow(main, "F的心情") != null && !CommonMethod.IsDialogShowing());
		View header = circle(main).getChildAt(0);
		// On one's own page the header hides the chat and ticket buttons.
		assertEquals(View.GONE, header.findViewById(R.id.btn_friend).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.btn_invite).getVisibility());

		// the server refuses to delete a friend's post: the app says so and keeps it
		postRow(main, "F的心情").findViewById(R.id.mIconDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(postRow(main, "F的心情"));
		// The post is still on the server as well as on screen.
		assertNotNull(onServer(e, "F的心情"));

		// a pull past the end of a page that is not full loads nothing more
		pull(circle(main));
		TestServer.waitFor(() -> true);
		// Still the header and the one post: the short page ended the list.
		assertEquals(2, circle(main).getCount());
	}
}
