// Stands in for the vide.me server (the app's rest_url): an in-memory HTTP server on 127.0.0.1
// speaking the server API of design.md, told its signed-in users as token -> email.
package vide.me.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideMeServer {
    private final HttpServer server;
    private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, byte[]> videos = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<Map<String, Object>>();
    private final AtomicInteger ids = new AtomicInteger();

    public VideMeServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addUser(String token, String email) {
        users.put(token, email);
    }

    public void stop() {
        server.stop(0);
    }

    public String send(String token, String emailTo, String subject, String duration, long dateRecord, byte[] video) {
        String filename = "video" + ids.incrementAndGet();
        videos.put(filename, video);
        addMessage(users.get(token), emailTo, subject, duration, dateRecord, filename);
        return filename;
    }

    private void addMessage(String from, String to, String subject, String duration, Object dateRecord, String filename) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("message_id", String.valueOf(ids.incrementAndGet()));
        m.put("email_from", from);
        m.put("email_to", to);
        m.put("subject", subject);
        m.put("date_send", System.currentTimeMillis());
        m.put("date_record", dateRecord);
        m.put("duration", duration);
        m.put("filename", filename);
        messages.add(m);
    }

    // The messages whose field `mine` is the user's email, without that field
    private String list(String email, String mine) {
        JSONArray a = new JSONArray();
        for (Map<String, Object> m : messages) {
            if (email.equals(m.get(mine))) {
                Map<String, Object> c = new LinkedHashMap<String, Object>(m);
                c.remove(mine);
                a.put(new JSONObject(c));
            }
        }
        return a.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = ex.getRequestURI().getPath().substring(1);
        String email = users.get(q.get("user_token"));
        String to = q.get("email_to");
        int code = 200;
        String body = "";
        byte[] out = null;
        if (path.endsWith(".mp4")) {
            out = videos.get(path.substring(0, path.length() - 4));
            if (out == null) code = 404;
        } else if (email == null) {
            code = 401;
        } else if (path.equals("received")) {
            body = list(email, "email_to");
        } else if (path.equals("sent")) {
            body = list(email, "email_from");
        } else if (path.equals("send")) {
            if (to == null) {
                code = 400;
            } else {
                String f = send(q.get("user_token"), to, q.get("subject"), q.get("duration"),
                        Long.parseLong(q.get("date_record")), ex.getRequestBody().readAllBytes());
                body = new JSONObject(Collections.singletonMap("filename", f)).toString();
            }
        } else if (path.equals("resend")) {
            code = 400;
            for (Map<String, Object> m : messages) {
                if (to != null && m.get("filename").equals(q.get("filename"))) {
                    addMessage(email, to, q.get("subject"), (String) m.get("duration"), m.get("date_record"), q.get("filename"));
                    code = 200;
                    body = "{}";
                    break;
                }
            }
        } else {
            code = 404;
        }
        if (out == null) out = body.getBytes("UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }
}
