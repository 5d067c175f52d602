/*
 * Checks the film tab against the test server: the first page of ten now-showing films, its row
 * rendering, loading the next page by pulling past the end, switching to coming films, and failure
 * handling. startMain logs a new member in and starts MainActivity; list unwraps the
 * pull-to-refresh view; pullPastEnd scrolls to the last row and drags upward. These helpers are
 * shared with the film detail test.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.FilmModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J5: tab 0 lists the server's now-showing films, the other button its coming films; a pull past the end loads the next page.
@RunWith(RobolectricTestRunner.class)
public class FilmFragmentTest {

	static MainActivity startMain(String phone) throws Exception {
		TestServer.loginNewMember(phone);
		// setup() runs the activity through create, start and resume so its first fragment loads.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list is null until the fragment's view exists, so both conditions are needed.
		TestServer.waitFor(() -> list(a) != null && list(a).getCount() > 0);
		return a;
	}

	static ListView list(MainActivity a) {
		View v = a.findViewById(R.id.sharedListView);
		// The id names the pull-to-refresh wrapper; the rows live in its inner ListView.
		return v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
	}

	static String title(ListView l, int i) {
		return ((FilmModel) l.getAdapter().getItem(i)).getTitle();
	}

	/** Drags the list up from its last row, as a finger pulling past the end. */
	static void pullPastEnd(ListView l) throws Exception {
		l.setSelection(l.getCount() - 1);
		// The drag is only a pull past the end if the last row is on screen.
		TestServer.waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		// A point 4 px in from the left and 4 px above the bottom edge, where the drag starts.
		int x = 4, y = l.getHeight() - 4;
		// Down, two moves 50 ms apart up by 150 then 400 px, then up: a 400 px upward drag.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 150, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	@Test
	public void nowShowingComingAndLoadMore() throws Exception {
		MainActivity a = startMain("13922000001");
		ListView l = list(a);
		TestServer.waitFor(() -> l.getCount() == 10);
		assertEquals("影讯", ((TextView) a.findViewById(R.id.textName)).getText().toString());
		assertEquals("星河夜航", title(l, 0));
		TextView first = (TextView) l.getChildAt(0).findViewById(R.id.filmtitle);
		assertEquals("星河夜航", first.getText().toString());
		// The score is split over two views, the whole part and the decimal part with its point.
		assertEquals("8", ((TextView) l.getChildAt(0).findViewById(R.id.markNumeric)).getText().toString());
		assertEquals(".6", ((TextView) l.getChildAt(0).findViewById(R.id.markdecimal)).getText().toString());

		pullPastEnd(list(a));
		// Ten from page 1 plus two from page 2.
		TestServer.waitFor(() -> l.getCount() == 12);
		assertEquals("沙漠玫瑰", title(l, 11));

		a.findViewById(R.id.mFilmNoShowing).performClick();
		Thread.sleep(1500); // the list's data changes on the main thread only, as the list is told
		// The data swap waits for the main looper, so the count the list knows and the adapter's
		// count still agree.
		assertEquals(l.getCount(), l.getAdapter().getCount());
		TestServer.waitFor(() -> l.getCount() == 2 && "山那边的学校".equals(title(l, 0)));
		assertEquals("机械之心", title(l, 1));
		// The coming button is marked selected after the switch.
		assertTrue(a.findViewById(R.id.mFilmNoShowing).isSelected());
	}

	@Test
	public void lastPageEndsThePullTabsStartAtPageOneAndAFailureIsToldAndEndsTheWait() throws Exception {
		CommonMethod.CloseDialog();
		MainActivity a = startMain("13922000002");
		ListView l = list(a);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.sharedListView);
		TestServer.waitFor(() -> l.getCount() == 10);
		pullPastEnd(list(a));
		// The footer hides once page 2's load is done.
		TestServer.waitFor(() -> l.getCount() == 12 && !ptr.isFooterShown());
		// 12 is not a full page: nothing more to load, the pull ends
		pullPastEnd(list(a));
		// The footer still appears for the pull, then hides without a load since the last page had
		// fewer than ten.
		assertTrue(ptr.isFooterShown());
		TestServer.waitFor(() -> !ptr.isFooterShown());
		assertEquals(12, l.getCount());

		// coming, then now-showing again: each starts at page 1
		a.findViewById(R.id.mFilmNoShowing).performClick();
		TestServer.waitFor(() -> l.getCount() == 2);
		a.findViewById(R.id.mFilmOnShowing).performClick();
		// Ten, not twelve: returning to now-showing starts again from page 1.
		TestServer.waitFor(() -> l.getCount() == 10);

		// the server cannot be reached: the error toast, the pull ends, the wait dialog closes
		String api = System.getProperty("filmmessager.api");
		// Port 1 on the loopback address has nothing listening, so requests fail; the finally
		// block restores the address for later tests.
		System.setProperty("filmmessager.api", "http://127.0.0.1:1/api/");
		try {
			pullPastEnd(list(a));
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isFooterShown());
			// Cleared so the next wait cannot match the toast from the failed pull.
			ShadowToast.reset();
			a.findViewById(R.id.mFilmNoShowing).performClick();
			TestServer.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			// The failed tab switch must not leave the wait dialog open.
			assertFalse(CommonMethod.IsDialogShowing());
		} finally {
			System.setProperty("filmmessager.api", api);
		}
	}
}
