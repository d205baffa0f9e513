/*
 * Drives a real chat between the logged-in app user and a ChatPeer over the relay, and checks
 * ChatService's AIDL binder when calls go through transact. The first test starts ChatService from
 * the request MainActivity made and binds it by hand. It then follows messages both ways through
 * the chat list counts, ChatActivity's rows, the cleared input box and the avatar colours, and
 * ends with a first message to a user who has no history. Messages arrive on other threads, so
 * assertions go through waitFor, which idles the main looper and polls for about five seconds.
 */
package com.welnoria.shuidianke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welnoria.shuidianke.ChatPeer;
import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.WithServer;
import com.welnoria.shuidianke.aidl.IChatService;
import com.welnoria.shuidianke.service.ChatService;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** Chat: the service keeps the user on the chat relay, ChatActivity sends and shows messages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends WithServer {

	@Test
	public void twoUsersChatThroughTheRelay() throws Exception {
		login("zhangsan", "123456", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent start = shadowOf(main).getNextStartedService();
		// Creates the service and runs onStartCommand with the intent MainActivity asked for, with
		// flags 0 and start id 1.
		ChatService service = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1).get();
		// Robolectric does not bind services itself; this hands this service's binder to every
		// bindService for that component, so the screens all talk to one instance.
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(start.getComponent(), service.onBind(start));
		ChatPeer lisi = new ChatPeer(context, server, "lisi");
		// Both users must be on the relay before anything is sent, or the first message could be
		// missed.
		waitFor(() -> server.relay().online("1") && server.relay().online("2"));

		ListView chats = (ListView) main.findViewById(R.id.lv_chatlist);
		// text_num counts the messages received from lisi: 2 from the seed, 3 after lisi's first
		// message, 4 after the reply. The app user's own message leaves it unchanged.
		assertEquals("李四", text(chats, 1, R.id.text_nickname));
		assertEquals("2", text(chats, 1, R.id.text_num));
		// Written while the chat is closed: the chat shows it after the server's history.
		lisi.send("1", "在吗？");
		// The relay also sends lisi's own message back to lisi; reading it here leaves the later
		// read for the app user's message.
		assertEquals("在吗？", lisi.read().getString("content"));
		waitFor(() -> "3".equals(text(chats, 1, R.id.text_num)));
		shadowOf(chats).performItemClick(1);
		// performItemClick only records the start intent; building ChatActivity from that intent
		// is what opens the chat.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ListView rows = (ListView) chat.findViewById(R.id.list_chat);
		assertEquals("李四", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());
		// Five rows: the server's history in rows 0 to 3, then lisi's new message in row 4.
		assertEquals(5, rows.getCount());
		assertEquals("你好，Logo设计还能接单吗？", text(rows, 0, R.id.tv_chatcontent));
		assertEquals("在吗？", text(rows, 4, R.id.tv_chatcontent));

		((EditText) chat.findViewById(R.id.edit_chat_content)).setText("明天给您初稿。");
		click(chat.findViewById(R.id.button1));
		JSONObject got = lisi.read();
		assertEquals("1", got.getString("from_uid"));
		assertEquals("明天给您初稿。", got.getString("content"));
		// The sent row appears only after the send has gone through, so the test waits for it; by
		// then the input box is cleared.
		waitFor(() -> rows.getCount() == 6);
		assertEquals("", ((EditText) chat.findViewById(R.id.edit_chat_content)).getText().toString());

		lisi.send("1", "好的，谢谢！");
		waitFor(() -> rows.getCount() == 7);
		assertEquals("4", text(chats, 1, R.id.text_num));
		assertEquals("明天给您初稿。", text(rows, 5, R.id.tv_chatcontent));
		assertEquals("好的，谢谢！", text(rows, 6, R.id.tv_chatcontent));
		// Row 5 is the app user's message and row 6 is lisi's. History rows 1 and 0 must show the
		// same two avatars, so each row's picture follows its sender.
		int mine = avatar(rows, 5), theirs = avatar(rows, 6);
		assertEquals(mine, avatar(rows, 1));
		assertEquals(theirs, avatar(rows, 0));
		assertNotEquals(mine, theirs);
		lisi.close();

		// Read on opening: a new chat list counts only the message that came after.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView chats2 = (ListView) again.findViewById(R.id.lv_chatlist);
		assertEquals("李四", text(chats2, 0, R.id.text_nickname));
		assertEquals("1", text(chats2, 0, R.id.text_num));

		// A first message, to a user with no history: it shows in the sender's open chat.
		server.store().remove("message", 5);
		// The chat with uid 3 is opened directly with its extras; the store row removed above must
		// be gone for it to start empty, as the count of 0 checks.
		Intent toWangwu = new Intent(main, ChatActivity.class).putExtra("toUid", "3").putExtra("nickname", "王五");
		ListView first = (ListView) Robolectric.buildActivity(ChatActivity.class, toWangwu).setup().get().findViewById(R.id.list_chat);
		assertEquals(0, first.getCount());
		((EditText) first.getRootView().findViewById(R.id.edit_chat_content)).setText("王五您好");
		click(first.getRootView().findViewById(R.id.button1));
		// The row is added after the send completes, not by the click itself, so the test polls
		// for it.
		waitFor(() -> first.getCount() == 1);
		assertEquals("王五您好", text(first, 0, R.id.tv_chatcontent));
	}

	@Test
	public void binderCarriesTheCallsAcrossProcesses() throws Exception {
		login("wangwu", "123456", 0);
		// onBind(null) gives the service's Stub without running a start command, so the service is
		// not yet on the relay.
		final IChatService.Stub stub = (IChatService.Stub) Robolectric.buildService(ChatService.class).create().get().onBind(null);
		// A binder from another process: no local interface, calls go through transact.
		IChatService remote = IChatService.Stub.asInterface(new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwards the raw parcels to the real stub, so each call is marshalled by the
				// proxy and unmarshalled by Stub.onTransact, as between processes.
				return stub.transact(code, data, reply, flags);
			}
		});
		// asInterface found no local interface, so it wrapped the binder in a proxy instead of
		// returning the stub.
		assertNotSame(stub, remote);
		// Before initSocket, sendMessage reports false.
		assertFalse(remote.sendMessage(ChatService.message("1", "你好")));
		remote.initSocket();
		waitFor(() -> server.relay().online("3"));
		// try-with-resources closes the peer's socket even when an assertion fails.
		try (ChatPeer zhangsan = new ChatPeer(context, server, "zhangsan")) {
			waitFor(() -> server.relay().online("1"));
			assertTrue(remote.sendMessage(ChatService.message("1", "你好")));
			JSONObject got = zhangsan.read();
			// from_uid 3 is the wangwu who logged in at the start.
			assertEquals("3", got.getString("from_uid"));
			assertEquals("你好", got.getString("content"));
		}
	}

	/**
	 * Builds a fresh row from the adapter with no recycled view, so it shows the adapter's current
	 * data even when the ListView has not been laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The colour of the avatar that the row shows once Glide has loaded it. */
	private static int avatar(ListView list, int position) {
		ImageView view = (ImageView) row(list, position).findViewById(R.id.iv_userhead);
		// Glide loads off the main thread; the test waits until a loaded bitmap drawable is set.
		waitFor(() -> loaded(view.getDrawable()) != null);
		// Only the top-left pixel is compared, taken as the avatar's colour.
		return loaded(view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private static GlideBitmapDrawable loaded(Drawable d) {
		if (d instanceof TransitionDrawable) {
			// During Glide's cross-fade the view holds a TransitionDrawable whose layer 1 is the
			// loaded image.
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		return d instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) d : null;
	}

	private static void waitFor(BooleanSupplier condition) {
		// At most 100 rounds of idle plus a 50 ms sleep, about 5 s. A condition that is already
		// true costs no wait; one that never holds fails in the final assert.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
