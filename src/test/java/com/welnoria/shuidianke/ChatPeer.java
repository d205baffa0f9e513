/*
 * Plays the far side of a chat over a UTF-8 line socket to the relay. The constructor gets a login
 * token for the named user from the server's store, connects to the host:port in the app's
 * chat_address, and sends the token as its first line. After that, send writes lines built by
 * ChatService.message and read parses one incoming line as JSON.
 */
package com.welnoria.shuidianke;

import android.content.Context;

import com.welnoria.shuidianke.service.ChatService;

import apiserver.ApiServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/** The other user of a chat, outside the app: a client of the chat relay speaking ChatService's lines. */
public class ChatPeer implements Closeable {
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	/** Connects at the app's setting as the user of that name, with a token of its own. */
	public ChatPeer(Context context, ApiServer server, String name) throws IOException {
		String token;
		// The lookup and the login run under the server's monitor, so other code that locks the
		// same server cannot interleave with them.
		synchronized (server) {
			token = server.store().login(server.store().first("user", "name", name));
		}
		// The setting must be of the form host:port; without a colon, address[1] throws.
		String[] address = context.getString(R.string.chat_address).split(":");
		socket = new Socket(address[0], Integer.parseInt(address[1]));
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		// Autoflush on println sends each line at once, the token included; without it the lines
		// would wait in the buffer.
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
		out.println("token=" + token);
	}

	public void send(String toUid, String content) {
		out.println(ChatService.message(toUid, content));
	}

	/** The next message that the relay sends to this user (waits up to 10 s). */
	public JSONObject read() throws Exception {
		// With the 10 s socket timeout, a message that never comes throws SocketTimeoutException
		// instead of hanging the test.
		return new JSONObject(in.readLine());
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
