// Stand-in for the app's backend server, which can't be reached from here:
// answers the app's routes by lookup in a data file (stubs/data/server.json)
// and serves the placeholder images in stubs/data/images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String NOT_FOUND = "{\"status\":0,\"msg\":\"not found\"}";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MENU = Pattern.compile("/Api/Cuisine/menu/appid/YOUR_APP_ID/id/([^/]+)");
    private static final Pattern DISH = Pattern.compile("/Api/Cuisine/int/appid/YOUR_APP_ID/id/([^/]+)");
    private static final Pattern IMAGE = Pattern.compile("/image/getimage/([^_/]+)_[^_/]+_[^_/]+");
    private static final Pattern UPLOAD = Pattern.compile("/uploads/([^/]+)");

    private final int port;
    private final File dataDir;
    private final File feedbackFile;
    private final JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    /** Reads dataDir/server.json; feedback posts are appended, one JSON line each, to feedbackFile. */
    public StubServer(int port, File dataDir, File feedbackFile) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        this.feedbackFile = feedbackFile;
        String text = Files.readString(new File(dataDir, "server.json").toPath(), StandardCharsets.UTF_8);
        this.data = JsonParser.parseString(text).getAsJsonObject();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            Matcher m;
            if (get && path.equals("/Api/Cuisine/cuisine/appid/YOUR_APP_ID")) {
                send(ex, 200, JSON, "{\"list\":" + data.get("cuisines") + "}");
            } else if (get && (m = MENU.matcher(path)).matches()) {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("dishes")) {
                    JsonObject dish = e.getAsJsonObject();
                    if (m.group(1).equals(dish.get("cuisine_id").getAsString())) {
                        JsonObject item = new JsonObject();
                        item.add("id", dish.get("id"));
                        item.add("name", dish.get("name"));
                        list.add(item);
                    }
                }
                send(ex, 200, JSON, "{\"list\":" + list + "}");
            } else if (get && (m = DISH.matcher(path)).matches()) {
                JsonObject dish = findDish(m.group(1));
                send(ex, dish == null ? 404 : 200, JSON, dish == null ? NOT_FOUND : dish.toString());
            } else if (get && path.equals("/Api/Knowledge/list/appid/YOUR_APP_ID")) {
                send(ex, 200, JSON, data.get("knowledge").toString());
            } else if (get && path.equals("/Api/Chat/chat/appid/YOUR_APP_ID")) {
                send(ex, 200, JSON, data.get("chat").toString());
            } else if ("POST".equals(ex.getRequestMethod())
                    && path.equals("/Api/Appointment/getAppoin/appid/YOUR_APP_ID")) {
                feedback(ex);
            } else if (get && (m = IMAGE.matcher(path)).matches()) {
                sendImage(ex, m.group(1) + ".png");
            } else if (get && (m = UPLOAD.matcher(path)).matches()) {
                sendImage(ex, m.group(1));
            } else {
                send(ex, 404, JSON, NOT_FOUND);
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject findDish(String id) {
        for (JsonElement e : data.getAsJsonArray("dishes")) {
            JsonObject dish = e.getAsJsonObject();
            if (id.equals(dish.get("id").getAsString())) {
                JsonObject copy = dish.deepCopy();
                copy.remove("cuisine_id");
                return copy;
            }
        }
        return null;
    }

    private void feedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String content = form.get("content");
        if (content == null || content.isBlank()) {
            send(ex, 400, JSON, "{\"status\":0,\"msg\":\"content required\"}");
            return;
        }
        JsonObject line = new JsonObject();
        line.addProperty("appid", form.get("appid"));
        line.addProperty("phone", form.get("phone"));
        line.addProperty("content", content);
        try {
            synchronized (this) {
                File parent = feedbackFile.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    Files.createDirectories(parent.toPath());
                }
                Files.writeString(feedbackFile.toPath(), GSON.toJson(line) + "\n",
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            send(ex, 500, JSON, "{\"status\":0,\"msg\":\"store failed\"}");
            return;
        }
        send(ex, 200, JSON, "{\"status\":1,\"msg\":\"ok\"}");
    }

    private void sendImage(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "images"), name);
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, JSON, NOT_FOUND);
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs on port 80 with the data under stubs/data, from the project directory. */
    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(80, new File("stubs/data"),
                new File("target/stub-server/feedback.txt"));
        stub.start();
        System.out.println("Stub server listening on port 80 (all addresses)");
    }
}
