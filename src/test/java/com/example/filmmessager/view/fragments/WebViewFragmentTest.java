/*
 * Checks that the purchase buttons on a film list row and on a film's detail page both lead to the
 * same WebView page. It also checks that the left button returns to the screen the user came from.
 * page waits for the WebView, then checks its title and the URL it last loaded, and is called once
 * for each entry point.
 */
package com.example.filmmessager.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.common.CommonMethod;
import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.view.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J7: the purchase buttons of the film list and of the film detail open the ticket page in the app's WebView.
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	private static WebView page(MainActivity a) throws Exception {
		TestServer.waitFor(() -> a.findViewById(R.id.webview) != null);
		assertEquals("购票", ((TextView) a.findViewById(R.id.textName)).getText().toString());
		WebView w = (WebView) a.findViewById(R.id.webview);
		assertEquals(ConstValues.WEBSITE, shadowOf(w).getLastLoadedUrl());
		return w;
	}

	@Test
	public void purchaseFromListAndDetailOpensTheTicketPage() throws Exception {
		CommonMethod.CloseDialog();
		MainActivity a = FilmFragmentTest.startMain("13922000021");
		ListView films = FilmFragmentTest.list(a);
		TestServer.waitFor(() -> films.getChildCount() > 0);
		films.getChildAt(0).findViewById(R.id.btnPurchase).performClick();
		page(a);
		a.findViewById(R.id.btnImageLeft).performClick();
		// The wait needs both the WebView gone and the list found again, so the detail step below
		// starts from the list.
		TestServer.waitFor(() -> a.findViewById(R.id.webview) == null && FilmFragmentTest.list(a) != null);

		FilmDetailFragmentTest.openDetail(a, 0, "林远");
		a.findViewById(R.id.ticketPurchase).performClick();
		page(a);
		a.findViewById(R.id.btnImageLeft).performClick();
		// mDirectorName being present again shows that the back button returned to the detail page
		// rather than to the list.
		TestServer.waitFor(() -> a.findViewById(R.id.webview) == null && a.findViewById(R.id.mDirectorName) != null);
	}
}
