// Stand-in for the marketplace's chat relay (the real one can't be had here); used by the tests and
// the start command. A TCP server on 127.0.0.1 at the API server's port + 1 (the app's setting
// chat_address), one line of UTF-8 text per message. A client first sends "token=<API token>"
// (checked against the API server's Store); then each line "to_uid=..&content=.." (URL-encoded)
// is stored, unread, in the message table and sent as a JSON line {id, from_uid, to_uid, content,
// created_at} to every connection of the recipient and of the sender. It starts and stops with the
// API server.
package apiserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ChatRelay {
    private final ApiServer server;
    private final ServerSocketChannel listener;
    private final Map<Socket, String> clients = new LinkedHashMap<>(); // connection -> user id

    private ChatRelay(ApiServer server, ServerSocketChannel listener) {
        this.server = server;
        this.listener = listener;
    }

    /** Serves the relay for the API server at its port + 1. */
    static ChatRelay start(ApiServer s) throws IOException {
        int port = s.port() + 1;
        ChatRelay relay = new ChatRelay(s, ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port)));
        daemon("chatrelay " + port, relay::accept);
        ApiServer.log("chat relay listening on 127.0.0.1:" + port);
        return relay;
    }

    /** Closes the listener; its accept loop then closes the clients. */
    void stop() throws IOException {
        listener.close();
    }

    /** Whether the user has a connection. */
    public synchronized boolean online(String uid) {
        return clients.containsValue(uid);
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket c = listener.accept().socket();
                daemon("chatrelay client", () -> serve(c));
            }
        } catch (IOException e) {
            ApiServer.log("chat relay stopped: " + e);
        } finally {
            synchronized (this) {
                for (Socket c : clients.keySet()) {
                    try {
                        c.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        }
    }

    private void serve(Socket c) {
        try (c) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            ApiServer s = server;
            String token = form(in.readLine()).get("token");
            Row user;
            synchronized (s) {
                user = s.store().userByToken(token);
            }
            if (user == null) {
                ApiServer.log("chat relay: unknown token, connection closed");
                return;
            }
            synchronized (this) {
                if (!listener.isOpen()) return;
                clients.put(c, user.id());
            }
            ApiServer.log("chat relay: user " + user.id() + " connected");
            for (String line; (line = in.readLine()) != null; ) {
                Map<String, String> f = form(line);
                String to = f.getOrDefault("to_uid", ""), content = f.getOrDefault("content", "");
                Row m;
                synchronized (s) {
                    if (s.store().byId("user", to) == null || content.isEmpty()) {
                        ApiServer.log("chat relay: dropped from " + user.id() + ": " + line);
                        continue;
                    }
                    m = s.store().insert("message", Row.of("from_uid", user.id(), "to_uid", to, "content", content,
                            "created_at", Store.now(), "is_read", 0));
                }
                ApiServer.log("chat relay: message " + m.id() + " from " + user.id() + " to " + to);
                deliver(Json.write(m.pick(ChatApi.MESSAGE)) + "\n", user.id(), to);
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            synchronized (this) {
                clients.remove(c);
            }
        }
    }

    private synchronized void deliver(String line, String from, String to) {
        for (Map.Entry<Socket, String> e : clients.entrySet()) {
            if (!e.getValue().equals(from) && !e.getValue().equals(to)) continue;
            try {
                OutputStream out = e.getKey().getOutputStream();
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ex) {
                ApiServer.log("chat relay: delivery to user " + e.getValue() + " failed: " + ex);
            }
        }
    }

    /** k=v&k=v, URL-decoded. */
    private static Map<String, String> form(String line) {
        Map<String, String> m = new HashMap<>();
        if (line == null) return m;
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
