// Stand-in for the points server, which can't be had here: a small working server on loopback (see the class comment).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the points server that app.score.ScoreApi, ScoreUrls, banner.BannerLoader and
 * ApiConfig.COMMODITY_LIST_URL talk to (the real one can't be had). A small HTTP server on this
 * machine's loopback: points are kept per user (one user per access token, in memory), one
 * sign-in a day, the task list, products and banners come from the data files beside this class
 * (stubs/server/*.json, folder set by the system property "points.data"), a task adds its points
 * once a day, and the points records are listed with the paging the client sends. It also answers
 * the app configuration (AppConfig.getDoWhatUrl's path, from config.json) and the update check
 * (the latest version in update.json), keeps posted feedback in feedback.log, and serves the files
 * in files/ (icons, APKs, pages) under /files/. Addresses in the data that start with "/" are
 * completed with this server's own base.
 * Start: PointsServer.main (port argument, default 8091) or PointsServer.start(port, clock).
 */
public class PointsServer {

    static class Record {
        long id;
        String title;
        String type;
        int score;
        int status = 1;
        long time;
    }

    static class User {
        int score;
        LocalDate lastSignIn;
        int conSignIn;
        int totalSignIn;
        Map<String, LocalDate> finished = new HashMap<>();
        List<Record> records = new ArrayList<>();
    }

    private final HttpServer http;
    private final Clock clock;
    private final JsonArray tasks;
    private final JsonArray commodities;
    private final JsonObject banners;
    private final JsonObject config;
    private final JsonObject update;
    private final File dir;
    private final Map<String, User> users = new HashMap<>();
    private long nextRecordId = 1;

    private PointsServer(int port, Clock clock) throws IOException {
        this.clock = clock;
        dir = new File(System.getProperty("points.data", "stubs/server"));
        config = read(new File(dir, "config.json")).getAsJsonObject();
        update = read(new File(dir, "update.json")).getAsJsonObject();
        tasks = read(new File(dir, "tasks.json")).getAsJsonArray();
        commodities = read(new File(dir, "commodities.json")).getAsJsonArray();
        banners = read(new File(dir, "banners.json")).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on the loopback port given (0: any free port). */
    public static PointsServer start(int port, Clock clock) throws IOException {
        PointsServer server = new PointsServer(port, clock);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        PointsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, Clock.systemDefaultZone());
        System.out.println("points server on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(exchange, new File(new File(dir, "files"), path.substring("/files/".length())));
            return;
        }
        JsonObject reply;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), params);
            }
        } catch (RuntimeException e) {
            reply = fail(500, 500, String.valueOf(e));
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A copy of the data in which each text that starts with "/" is completed with this server's base. */
    private JsonElement complete(JsonElement data) {
        return JsonParser.parseString(data.toString().replace("\"/", "\"" + baseUrl() + "/"));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private JsonObject answer(String path, Map<String, String> params) throws IOException {
        if (path.equals("/ddn_app/doWhat")) {
            return complete(config).getAsJsonObject();
        }
        if (path.equals("/app/AppUpdate")) {
            JsonObject reply = new JsonObject();
            boolean newer = update.get("version").getAsInt() > Integer.parseInt(params.getOrDefault("currentversion", "0"));
            reply.addProperty("isUpdate", newer ? 1 : 0);
            if (newer) {
                reply.add("apkUrl", complete(update.get("apkUrl")));
            }
            return reply;
        }
        if (path.equals("/ddn_app/saveFeedBackInfo")) {
            Files.write(new File(dir, "feedback.log").toPath(), (new Gson().toJson(params) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return ok(new JsonObject());
        }
        if (path.equals("/banner/list")) {
            return ok(complete(banners.get("pager")));
        }
        if (path.equals("/banner/tasks")) {
            return ok(complete(banners.get("tasks")));
        }
        String token = params.get("access_token");
        if (token == null || token.isEmpty() || token.equals("null")) {
            return fail(401, 401, "请先登录");
        }
        User user = users.computeIfAbsent(token, t -> new User());
        LocalDate today = LocalDate.now(clock);
        switch (path) {
            case "/score/userInfo": {
                JsonObject data = new JsonObject();
                data.addProperty("score", user.score);
                return ok(data);
            }
            case "/score/signInData":
                return ok(signInData(user, today));
            case "/score/signIn": {
                if (today.equals(user.lastSignIn)) {
                    return fail(200, 304, "今天已经签到过了");
                }
                user.conSignIn = today.minusDays(1).equals(user.lastSignIn) ? user.conSignIn + 1 : 1;
                user.totalSignIn++;
                user.lastSignIn = today;
                JsonObject task = taskOfType("SignIn");
                if (task != null) {
                    user.finished.put(task.get("id").getAsString(), today);
                }
                add(user, "每日签到", "SignIn", signInScore());
                return ok(signInData(user, today));
            }
            case "/score/tasks": {
                JsonArray list = new JsonArray();
                for (JsonElement element : tasks) {
                    JsonObject task = element.getAsJsonObject().deepCopy();
                    task.addProperty("finished", today.equals(user.finished.get(task.get("id").getAsString())));
                    list.add(task);
                }
                return ok(complete(list));
            }
            case "/score/finishTask": {
                JsonObject task = taskById(params.get("taskId"));
                if (task == null) {
                    return fail(404, 404, "没有这个任务");
                }
                String id = task.get("id").getAsString();
                if (today.equals(user.finished.get(id))) {
                    return fail(200, 1, "任务今天已完成");
                }
                user.finished.put(id, today);
                add(user, task.get("title").getAsString(), task.get("type").getAsString(), task.get("score").getAsInt());
                return ok(new JsonObject());
            }
            case "/score/records":
                return ok(records(user, params));
            case "/commodity/list": {
                JsonArray list = new JsonArray();
                for (JsonElement element : commodities) {
                    list.add(element);
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    private JsonObject signInData(User user, LocalDate today) {
        boolean signedToday = today.equals(user.lastSignIn);
        boolean running = signedToday || today.minusDays(1).equals(user.lastSignIn);
        JsonObject data = new JsonObject();
        data.addProperty("conSignIn", running ? user.conSignIn : 0);
        data.addProperty("totalSignIn", user.totalSignIn);
        data.addProperty("signedToday", signedToday);
        data.addProperty("score", signInScore());
        data.addProperty("totalScore", user.score);
        return data;
    }

    /** Newest first; lastId: only records older than it; consumed true/false: spent/earned only. */
    private JsonArray records(User user, Map<String, String> params) {
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 20;
        long lastId = params.containsKey("lastId") ? Long.parseLong(params.get("lastId")) : Long.MAX_VALUE;
        String consumed = params.get("consumed");
        JsonArray list = new JsonArray();
        for (int i = user.records.size() - 1; i >= 0 && list.size() < limit; i--) {
            Record record = user.records.get(i);
            boolean spent = record.type.equals("Exchange") || record.type.equals("Withdraw");
            if (record.id < lastId && (consumed == null || Boolean.parseBoolean(consumed) == spent)) {
                JsonObject item = new Gson().toJsonTree(record).getAsJsonObject();
                item.addProperty("id", String.valueOf(record.id));
                list.add(item);
            }
        }
        return list;
    }

    private void add(User user, String title, String type, int score) {
        Record record = new Record();
        record.id = nextRecordId++;
        record.title = title;
        record.type = type;
        record.score = score;
        record.time = clock.millis();
        user.records.add(record);
        user.score += score;
    }

    private int signInScore() {
        JsonObject task = taskOfType("SignIn");
        return task == null ? 0 : task.get("score").getAsInt();
    }

    private JsonObject taskOfType(String type) {
        for (JsonElement element : tasks) {
            if (type.equals(element.getAsJsonObject().get("type").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject taskById(String id) {
        for (JsonElement element : tasks) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int status, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
