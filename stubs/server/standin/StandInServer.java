/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on
 * 127.0.0.1 that keeps its data in memory (Store, seeded from stubs/server/seed/*.json) and
 * computes every reply from what it stores. Base path /ReceivePro, port 10021 by default;
 * the app's Setting.sys_ip points at it. Each area's servlets live in their own class
 * (an Endpoints implementation) listed in AREAS.
 * Run by itself: mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
    public static final String BASE = "/ReceivePro";
    public static final int DEFAULT_PORT = 10021;

    /** One servlet: the merged query and form parameters in, the reply body out (null = 404). */
    public interface Servlet {
        String handle(Request request) throws Exception;
    }

    /** An area's servlets, registered on start. */
    public interface Endpoints {
        void register(StandInServer server);
    }

    private static final String[] AREAS = {
        "standin.CoreEndpoints",
        "standin.StartEndpoints",
        "standin.AccountEndpoints",
        "standin.AttendanceEndpoints",
        "standin.StaffEndpoints",
        "standin.ApprovalEndpoints",
        "standin.FeedEndpoints",
    };

    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];

        public String get(String name) {
            return params.get(name);
        }
    }

    public final Store store;
    private final Map<String, Servlet> servlets = new ConcurrentHashMap<>();
    private HttpServer http;
    private UdpListener udp;

    public StandInServer(Store store) {
        this.store = store;
    }

    public void register(String path, Servlet servlet) {
        servlets.put(path, servlet);
    }

    /** A registered servlet (another area's, whose replies an area reuses), or null. */
    public Servlet servlet(String path) {
        return servlets.get(path);
    }

    /** Starts HTTP on the port (0 = a free one) and the UDP listener on a free port. */
    public StandInServer start(int port) throws IOException {
        for (String area : AREAS) {
            try {
                ((Endpoints) Class.forName(area).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        udp = new UdpListener(store);
        udp.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(BASE + "/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.port();
    }

    /** The address the app's Setting.sys_ip takes. */
    public String address() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        Request req = new Request();
        try (InputStream in = ex.getRequestBody()) {
            req.body = in.readAllBytes();
        }
        parse(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(req.body, StandardCharsets.ISO_8859_1), req.params);
        }
        byte[] out;
        int status = 200;
        String contentType = "text/plain; charset=UTF-8";
        try {
            if (path.startsWith("/images/")) {
                out = store.image(path.substring("/images/".length()));
                contentType = "image/jpeg";
            } else {
                Servlet s = servlets.get(path);
                String reply = s == null ? null : s.handle(req);
                out = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A list reply's row, made from a stored row. */
    public interface Row {
        JSONObject of(JSONObject stored) throws Exception;
    }

    /** One page (1-based, size rows) of the rows as a JSON array, each row with curPage and allPages; a page past the last is empty. */
    public static String page(List<JSONObject> rows, String curPage, int size, Row row) throws Exception {
        int cur = curPage == null ? 1 : Integer.parseInt(curPage);
        int all = (rows.size() + size - 1) / size;
        JSONArray out = new JSONArray();
        for (int i = (cur - 1) * size; i >= 0 && i < Math.min(rows.size(), cur * size); i++) {
            out.put(row.of(rows.get(i)).put("curPage", cur).put("allPages", all));
        }
        return out.toString();
    }

    /** Newest (highest id) first. */
    public static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        return out;
    }

    /** URL-encoded UTF-8, as the app decodes names and texts. */
    public static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = new StandInServer(Store.seeded()).start(port);
        System.out.println("stand-in server at " + s.address() + ", UDP on " + s.udpPort());
    }
}
