/*
 * Drives the tag and signature editors from the 自己 tab of a Robolectric MainActivity against the
 * test server. It checks each result both on the screens and by calling SettingsWebapi directly.
 * The helpers keep an order: open clicks a row and settles before reading the text field, and save
 * resets the toast record before clicking, so only a toast raised by this save can end its wait.
 * tags flattens the server's list into one string so a single equality check covers it.
 */
package com.example.filmmessager.view.fragments;

import static com.example.filmmessager.view.fragments.SelfScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.filmmessager.R;
import com.example.filmmessager.TestServer;
import com.example.filmmessager.logic.webapi.SettingsWebapi;
import com.example.filmmessager.view.activities.MainActivity;
import com.example.filmmessager.view.models.ModelTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J17: tags (TagsEditFragment) and the signature (TrendsEditFragment): saved, shown back, and on the member's page.
@RunWith(RobolectricTestRunner.class)
public class TagsEditFragmentTest {

	/** Opens the edit page from the 自己 tab and returns what it loaded from the server. */
	private static String open(MainActivity a, int row) throws Exception {
		click(a, row);
		SelfScreens.settle();
		return ((EditText) a.findViewById(R.id.mContent)).getText().toString();
	}

	/**
	 * With a null toast the helper does not wait at all, which the empty-text test needs because
	 * no toast is expected there.
	 */
	private static void save(MainActivity a, String text, String toast) throws Exception {
		((EditText) a.findViewById(R.id.mContent)).setText(text);
		ShadowToast.reset();
		click(a, R.id.btnTextRight);
		if (toast != null) TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String tags(int id) {
		StringBuilder s = new StringBuilder();
		// Each title is followed by '|', so three tags read as "a|b|c|" and no tags read as an
		// empty string.
		for (ModelTag t : new SettingsWebapi().getUserTags(id)) s.append(t.getTitle()).append('|');
		return s.toString();
	}

	@Test
	public void tagsAndSignatureAreSavedShownBackAndOnTheProfile() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000005");
		int id = a.getMyApplication().GetUserInfo().getId();
		assertEquals("", open(a, R.id.tagsEditParent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mTagTips).getVisibility());
		// The first separator is a full-width semicolon. The stub's setTags splits on both kinds
		// and trims each part, so three tags are stored.
		save(a, "科幻；动作;喜剧", "操作成功");
		assertEquals("科幻|动作|喜剧|", tags(id));
		// The page shows the saved tags joined by plain ';', so the full-width separator typed
		// earlier does not come back.
		assertEquals("科幻;动作;喜剧", open(a, R.id.tagsEditParent));
		// The stub replaces the member's whole tag list on each save rather than adding to it, so
		// only these two remain; the chip count on the profile below relies on this.
		save(a, "科幻;悬疑", "操作成功");
		assertEquals("科幻;悬疑", open(a, R.id.tagsEditParent));
		click(a, R.id.btnTextLeft);

		assertEquals("", open(a, R.id.trendsEditParent));
		save(a, "今晚看电影", "分享成功");
		assertEquals("今晚看电影", open(a, R.id.trendsEditParent));
		save(a, "周末去影院", "分享成功");
		// The stub keeps both signatures in the order saved, and this call returns the later one,
		// so the newest is what is read back.
		assertEquals("周末去影院", new SettingsWebapi().getUserSingature(id).getTitle());
		assertEquals("周末去影院", open(a, R.id.trendsEditParent));

		View header = SelfScreens.profile(a);
		assertEquals("周末去影院", ((TextView) header.findViewById(R.id.mTrendText)).getText().toString());
		LinearLayout chips = (LinearLayout) header.findViewById(R.id.mTagView);
		// Two chips, not five, because the second tag save replaced the first list.
		assertEquals(2, chips.getChildCount());
		assertEquals("科幻 悬疑", ((TextView) chips.getChildAt(0)).getText() + " " + ((TextView) chips.getChildAt(1)).getText());
	}

	@Test
	public void emptyTextIsNotSentAndKeepsWhatTheServerHas() throws Exception {
		MainActivity a = SelfScreens.selfTab("13925000006");
		int id = a.getMyApplication().GetUserInfo().getId();
		open(a, R.id.tagsEditParent);
		save(a, "剧情", "操作成功");
		open(a, R.id.tagsEditParent);
		// The stub's setTags would accept an empty Title and wipe the list, so "剧情|" still being
		// there below shows that no request was made at all.
		save(a, "", null);
		// The pause and the idle give any request that was sent time to answer and post its toast
		// before the null check.
		Thread.sleep(300);
		SelfScreens.idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mTagTips).getVisibility()); // still on the page
		assertEquals("剧情|", tags(id));
		click(a, R.id.btnTextLeft);

		open(a, R.id.trendsEditParent);
		save(a, "", null);
		Thread.sleep(300);
		SelfScreens.idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// The stub refuses empty signature text anyway, so this null only confirms that nothing
		// was stored; the null toast above is what shows no request came back.
		assertNull(new SettingsWebapi().getUserSingature(id));
	}
}
