/*
 * Stand-in for the app's HR web service, which can't be had here: a small program on the JDK's
 * HttpServer that keeps its data in memory, seeded from the seed-*.json files beside this folder.
 * It answers in the service's envelope (a JSON object written as a quoted string) and encrypts with
 * the app's own INTIKOMCRYYPT and key. It also answers the date call to portal.example.
 * Run: java hrservice.HrService [port]; the app reaches it through an HTTP proxy setting.
 */
package hrservice;

import com.jalvetra.stream.car.util.Data;
import com.jalvetra.stream.car.util.INTIKOMCRYYPT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class HrService {

    public static final int DEFAULT_PORT = 18080;

    /** One call of the service: what it was sent, and how to answer it. */
    public interface Call {
        /** Returns the object to wrap in the envelope. */
        JSONObject answer(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        /** The raw "value" of the query (URL-decoded), or the "Value" of the body. */
        public final String value;

        Request(String method, String value) {
            this.method = method;
            this.value = value;
        }

        /** The value decrypted with the app's key. */
        public String plain() throws Exception {
            return INTIKOMCRYYPT.decrypt(Data.ENCRY, value);
        }

        /** The decrypted value split on '|', empty trailing fields kept. */
        public String[] fields() throws Exception {
            return plain().split("\\|", -1);
        }
    }

    private static final Map<String, Call> calls = new HashMap<>();
    private static final Map<String, List<JSONObject>> tables = new HashMap<>();
    private static int lastNumber;
    private static HttpServer server;

    static {
        reset();
    }

    /** Brings every call's data back to the seed. */
    public static synchronized void reset() {
        calls.clear();
        tables.clear();
        lastNumber = 1000;
        try {
            Accounts.register(calls);
            WorkflowCalls.register(calls);
            ReimbursementCalls.register(calls);
            OtherCalls.register(calls);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HrService::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("HR service stand-in listening on 127.0.0.1:" + port);
    }

    /** A seed file of this folder, read as JSON. */
    public static JSONObject seed(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/hrservice/seed-" + name + ".json")),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    /** A table of records that the calls share, made empty on first use. */
    public static List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    /** Fills a table from a seed array (records are copied, so a reset starts clean). */
    public static void fill(String name, JSONArray records) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            table(name).add(new JSONObject(records.getJSONObject(i).toString()));
        }
    }

    /** A new number, unique across every kind of request and claim. */
    public static int nextNumber() {
        return ++lastNumber;
    }

    public static String enc(Object plain) throws Exception {
        return INTIKOMCRYYPT.encrypt(Data.ENCRY, String.valueOf(plain));
    }

    /**
     * An answer: Status as a JSON boolean (some screens compare its text with == "true", which only
     * Boolean's own "true" passes), its message, and the Detail that some screens read on failure.
     */
    public static JSONObject answer(boolean status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Message", message).put("Detail", "");
    }

    /** The envelope the client unwraps: the object as a quoted string with its quotes escaped. */
    static String envelope(JSONObject answer) {
        return "\"" + answer.toString().replace("\"", "\\\"") + "\"";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
            if (host.startsWith("portal.example")) {
                body = new JSONObject().put("date",
                        new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())).toString();
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String value = query.get("value");
                if (!"GET".equals(exchange.getRequestMethod())) {
                    String text = read(exchange.getRequestBody());
                    if (!text.isEmpty()) {
                        value = new JSONObject(text).optString("Value", value);
                    }
                }
                Call call = calls.get(query.get("method"));
                if (call == null) {
                    status = 404;
                    body = envelope(answer(false, "Unknown method " + query.get("method")));
                } else {
                    synchronized (HrService.class) {
                        body = envelope(call.answer(new Request(query.get("method"), value == null ? "" : value)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "\"{\\\"Status\\\":\\\"false\\\",\\\"Message\\\":\\\"Server error\\\"}\"";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // Only %2B is escaped by the app; a literal '+' stays a '+'.
            map.put(key, URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
