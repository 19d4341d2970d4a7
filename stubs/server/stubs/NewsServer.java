/*
 * Stand-in for the news, upgrade, log, stats and push-list servers the app talks to: one HTTP
 * server on 127.0.0.1:80 (stubs/hosts points every host the app names here) that answers by path
 * from the files in stubs/data, by the request's own values. What /api/log, /api/stat and
 * /api/hread receive is kept for a test to read.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class NewsServer {
    private static final int PAGE_SIZE = 5;
    private static NewsServer instance;

    private final File data = new File("stubs/data");
    /** Bodies (their "data" field) received by path, e.g. "/api/stat". */
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();
    /** Every request as path?query, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int upgradeTargetVer = -1;
    private volatile int upgradeType = -1;

    public static synchronized NewsServer start() throws IOException {
        if (instance == null) {
            NewsServer server = new NewsServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", server::handle);
            http.start();
            instance = server;
        }
        return instance;
    }

    /** Makes /upgrade/getconf offer this version code with this update type (1 = forced). */
    public void setUpgrade(int targetVer, int uptype) {
        upgradeTargetVer = targetVer;
        upgradeType = uptype;
    }

    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public synchronized void reset() {
        received.clear();
        requests.clear();
        upgradeTargetVer = -1;
        upgradeType = -1;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(path.hashCode()));
            } else if (path.startsWith("/page/")) {
                String name = path.substring("/page/".length());
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>" + name
                        + "</title></head><body><p>" + name + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/zip/")) {
                byte[] zip = zip(path.substring("/api/zip/".length()).replace(".zip", ""));
                send(exchange, zip == null ? 404 : 200, "application/zip", zip == null ? new byte[0] : zip);
            } else if (path.equals("/list/get")) {
                PushServer push = PushServer.running();
                send(exchange, push == null ? 404 : 200, "text/plain",
                        (push == null ? "" : "127.0.0.1:" + push.port()).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonElement json = answer(path, params);
                send(exchange, json == null ? 404 : 200, "application/json; charset=utf-8",
                        (json == null ? "" : json.toString()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String path, Map<String, String> params) throws IOException {
        switch (path) {
            case "/api/tags": {
                JsonArray tags = new JsonArray();
                for (JsonElement tag : homeList()) {
                    JsonObject item = new JsonObject();
                    item.add("name", tag.getAsJsonObject().get("name"));
                    item.add("color", tag.getAsJsonObject().get("color"));
                    tags.add(item);
                }
                return ok(tags);
            }
            case "/api/home":
                if ("1".equals(params.get("history"))) {
                    JsonElement edition = load("history.json").getAsJsonObject().get(params.get("period"));
                    return edition == null ? error(404) : ok(edition);
                }
                return load("home.json");
            case "/api/surprise":
                return load("surprise.json");
            case "/api/more": {
                JsonElement all = load("more.json").getAsJsonObject().get(params.get("tid"));
                JsonArray items = all == null ? new JsonArray() : all.getAsJsonArray();
                int offset = Integer.parseInt(params.get("offset"));
                JsonArray page = new JsonArray();
                for (int i = offset; i < Math.min(items.size(), offset + PAGE_SIZE); i++) {
                    page.add(items.get(i));
                }
                JsonObject more = new JsonObject();
                more.addProperty("count", items.size());
                more.add("list", page);
                return ok(more);
            }
            case "/api/detail":
                return detail(params.get("id"));
            case "/api/msg":
                return message(params.get("id"));
            case "/upgrade/getconf": {
                JsonObject upgrade = load("upgrade.json").getAsJsonObject();
                JsonObject conf = upgrade.getAsJsonObject("data");
                if (upgradeTargetVer >= 0) {
                    conf.addProperty("targetVer", upgradeTargetVer);
                    conf.addProperty("uptype", upgradeType);
                }
                return upgrade;
            }
            case "/api/log":
            case "/api/stat":
            case "/api/hread":
                synchronized (this) {
                    if (!received.containsKey(path)) {
                        received.put(path, new ArrayList<String>());
                    }
                    received.get(path).add(params.containsKey("data") ? params.get("data") : params.toString());
                }
                return error(0);
            default:
                return null;
        }
    }

    /** The detail of a news item of the current edition, in the shape the detail screen reads. */
    private JsonObject detail(String id) throws IOException {
        JsonObject[] found = find(id);
        if (found == null) {
            return error(404);
        }
        JsonObject tag = found[0];
        JsonObject news = found[1];
        JsonObject tagInfo = new JsonObject();
        tagInfo.add("tid", tag.get("tid"));
        tagInfo.add("name", tag.get("name"));
        tagInfo.add("color", tag.get("color"));
        JsonObject newsInfo = new JsonObject();
        for (String key : new String[]{"id", "title", "sub_title", "ver", "image", "ptime", "status"}) {
            newsInfo.add(key, news.get(key));
        }
        newsInfo.addProperty("md5", "n" + id);
        newsInfo.addProperty("share", "http://plus.newsapp.example/page/n" + id + ".html");
        JsonObject content = new JsonObject();
        content.add("title", news.get("title"));
        JsonArray names = new JsonArray();
        for (JsonElement module : news.getAsJsonArray("modules")) {
            names.add(module.getAsJsonObject().get("name"));
        }
        content.add("tags", names);
        JsonObject result = new JsonObject();
        result.add("tag", tagInfo);
        result.add("news", newsInfo);
        result.addProperty("data", content.toString());
        return ok(result);
    }

    /** A news item of the current edition, in the shape the push check reads. */
    private JsonObject message(String id) throws IOException {
        JsonObject[] found = find(id);
        if (found == null) {
            return error(404);
        }
        JsonObject tag = new JsonObject();
        tag.add("tid", found[0].get("tid"));
        tag.add("name", found[0].get("name"));
        tag.addProperty("alias", "");
        tag.add("color", found[0].get("color"));
        JsonObject news = new JsonObject();
        news.add("title", found[1].get("title"));
        news.add("status", found[1].get("status"));
        news.addProperty("ptime", new SimpleDateFormat("HH:mm")
                .format(new Date(found[1].get("ptime").getAsLong() * 1000)));
        JsonObject result = new JsonObject();
        result.add("tag", tag);
        result.add("news", news);
        return ok(result);
    }

    private JsonObject[] find(String id) throws IOException {
        for (JsonElement tag : homeList()) {
            for (JsonElement news : tag.getAsJsonObject().getAsJsonArray("news")) {
                if (news.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return new JsonObject[]{tag.getAsJsonObject(), news.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private JsonArray homeList() throws IOException {
        return load("home.json").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
    }

    private JsonElement load(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()),
                StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject object = error(0);
        object.add("data", data);
        return object;
    }

    private static JsonObject error(int errno) {
        JsonObject object = new JsonObject();
        object.addProperty("errno", errno);
        return object;
    }

    /** The template folder of this version zipped, or null when there is none. */
    private byte[] zip(String version) throws IOException {
        File dir = new File(data, "template/" + version);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return out.toByteArray();
    }

    /** A 16x16 PNG in one colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (seed >> 16);
                raw[at + 1] = (byte) (seed >> 8);
                raw[at + 2] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[4096];
        int compressed = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[compressed];
        System.arraycopy(buffer, 0, idat, 0, compressed);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8),
                (byte) body.length});
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        long value = crc.getValue();
        out.write(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
