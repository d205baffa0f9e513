/*
 * Keeps one socket to the chat relay on a background thread and exposes send and reconnect through
 * its binder. connect drops any old socket, and a fresh thread then opens the new one and writes
 * the token line. Only after that does it publish socket and writer, so a send fails rather than
 * going out before the token. That thread then blocks reading lines until the socket closes.
 * Writes run on the single sender thread, and the binder caller waits for their result.
 */
package com.welnoria.shuidianke.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welnoria.shuidianke.R;
import com.welnoria.shuidianke.aidl.IChatService;
import com.welnoria.shuidianke.bean.Msg;
import com.welnoria.shuidianke.bean.UserBean;
import com.welnoria.shuidianke.dataprocess.UserDP;
import com.welnoria.shuidianke.eventbean.ChatEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 聊天服务: one connection to the chat relay (setting chat_address) as the logged-in user, one line
 * of text per message. It sends "token=.." first, then each message as the line that
 * {@link #message} makes; each line from the relay is a message to or from the user (JSON: id,
 * from_uid, to_uid, content, created_at), posted as a ChatEvent on the main thread (ChatDP alone
 * fills the local store).
 */
public class ChatService extends Service {
	/**
	 * Lets the reading thread hand events over to the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Writes to the relay, off the caller's thread. */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private Socket socket;
	/**
	 * volatile because the reading thread sets it and binder threads read it. null means not
	 * connected, and sendMessage then returns false.
	 */
	private volatile PrintWriter out;

	private final IChatService.Stub binder = new IChatService.Stub() {
		@Override
		public boolean sendMessage(final String msg) {
			// Read once, so a concurrent close cannot null it between the check and the write.
			final PrintWriter writer = out;
			if (writer == null) {
				return false;
			}
			try {
				// get blocks the caller until the write is done. checkError flushes and reports
				// any write failure so far, so a dropped connection gives false.
				return sender.submit(() -> {
					writer.println(msg);
					return !writer.checkError();
				}).get();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void initSocket() {
			connect();
		}
	};

	/** The line that sends content to the user toUid. */
	public static String message(String toUid, String content) {
		// Both values are URL-encoded, so toUid "12" and content "a b&c" give
		// "to_uid=12&content=a+b%26c". UTF-8 is a charset every Java platform has, so the catch is
		// not reached in practice.
		try {
			return "to_uid=" + URLEncoder.encode(toUid, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		// START_STICKY has the system restart the service after it is killed, which calls
		// onStartCommand and so connect again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Closing the socket makes the blocked readLine throw, which ends the reading thread.
		close();
		sender.shutdown();
		super.onDestroy();
	}

	/**
	 * Shares the lock with the publishing block in connect(UserBean), so a close and a new
	 * connection cannot interleave their updates of socket and out.
	 */
	private synchronized void close() {
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/** Drops the connection and makes a new one as the logged-in user, on a thread of its own. */
	private void connect() {
		close();
		// With no logged-in user, the old connection is still dropped and no new one starts.
		final UserBean user = UserDP.getUserInfo(this);
		if (user != null) {
			new Thread(() -> connect(user), "chat").start();
		}
	}

	private void connect(UserBean user) {
		// Read as host and port separated by a colon, so a value ending in ":9000" connects to
		// port 9000.
		String[] address = getString(R.string.chat_address).split(":");
		try {
			Socket s = new Socket(address[0], Integer.parseInt(address[1]));
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
			// The writer flushes on println, so the token line reaches the relay before any
			// message.
			writer.println("token=" + URLEncoder.encode(user.getToken(), "UTF-8"));
			synchronized (this) {
				socket = s;
				out = writer;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// Runs until the relay closes the stream and readLine returns null. A line that is not
			// JSON or lacks one of the keys throws, which also ends the loop.
			for (String line; (line = in.readLine()) != null;) {
				JSONObject item = new JSONObject(line);
				final Msg msg = new Msg();
				msg.setId(item.getString("id"));
				msg.setFromUid(item.getString("from_uid"));
				msg.setToUid(item.getString("to_uid"));
				msg.setContent(item.getString("content"));
				msg.setCreated_at(item.getString("created_at"));
				// Posted to the main looper so subscribers run on the main thread. Each pass
				// creates a fresh msg for the lambda to capture.
				handler.post(() -> EventBus.getDefault().post(new ChatEvent(msg)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
