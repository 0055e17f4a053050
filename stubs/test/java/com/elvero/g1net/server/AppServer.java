// Stand-in for the app's own server (<serverUrl>/api/Mobile/...), which no machine here reaches:
// a small local HTTP server that answers the app's object requests from a data file and serves a
// few static files. Started by whoever needs it (tests, the start example), with the theme's
// server URL pointed at url().
package com.elvero.g1net.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers {@code /api/Mobile/Client/GetObject/} as the app's ConnectionHandler posts it (form
 * fields objectId and action=getObject, plus "scheme", "token" and "loginToken"): the object with
 * that id from the data file, with "objectId" added, e.g.
 * {"objectId":101,"infoPage":{"name":..,"content":..,"settings":{..}}}.
 * An unknown id or a wrong action gets {"error": message} (HTTP 200), which the
 * app's JsonHandler turns into its retry prompt. Files named in the data file's "files" or added
 * with putFile are served on GET.
 */
public class AppServer {

    public static final String DEFAULT_DATA = "/server-objects.json";

    public static final String CLIENT_GET_OBJECT = "Mobile/Client/GetObject/";

    private static class StaticFile {
        final byte[] body;
        final String contentType;

        StaticFile(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final Map<String, JsonObject> mObjects = new ConcurrentHashMap<>();
    private final Map<String, StaticFile> mFiles = new ConcurrentHashMap<>();
    private HttpServer mServer;

    public AppServer() throws IOException {
        this(DEFAULT_DATA);
    }

    /**
     * @param dataResource class-path resource holding {"objects": {id: object}, "files": {path:
     *                     {"resource": class-path resource, "contentType": type}}}
     */
    public AppServer(String dataResource) throws IOException {
        JsonObject data;
        try (InputStream in = openResource(dataResource)) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        JsonObject objects = data.has("objects") ? data.getAsJsonObject("objects") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
            mObjects.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }

        JsonObject files = data.has("files") ? data.getAsJsonObject("files") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : files.entrySet()) {
            JsonObject file = entry.getValue().getAsJsonObject();
            try (InputStream in = openResource(file.get("resource").getAsString())) {
                putFile(entry.getKey(), in.readAllBytes(), file.get("contentType").getAsString());
            }
        }
    }

    /**
     * Binds to 127.0.0.1 on a free port.
     */
    public synchronized AppServer start() throws IOException {
        if (mServer != null)
            return this;

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * The server URL the theme should hold, e.g. "http://127.0.0.1:40123"; the app adds "/api/...".
     */
    public synchronized String url() {
        if (mServer == null)
            throw new IllegalStateException("server not started");

        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The full URL of a path on this server, e.g. url("/files/logo.png").
     */
    public String url(String path) {
        return url() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Serves body with the given content type on GET path (e.g. "/files/profile.png").
     */
    public void putFile(String path, byte[] body, String contentType) {
        mFiles.put(path.startsWith("/") ? path : "/" + path, new StaticFile(body, contentType));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();

            StaticFile file = mFiles.get(path);
            if (file != null && "GET".equals(exchange.getRequestMethod())) {
                send(exchange, 200, file.contentType, file.body);
                return;
            }

            if (!path.startsWith("/api/")) {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }

            String page = path.substring("/api/".length());
            if (!page.endsWith("/"))
                page = page + "/";

            Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));

            JsonObject answer = answer(exchange.getRequestMethod(), page, fields);
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String method, String page, Map<String, String> fields) {
        if (!"POST".equals(method))
            return error("Unsupported method " + method);

        if (!CLIENT_GET_OBJECT.equals(page))
            return error("Unknown page " + page);

        if (!"getObject".equals(fields.get("action")))
            return error("Unknown action " + fields.get("action"));

        String objectId = fields.get("objectId");
        JsonObject object = objectId != null ? mObjects.get(objectId) : null;
        if (object == null)
            return error("Object not found: " + objectId);

        JsonObject result = object.deepCopy();
        addObjectId(result, objectId);
        return result;
    }

    /**
     * The app reads objectId as a number, so numeric ids are sent as numbers.
     */
    private static void addObjectId(JsonObject object, String objectId) {
        try {
            object.addProperty("objectId", Integer.parseInt(objectId));
        } catch (NumberFormatException e) {
            object.addProperty("objectId", objectId);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    /**
     * Reads a form body as Volley writes it ("a=1&b=2&", UTF-8, with a trailing "&").
     */
    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;

            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static InputStream openResource(String name) throws IOException {
        InputStream in = AppServer.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null)
            throw new IOException("resource not found: " + name);

        return in;
    }
}
