/*
 * Runs without a server, on Robolectric's application context. The tests cover the user type kept
 * in a UserType row by TestData, TestData.remainingDay, ChatDP queries on the local FinalDb from
 * ConfigInc, and TaskDP's parsing of task JSON strings. The chat test stores messages straight
 * into the database and then reads them back through ChatDP's conversation, last-id and history
 * queries.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserType;
import com.welnoria.shuidianke.utils.ConfigInc;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The jobs that need no server: the stored user type, day counts, the local chat store, task JSON. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void userTypeIsRewrittenInItsRow() {
		// setUserType rewrites an existing UserType row, so one row is saved first.
		ConfigInc.getCreateDB(context).save(new UserType());
		TestData.setUserType(context, 1);
		assertEquals(1, TestData.getuserType(context));
		TestData.setUserType(context, 0);
		assertEquals(0, TestData.getuserType(context));
	}

	@Test
	public void remainingDayCountsWholeDaysTowardZero() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long hour = 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		// 53 hours ago gives 53 / 24 = 2.2, truncated to 2. 36 hours ahead gives -1.5, truncated
		// toward zero to -1. A string that is not a date gives 0.
		assertEquals(2, TestData.remainingDay(df.format(new Date(now - 53 * hour))));
		assertEquals(-1, TestData.remainingDay(df.format(new Date(now + 36 * hour))));
		assertEquals(0, TestData.remainingDay("soon"));
	}

	private static Msg msg(String id, String from, String to, String byUserId) {
		Msg msg = new Msg();
		msg.setId(id);
		msg.setFromUid(from);
		msg.setToUid(to);
		msg.setContent("text " + id);
		// Seconds are 10 + id % 50, for example "10:00:22" for id 12, so ids up to 49 give valid
		// seconds.
		msg.setCreated_at("2026-12-01 10:00:" + (10 + Integer.parseInt(id) % 50));
		msg.setByUserId(byUserId);
		return msg;
	}

	@Test
	public void localChatStoreKeepsOneConversationOfOneUser() {
		FinalDb db = ConfigInc.getCreateDB(context);
		for (int i = 1; i <= 12; i++) {
			// Even ids go from 1 to 2 and odd ids from 2 to 1, all under byUserId "1". Message 13
			// goes to user 3 and message 14 has byUserId "2". Both are left out, so the count is
			// 12.
			db.save(i % 2 == 0 ? msg("" + i, "1", "2", "1") : msg("" + i, "2", "1", "1"));
		}
		db.save(msg("13", "1", "3", "1"));
		db.save(msg("14", "1", "2", "2"));

		List<Msg> all = ChatDP.getAllMsg(context, "1", "2");
		assertEquals(12, all.size());
		List<String> ids = new ArrayList<String>();
		for (Msg m : ChatDP.getMsgByLastId(context, "1", "2", "10")) {
			ids.add(m.getId());
		}
		// Nine ids, 1 to 9, lie below "10", while 11 and 12 do not. So lastId is compared as a
		// number: a string order would keep only "1".
		assertEquals(9, ids.size());
		assertEquals(false, ids.contains("10"));
		assertEquals(true, ids.contains("9"));

		// An older page stored after a newer one; history pages are the 20 latest below lastId.
		for (int i = 30; i <= 40; i++) {
			db.save(msg("" + i, "1", "2", "1"));
		}
		for (int i = 15; i < 30; i++) {
			db.save(msg("" + i, "1", "2", "1"));
		}
		// Ids 30 to 40 are stored before 15 to 29. The page below 40 is still 20 to 39, ordered by
		// id and not by insertion. The history with no lastId is 21 to 40.
		assertEquals(ids(20, 39), ids(ChatDP.getMsgByLastId(context, "1", "2", "40")));
		assertEquals(ids(21, 40), ids(ChatDP.getHistoryMsg(context, "1", "2", null)));
	}

	private static List<String> ids(int first, int last) {
		return IntStream.rangeClosed(first, last).mapToObj(String::valueOf).collect(Collectors.toList());
	}

	private static List<String> ids(List<Msg> msgs) {
		return msgs.stream().map(Msg::getId).collect(Collectors.toList());
	}

	@Test
	public void taskJsonGivesBiddersAndAttachments() throws Exception {
		ArrayList<HashMap<String, Object>> works = TaskDP.getWorkInfo("[{\"id\":\"5\",\"uid\":\"2\",\"desc\":\"d\","
				+ "\"status\":\"1\",\"nickname\":\"n\",\"avatar\":\"a\",\"percent\":\"90\",\"agreeStatus\":\"0\"}]");
		assertEquals(1, works.size());
		assertEquals("n", works.get(0).get("nickname"));

		ArrayList<HashMap<String, Object>> files = TaskDP.getAttachment(
				"[{\"id\":\"7\",\"url\":[\"http://h/f.png\"],\"name\":\"f.png\",\"status\":\"1\"}]");
		assertEquals(1, files.size());
		assertEquals("f.png", files.get(0).get("name"));
		// The url field stays a JSONArray in the row map and is not turned into a string.
		assertEquals("http://h/f.png", ((JSONArray) files.get(0).get("url")).getString(0));
	}
}
