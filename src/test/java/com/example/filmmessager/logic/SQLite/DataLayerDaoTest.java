/*
 * Exercises the SQLite DAOs behind the app's local data. Each test saves rows through a DAO and
 * reads them back by host id, checking which fields survive the round trip, how lists are ordered
 * and how rows are replaced or removed. The models take host and partner ids as strings such as
 * "7" and "9", while getMsgList takes them as ints, so both forms must name the same row.
 */
package com.example.filmmessager.logic.SQLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.filmmessager.common.ConstValues;
import com.example.filmmessager.common.DateHelper;
import com.example.filmmessager.logic.model.ModelAnnouncement;
import com.example.filmmessager.logic.model.ModelChatMsg;
import com.example.filmmessager.logic.model.ModelCollect;
import com.example.filmmessager.logic.model.ModelContacts;
import com.example.filmmessager.view.models.TicketModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

// The local store behind chat history, the recent-contacts list and its unread counts, system notices and gift tickets.
@RunWith(RobolectricTestRunner.class)
public class DataLayerDaoTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void chatMessageSavedAndReadBack() {
		ModelChatMsg m = new ModelChatMsg();
		m.setHostid("7");
		m.setRecieveid("9");
		m.setImgurlfriends("http://h/9.png");
		m.setTime(DateHelper.date());
		m.setContent("你好");
		m.setComMsg(true);
		m.setType(ConstValues.Chat_MsgType.TEXT);
		new MessageDao(ctx).saveMsg(m);

		List<ModelChatMsg> list = new MessageDao(ctx).getMsgList(7, 9);
		assertEquals(1, list.size());
		ModelChatMsg r = list.get(0);
		assertEquals("你好", r.getContent());
		assertTrue(r.isComMsg());
		assertEquals(ConstValues.Chat_MsgType.TEXT, r.getType());
		assertEquals("http://h/9.png", r.getImgurlfriends());
		// The time read back must equal the saved DateHelper.date() value exactly.
		assertEquals(m.getTime(), r.getTime());
		// getMsgList is directional: the row saved with host 7 and receiver 9 is found for (7, 9)
		// but not for (9, 7).
		assertEquals(0, new MessageDao(ctx).getMsgList(9, 7).size());

		MessageDao dao = new MessageDao(ctx); // one instance reads after it saves
		// Saving the same model again adds a second row rather than replacing the first one.
		dao.saveMsg(m);
		assertEquals(2, dao.getMsgList(7, 9).size());
	}

	@Test
	public void collectedItemsListNewestFirst() throws Exception {
		CollectDao dao = new CollectDao(ctx);
		for (String day : new String[] {"2026-01-07", "2026-01-12"}) { // a Wednesday, then a Monday
			ModelCollect c = new ModelCollect();
			c.setUserId(7);
			c.setCollectContent(day);
			c.setCollectDate(new SimpleDateFormat("yyyy-MM-dd").parse(day));
			dao.Add(c);
		}
		// Items were added with the earlier date first, and the later date must come back at index
		// 0.
		List<ModelCollect> l = dao.find("7", 1);
		assertEquals("2026-01-12", l.get(0).getCollectContent());
		assertEquals("2026-01-07", l.get(1).getCollectContent());
	}

	// As RecieveManager does for each new notice: read the old count, drop the type-3 row, add it again with count+1.
	@Test
	public void noticeRowIsCountedAndReplaced() {
		RecentContactsDao dao = new RecentContactsDao(ctx);
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 2; i++) {
			// Each pass reads host 7's type-3 row. A missing row or a null count gives 0, so pass
			// 1 writes "1" and pass 2 writes "2".
			List<ModelContacts> old = dao.findType("7", "3");
			int quantity = old.size() > 0 && old.get(0).getMessageNum() != null
					? Integer.parseInt(old.get(0).getMessageNum()) : 0;
			// Deleting before adding keeps one type-3 row per host; without it, getAllPersons
			// would list two notice rows.
			dao.deleteType("7", "3");
			ModelContacts c = new ModelContacts();
			c.setType("3");
			c.setHostid("7");
			c.setPersonid("ann" + i);
			c.setMessageNum(quantity + 1 + "");
			c.setDescribe("title" + i);
			c.setDate(DateHelper.date());
			// Sequence is a millisecond stamp kept as a string. The chat row's now+100 is larger
			// than the notices' now+1 and now+2, and getAllPersons lists that row first.
			c.setSequence(now + i + "");
			dao.Add(c);
		}
		ModelContacts chat = new ModelContacts();
		chat.setType("1");
		chat.setHostid("7");
		chat.setPersonid("9");
		chat.setMessageNum("1");
		chat.setSequence(now + 100 + "");
		dao.Add(chat);

		List<ModelContacts> all = dao.getAllPersons("7");
		// Two rows: the single notice row, whose first version was deleted in pass 2, and the chat
		// row.
		assertEquals(2, all.size());
		assertEquals("9", all.get(0).getPersonid()); // newest first
		ModelContacts notice = all.get(1);
		assertEquals("2", notice.getMessageNum());
		assertEquals("ann2", notice.getPersonid());
		assertEquals("title2", notice.getDescribe());
		// delete takes the message id that the store assigned, read from the returned row.
		dao.delete(notice.getMessageid());
		assertEquals(0, dao.findType("7", "3").size());
	}

	@Test
	public void announcementAndTicketStoredAndFound() {
		AnnouncementDao annDao = new AnnouncementDao(ctx);
		ModelAnnouncement a = new ModelAnnouncement();
		a.setHostId("7");
		a.setId("42");
		a.setType("0");
		// Condition holds DateHelper.yyyyMMdd(0) parsed as an int, and must read back unchanged.
		a.setCondition(Integer.parseInt(DateHelper.yyyyMMdd(0)));
		a.setTitle("收到影票");
		a.setContent("{\"Id\":42}");
		a.setFrom("5");
		a.setCreaterUserName("5");
		annDao.Add(a);

		// findAnnoun looks up by host id and announcement id.
		List<ModelAnnouncement> found = annDao.findAnnoun("7", "42");
		assertEquals(1, found.size());
		ModelAnnouncement f = found.get(0);
		assertEquals(a.getCondition(), f.getCondition());
		assertEquals("{\"Id\":42}", f.getContent());
		assertEquals("5", f.getFrom());
		// update writes the new type to the same row, which find("7") then returns.
		f.setType("1"); // handled
		annDao.update(f);
		assertEquals("1", annDao.find("7").get(0).getType());
		// deleteType removes host 7's rows of type 1, which now include the updated announcement.
		annDao.deleteType("7", 1);
		assertEquals(0, annDao.findAnnoun("7", "42").size());

		TicketDao td = new TicketDao(ctx);
		TicketModel t = new TicketModel();
		t.setId(42);
		// A type-3 ticket (id 42) and a type-4 ticket (id 43) are stored side by side.
		t.setType(3);
		t.setSendUserId(5);
		t.setSendUserName("Ann");
		t.setMovie("Film");
		t.setNO("X1");
		t.setDate("2026-01-02");
		t.setTime("19:30");
		td.Add(t);
		TicketModel returned = new TicketModel();
		returned.setId(43);
		returned.setType(4);
		returned.setDate("2026-01-03");
		returned.setTime("20:00");
		td.Add(returned);

		List<TicketModel> byId = td.queryAll("42");
		assertEquals(1, byId.size());
		TicketModel r = byId.get(0);
		assertEquals(5, r.getSendUserId());
		assertEquals("X1", r.getNO());
		// Date and time are saved separately but come back joined by one space in getTime.
		assertEquals("2026-01-02 19:30", r.getTime()); // show time, read by the overlap check
		// queryAll() without an id returns only ticket 42, so the type-4 row is left out.
		List<TicketModel> accepted = td.queryAll();
		assertEquals(1, accepted.size());
		assertEquals(42, accepted.get(0).getId());
	}
}
