// Replacement for the app's own backend: the push WebSocket (frames of model chat, dialog, flash, notify, ask_gift, system_guide, status) and their acknowledgements.
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sockets are opened with the URL /api/ws handed out (ws://127.0.0.1:port/ws?sid=...); the sid names the member.
 * Chat frames stay queued for a member until the client fetches their report_url, and are sent again on reconnect.
 */
final class Push extends WebSocketServer {
    private final BackendServer server;
    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, String> sidOf = new HashMap<>();
    private final Map<WebSocket, Integer> userOf = new HashMap<>();
    /** Per member: frame id -> frame text, for chat frames not yet acknowledged. */
    private final Map<Integer, LinkedHashMap<String, String>> pending = new HashMap<>();
    private final Map<String, Integer> frameOwner = new HashMap<>();

    Push(BackendServer server) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.server = server;
        this.store = server.store;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("push socket did not start");
        }
    }

    String urlFor(String sid) {
        return "ws://127.0.0.1:" + getPort() + "/ws?sid=" + sid;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = new HashMap<>();
        String desc = handshake.getResourceDescriptor();
        int qi = desc.indexOf('?');
        if (qi >= 0) {
            BackendServer.parseQuery(desc.substring(qi + 1), q);
        }
        String sid = q.get("sid");
        synchronized (store) {
            Store.Session s = sid == null ? null : store.sessions.get(sid);
            if (s == null || s.userId == 0) {
                conn.send(status(-403).toJSONString());
                closeLater(conn, "session not valid");
                return;
            }
            sidOf.put(conn, sid);
            userOf.put(conn, s.userId);
            LinkedHashMap<String, String> queued = pending.get(s.userId);
            if (queued != null) {
                for (String frame : queued.values()) {
                    conn.send(frame);
                }
            }
        }
        server.touch();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            sidOf.remove(conn);
            userOf.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the client sends no application frames
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
        }
    }

    private JSONObject status(int code) {
        JSONObject f = new JSONObject(true);
        f.put("model", "status");
        f.put("now_at", Store.now());
        f.put("error_code", code);
        return f;
    }

    /** Whether the member has an open socket. Called with the Store lock held. */
    boolean online(int userId) {
        return userOf.containsValue(userId);
    }

    /**
     * Sends a frame {model, now_at, error_code, report_url, key: payload} to every socket of the member.
     * Chat frames are kept until acknowledged. Called with the Store lock held.
     */
    void send(int userId, String model, String key, Object payload) {
        String id = Store.token(8);
        JSONObject f = new JSONObject(true);
        f.put("model", model);
        f.put("now_at", Store.now());
        f.put("error_code", 0);
        f.put("report_url", store.base + "/api/ws/ack?frame=" + id);
        f.put(key, payload);
        String text = f.toJSONString();
        if ("chat".equals(model)) {
            LinkedHashMap<String, String> q = pending.get(userId);
            if (q == null) {
                q = new LinkedHashMap<>();
                pending.put(userId, q);
            }
            q.put(id, text);
            frameOwner.put(id, userId);
        }
        for (Map.Entry<WebSocket, Integer> e : userOf.entrySet()) {
            if (e.getValue() == userId && e.getKey().isOpen()) {
                e.getKey().send(text);
            }
        }
        server.touch();
    }

    /** report_url fetched by the client: the frame arrived. */
    boolean ack(String frameId) {
        Integer owner = frameOwner.remove(frameId);
        if (owner == null) {
            return false;
        }
        LinkedHashMap<String, String> q = pending.get(owner);
        if (q != null) {
            q.remove(frameId);
        }
        return true;
    }

    /** Ends the member's sockets: a -403 status frame (the client closes and asks for a new URL), or a cut connection. */
    void drop(int userId, boolean statusFrame) {
        for (WebSocket c : new ArrayList<>(userOf.keySet())) {
            if (userOf.get(c) == userId && c.isOpen()) {
                if (statusFrame) {
                    c.send(status(-403).toJSONString());
                } else {
                    c.closeConnection(1006, "connection lost");
                }
            }
        }
    }

    /**
     * Closes a socket after its -403 frame had time to be read: the client closes it itself on that frame; a close
     * from here first would make it reconnect to the old URL.
     */
    private void closeLater(final WebSocket c, final String reason) {
        server.timers.schedule(() -> {
            if (c.isOpen()) {
                c.close(1000, reason);
            }
        }, 3, TimeUnit.SECONDS);
    }

    /** The session ended (logout): its sockets get a -403 status frame and are closed. */
    void kick(String sid) {
        List<WebSocket> gone = new ArrayList<>();
        for (Map.Entry<WebSocket, String> e : sidOf.entrySet()) {
            if (e.getValue().equals(sid)) {
                gone.add(e.getKey());
            }
        }
        for (WebSocket c : gone) {
            if (c.isOpen()) {
                c.send(status(-403).toJSONString());
                closeLater(c, "logged out");
            }
            sidOf.remove(c);
            userOf.remove(c);
        }
    }
}
