/*
 * Opens a film's detail from the film list and checks the director, actors and duration, then
 * posts comments through the comment list. The comment list's last row is the compose box, so post
 * types into the last laid-out child; openDetail waits until every item is laid out so that child
 * is really the last one. When a film has no comments the adapter holds a null placeholder item,
 * which commentAt reports as null. Server state is checked through FilmWebapi after each post.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.logic.webapi.FilmWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.FilmCommentModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J6: a film row's detail shows director, actors and duration with the film's comments; a posted comment is stored and listed.
@RunWith(RobolectricTestRunner.class)
public class FilmDetailFragmentTest {

	private static String text(MainActivity a, int id) {
		// Reads the shown text of a TextView by id from the activity.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the detail button of film row i and waits for the film's director. */
	static ListView openDetail(MainActivity a, int row, String director) throws Exception {
		ListView films = FilmFragmentTest.list(a);
		// The row must be laid out before its detail button can be found.
		TestServer.waitFor(() -> films.getChildCount() > row);
		films.getChildAt(row).findViewById(R.id.btnDetail).performClick();
		// Waits both for the detail view to exist and for the expected director, so the checks
		// below see this film's data.
		TestServer.waitFor(() -> a.findViewById(R.id.mDirectorName) != null && director.equals(text(a, R.id.mDirectorName)));
		ListView l = (ListView) a.findViewById(R.id.commentList);
		// A count above zero holds even with no comments, since the placeholder or compose row is
		// counted.
		TestServer.waitFor(() -> l.getChildCount() == l.getCount() && l.getCount() > 0);
		return l;
	}

	private static void post(ListView l, String s) {
		// The compose box sits in the last child row; this requires all rows to be laid out.
		View last = l.getChildAt(l.getChildCount() - 1);
		((EditText) last.findViewById(R.id.mContent)).setText(s);
		last.findViewById(R.id.mSubmitBtn).performClick();
	}

	private static String commentAt(ListView l, int i) {
		FilmCommentModel c = (FilmCommentModel) l.getAdapter().getItem(i);
		// Null items are the empty-list placeholder.
		return c == null ? null : c.getTitle();
	}

	@Test
	public void detailShowsTheFilmAndAPostedCommentIsStoredAndListed() throws Exception {
		// The wait dialog is static, so one left open by another test is closed first.
		CommonMethod.CloseDialog();
		MainActivity a = FilmFragmentTest.startMain("13922000011");
		ListView l = openDetail(a, 0, "林远");
		assertEquals("陈默, 许晴", text(a, R.id.mActorName));
		assertEquals("2小时8分钟", text(a, R.id.mFilmLength));

		post(l, "画面很美");
		// Waiting for the closed dialog as well ensures the post's round trip is over before the
		// server is read.
		TestServer.waitFor(() -> "画面很美".equals(commentAt(l, l.getCount() - 1)) && !CommonMethod.IsDialogShowing());
		for (int i = 0; i < l.getCount(); i++) assertNotNull(l.getAdapter().getItem(i)); // the empty-list placeholder is gone
		// Server model 1's comment list, newest first.
		List<FilmCommentModel> stored = new FilmWebapi().GetModel(1).getListfdisview();
		assertEquals("画面很美", stored.get(0).getTitle());

		// back to the list and in again: the comment comes from the server
		a.findViewById(R.id.btnImageLeft).performClick();
		TestServer.waitFor(() -> FilmFragmentTest.list(a) != null && FilmFragmentTest.list(a).getCount() == 10);
		ListView films = FilmFragmentTest.list(a);
		TestServer.waitFor(() -> films.getChildCount() > 0);
		films.getChildAt(0).findViewById(R.id.btnDetail).performClick();
		// Makes the detail's view synchronously so its load starts before the checks.
		a.getSupportFragmentManager().executePendingTransactions(); // the detail's view is made and starts its load
		ListView again = (ListView) a.findViewById(R.id.commentList);
		Thread.sleep(1500); // the loaded comments join the list's data on the main thread only, as the list is told
		// After the sleep, without the main looper running, the list's count and its adapter's
		// count still agree.
		assertEquals(again.getCount(), again.getAdapter().getCount());
		TestServer.waitFor(() -> again.getChildCount() == again.getCount() && again.getCount() > 0);
		assertEquals("画面很美", commentAt(again, 0));
		assertEquals("画面很美", ((TextView) again.getChildAt(0).findViewById(R.id.commentContent)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheWaitEnds() throws Exception {
		CommonMethod.CloseDialog();
		MainActivity a = FilmFragmentTest.startMain("13922000012");
		// Row 1 is a different film, with its own director.
		ListView l = openDetail(a, 1, "周安");
		// The server's comment count before the empty post, compared afterwards.
		int before = new FilmWebapi().GetModel(2).getListfdisview().size();
		post(l, "");
		TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A refused post must still close the wait dialog.
		assertFalse(CommonMethod.IsDialogShowing());
		assertEquals(before, new FilmWebapi().GetModel(2).getListfdisview().size());
	}
}
