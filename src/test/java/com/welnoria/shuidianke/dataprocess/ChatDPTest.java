/*
 * Checks ChatDP against the server: chat history and follow state. ids lists message ids in the
 * returned order. History comes from the server once, and downloadNewMsg then adds only the
 * messages that are newer. The follow test changes the state on the server and reads it back.
 */
package com.welnoria.shuidianke.dataprocess;

import static org.junit.Assert.assertEquals;

import com.welnoria.shuidianke.ChatPeer;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.bean.Msg;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ChatDP against the server: chat history and follow state. */
public class ChatDPTest extends WithServer {

	private static List<String> ids(List<Msg> msgs) {
		List<String> ids = new ArrayList<String>();
		for (Msg m : msgs) {
			ids.add(m.getId());
		}
		return ids;
	}

	@Test
	public void historyComesFromTheServerOnceThenOnlyNewerMessages() throws Exception {
		login("zhangsan", "123456", 0);
		assertEquals(Arrays.asList("1", "2", "3", "4"), ids(ChatDP.getHistoryMsg(context, "1", "2", null)));
		assertEquals(Arrays.asList("1", "2"), ids(ChatDP.downloadMsg(context, "2", "3")));

		// try-with-resources closes the peer when the block ends. The server gives its message the
		// id "8".
		try (ChatPeer lisi = new ChatPeer(context, server, "lisi")) {
			lisi.send("1", "在吗？");
			assertEquals("8", lisi.read().getString("id"));
		}
		ChatDP.downloadNewMsg(context, "2");
		// The second call must add nothing, since "8" appears only once in the list below.
		ChatDP.downloadNewMsg(context, "2");
		List<Msg> all = ChatDP.getAllMsg(context, "1", "2");
		// Ids "1" and "2" appear twice, because getAllMsg for users 1 and 2 also returns the two
		// messages that downloadMsg stored for "2" and "3".
		assertEquals(Arrays.asList("1", "2", "3", "4", "1", "2", "8"), ids(all));
		assertEquals("在吗？", all.get(6).getContent());
		assertEquals("2", all.get(6).getFromUid());
	}

	@Test
	public void followStateChangesOnTheServer() {
		login("zhangsan", "123456", 0);
		assertEquals("已关注", ChatDP.getAttentionByUid(context, "3"));
		assertEquals("取消关注成功", ChatDP.deleteUser(context, "3"));
		assertEquals("未关注", ChatDP.getAttentionByUid(context, "3"));
		assertEquals("关注成功", ChatDP.addAttention(context, "2"));
		assertEquals("已关注", ChatDP.getAttentionByUid(context, "2"));
	}
}
