/*
 * API stand-in: a small working replacement for the app's own backend (the service behind
 * R.string.server_ip), for development and tests. State is kept in memory and seeded from
 * stubs/apistub/seed.json. It is not the real service.
 */
package apistub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP side of the API stand-in: parses requests (query string, url-encoded form, multipart),
 * routes a path to a handler method of {@link ApiHandlers} and writes the reply.
 * <p>
 * Routes: /api/&lt;name&gt; calls the public method &lt;name&gt;(Req) of ApiHandlers; a few other
 * paths (advertisement list, HTML detail pages, /files/...) are matched below.
 */
public class ApiServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_SEED = "stubs/apistub/seed.json";

    private static final Pattern PAGE = Pattern.compile(
            "/(advertisement/api|classmanager|vedioTutorial|activity)/(\\d+)/(\\w+)");

    private final ApiState state;
    private final ApiHandlers api;
    private HttpServer server;
    private ExecutorService executor;

    /** Seeds from stubs/apistub/seed.json (relative to the working directory). */
    public ApiServer() throws IOException {
        this(DEFAULT_SEED);
    }

    public ApiServer(String seedPath) throws IOException {
        state = new ApiState(seedPath);
        api = new ApiHandlers(state);
    }

    /** The in-memory state, with the helper methods tests use. */
    public ApiState state() {
        return state;
    }

    public ApiServer start() throws IOException {
        return start(DEFAULT_PORT);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public synchronized ApiServer start(int port) throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "apistub");
                t.setDaemon(true); // a test that forgets stop() does not keep the JVM alive
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        state.port = server.getAddress().getPort();
        System.out.println("[apistub] listening on " + baseUrl());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return state.port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + state.port;
    }

    /** The last SMS code made for this phone by validPhone, or null. */
    public String codeFor(String tel) {
        return state.codeFor(tel);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String seed = args.length > 1 ? args[1] : DEFAULT_SEED;
        new ApiServer(seed).start(port);
    }

    // ------------------------------------------------------------------ request / reply

    /** One parsed request: path, merged query + form fields, multipart parts, id taken from the path. */
    public static class Req {
        public String method;
        public String path;
        public int pathId;
        public final Map<String, String> params = new HashMap<String, String>();
        public final List<Part> parts = new ArrayList<Part>();

        /** The field, or null when missing, empty or the text "null". */
        public String get(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() || "null".equals(v.trim()) ? null : v.trim();
        }
    }

    /** One multipart part. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    /** A reply that is not a JSON envelope (HTML page, file, raw JSON array). */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object json) {
            return new Reply(200, "application/json;charset=UTF-8", toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal: becomes {"ret":code,"code":code,"msg":msg,"message":msg}. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (state) {
                state.base = "http://" + (host != null ? host : "127.0.0.1:" + state.port);
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(fail(1000, "系统繁忙"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private Reply route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("/files/")) {
            return state.file(p);
        }
        if (p.equals("/advertisement/api/queryAdvertisementList")) {
            return call("queryAdvertisementList", r);
        }
        Matcher m = PAGE.matcher(p);
        if (m.matches()) {
            r.pathId = Integer.parseInt(m.group(2));
            String page = api.page(m.group(1), m.group(3), r.pathId);
            return page == null ? Reply.notFound() : Reply.html(page);
        }
        if (p.startsWith("/api/")) {
            String name = p.substring(5);
            int slash = name.indexOf('/');
            if (slash > 0) {
                // a caller appends an id to the path, e.g. /api/queryPaidFeeOfRegistration/12
                try {
                    r.pathId = Integer.parseInt(name.substring(slash + 1));
                } catch (NumberFormatException e) {
                    return Reply.notFound();
                }
                name = name.substring(0, slash);
            }
            return call(name, r);
        }
        return Reply.notFound();
    }

    private Reply call(String name, Req r) throws Exception {
        Method method;
        try {
            method = ApiHandlers.class.getMethod(name, Req.class);
        } catch (NoSuchMethodException e) {
            return Reply.notFound();
        }
        Object result;
        try {
            result = method.invoke(api, r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ApiError) {
                ApiError err = (ApiError) e.getCause();
                result = fail(err.code, err.getMessage());
            } else {
                throw (Exception) e.getCause();
            }
        }
        return result instanceof Reply ? (Reply) result : Reply.json(result);
    }

    static JSONObject fail(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("ret", code);
        o.put("code", code);
        o.put("msg", msg);
        o.put("message", msg);
        return o;
    }

    // ------------------------------------------------------------------ parsing

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body; text parts become params, file parts go to r.parts. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (part.filename == null) {
                r.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            } else {
                r.parts.add(part);
            }
            pos = next;
        }
    }

    private static String attr(String header, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
