// Stand-in for the app's REST server, for local runs and tests: real state in memory, loaded from a seed file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The app's REST API over com.sun.net.httpserver. Records are Gson JsonObjects kept in memory; the
 * owning expert of a thread or document is held in its "ExpertUserName" member, which answers leave out.
 * Every request is handled under one lock, and the public accessors take the same lock.
 */
public final class StandInServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final int PAGE_SIZE = 10;
    private static final String OWNER = "ExpertUserName";
    private static final String[] REPLY_FIELDS = {"ReplyDate", "ReplyName", "ReplyAge", "ReplyValue", "ReplyResult", "ReplyContent"};
    private static final String[] EXPERT_FIELDS = {"UserName", "Name", "Sex", "PhoneNumber", "DocumentNumber", "Email",
            "Address", "Brief", "Experience", "Avatar", "Skill"};
    /** Form "Type" of POST /api/Account/Expert/ (lower case) to the Expert member it sets. */
    private static final Map<String, String> EXPERT_TYPES = Map.of("name", "Name", "sex", "Sex",
            "phonenumber", "PhoneNumber", "idnumber", "DocumentNumber", "email", "Email", "address", "Address",
            "avatar", "Avatar");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> experts = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JsonObject> threads = new LinkedHashMap<>();
    private final Map<String, JsonObject> reviews = new LinkedHashMap<>(); // by ThreadId
    private final List<JsonObject> documents = new ArrayList<>();
    private final List<JsonObject> changes = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> user name
    private final Map<String, Upload> uploads = new HashMap<>(); // stored file name -> content

    private final HttpServer http;
    private final ExecutorService pool;
    private final File filesDir;

    private record Upload(byte[] data, String type) {
    }

    private record Answer(int code, String type, byte[] body) {
    }

    /** Thrown by handlers for a 400 answer with {"Message": message}. */
    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private StandInServer(HttpServer http, File seedJson) throws IOException {
        this.http = http;
        this.filesDir = new File(seedJson.getAbsoluteFile().getParentFile(), "files");
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        load(seedJson);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), loads the seed and starts serving. */
    public static StandInServer start(int port, File seedJson) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StandInServer server;
        try {
            server = new StandInServer(http, seedJson);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Usage: StandInServer PORT SEEDFILE. Runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java standin.StandInServer PORT SEEDFILE");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- state for tests (live objects; read them after the request under test has been answered) ----

    public JsonObject thread(String id) {
        synchronized (lock) {
            return threads.get(id);
        }
    }

    /** The live Expert record (its Certification is kept equal to the document count). */
    public JsonObject expert(String userName) {
        synchronized (lock) {
            return experts.get(userName);
        }
    }

    public JsonObject review(String threadId) {
        synchronized (lock) {
            return reviews.get(threadId);
        }
    }

    public List<JsonObject> documents(String userName) {
        synchronized (lock) {
            return ownedBy(documents, userName);
        }
    }

    /** Changes from /api/Account/AddExpertDataChange/: {PropertyName, NewValue, Date, ExpertUserName}. */
    public List<JsonObject> pendingChanges(String userName) {
        synchronized (lock) {
            return ownedBy(changes, userName);
        }
    }

    public String password(String userName) {
        synchronized (lock) {
            return passwords.get(userName);
        }
    }

    /** The bytes of an uploaded file by its stored FileName, or null. */
    public byte[] upload(String fileName) {
        synchronized (lock) {
            Upload u = uploads.get(fileName);
            return u == null ? null : u.data();
        }
    }

    // ---- seed ----

    private void load(File seedJson) throws IOException {
        JsonObject seed = JsonParser.parseString(Files.readString(seedJson.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement el : array(seed, "experts")) {
            JsonObject e = el.getAsJsonObject().deepCopy();
            String user = str(e, "UserName");
            passwords.put(user, str(e, "Password"));
            e.remove("Password");
            for (String f : EXPERT_FIELDS) {
                if (!e.has(f)) {
                    e.add(f, JsonNull.INSTANCE);
                }
            }
            experts.put(user, e);
        }
        for (JsonElement el : array(seed, "threads")) {
            JsonObject t = el.getAsJsonObject().deepCopy();
            t.remove("StatusName");
            for (String f : new String[]{"UserAvatar", OWNER}) {
                if (!t.has(f)) {
                    t.add(f, JsonNull.INSTANCE);
                }
            }
            for (String f : REPLY_FIELDS) {
                if (!t.has(f)) {
                    t.add(f, JsonNull.INSTANCE);
                }
            }
            if (!t.has("ImageList") || t.get("ImageList").isJsonNull()) {
                t.addProperty("ImageList", "");
            }
            t.addProperty("Status", t.get("Status").getAsInt());
            t.addProperty("IsValuable", bool(t.get("IsValuable")));
            threads.put(str(t, "Id"), t);
        }
        for (JsonElement el : array(seed, "reviews")) {
            JsonObject r = el.getAsJsonObject().deepCopy();
            reviews.put(str(r, "ThreadId"), r);
        }
        for (JsonElement el : array(seed, "documents")) {
            JsonObject d = el.getAsJsonObject().deepCopy();
            String path = str(d, "FilePath");
            if (path != null && path.startsWith("/")) {
                d.addProperty("FilePath", baseUrl() + path); // the seed cannot know the port
            }
            documents.add(d);
        }
        experts.keySet().forEach(this::updateCertification);
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (lock) {
                try {
                    answer = route(ex, body);
                } catch (BadRequest e) {
                    answer = json(400, message(e.getMessage()));
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                    answer = json(400, message("The request is invalid."));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = json(500, message("An error has occurred."));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", answer.type());
            ex.sendResponseHeaders(answer.code(), answer.body().length == 0 ? -1 : answer.body().length);
            ex.getResponseBody().write(answer.body());
        } finally {
            ex.close();
        }
    }

    private Answer route(HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> seg = new ArrayList<>();
        for (String s : ex.getRequestURI().getPath().split("/")) {
            if (!s.isEmpty()) {
                seg.add(s);
            }
        }
        String first = seg.isEmpty() ? "" : seg.get(0).toLowerCase(Locale.ROOT);
        if (first.equals("token") && seg.size() == 1 && method.equals("POST")) {
            return token(form(body));
        }
        if (method.equals("GET") && seg.size() == 2 && first.equals("images")) {
            return file("images", seg.get(1), false);
        }
        if (method.equals("GET") && seg.size() == 2 && first.equals("uploads")) {
            return file("uploads", seg.get(1), true);
        }
        if (method.equals("GET") && seg.size() == 3 && first.equals("avatars")) {
            String kind = seg.get(1).toLowerCase(Locale.ROOT);
            if (kind.equals("users") || kind.equals("experts")) {
                return file("avatars/" + kind, seg.get(2), kind.equals("experts"));
            }
        }
        if (first.equals("api")) {
            return api(method, seg.subList(1, seg.size()), ex, body);
        }
        return json(404, message("No HTTP resource was found that matches the request URI."));
    }

    private Answer api(String method, List<String> seg, HttpExchange ex, byte[] body) {
        // The shape names the route: known words in lower case, anything else (ids, numbers) as {}.
        List<String> words = List.of("account", "expert", "addexpertdatachange", "changepassword", "documents",
                "adddocument", "deletedocument", "threads", "thread", "processthread", "threadprocesses",
                "replythread", "review", "uploadavatar", "uploadcertification");
        String shape = seg.stream().map(s -> s.toLowerCase(Locale.ROOT))
                .map(s -> words.contains(s) ? s : "{}").collect(Collectors.joining("/"));
        String route = method + " " + shape;
        if (route.equals("POST uploadavatar") || route.equals("POST uploadcertification")) {
            return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        String user = tokens.get(bearer(ex.getRequestHeaders().getFirst("Authorization")));
        if (user == null || !experts.containsKey(user)) {
            return json(401, message("Authorization has been denied for this request."));
        }
        String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
        switch (route) {
            case "GET account/expert":
                return json(200, experts.get(user));
            case "POST account/expert":
                return updateExpert(user, form(body));
            case "POST account/addexpertdatachange":
                return addChange(user, form(body));
            case "POST account/changepassword":
                return changePassword(user, form(body));
            case "GET account/documents":
                return json(200, toArray(ownedBy(documents, user).stream(), StandInServer::documentOut));
            case "POST account/adddocument":
                return addDocument(user, jsonBody(body));
            case "POST account/deletedocument/{}":
                return deleteDocument(user, last);
            case "POST threads":
                return openThreads(user, jsonBody(body));
            case "GET thread/{}": {
                JsonObject t = threads.get(last);
                return t == null ? json(404, message("问题不存在。")) : json(200, threadOut(t));
            }
            case "POST processthread/{}":
                return takeThread(user, last);
            case "POST threadprocesses/{}/{}":
                return myThreads(user, Integer.parseInt(seg.get(1)), Integer.parseInt(last));
            case "POST replythread":
                return reply(user, jsonBody(body));
            case "GET review/{}": {
                JsonObject r = reviews.get(last);
                return r == null ? json(404, message("该问题没有评价。")) : json(200, r);
            }
            default:
                return json(404, message("No HTTP resource was found that matches the request URI."));
        }
    }

    // ---- handlers ----

    private Answer token(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type"))) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "unsupported_grant_type");
            return json(400, o);
        }
        String user = f.get("username");
        if (user == null || !experts.containsKey(user) || !Objects.equals(passwords.get(user), f.get("password"))) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_description", "用户名或密码不正确。");
            return json(400, o);
        }
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("userName", user);
        return json(200, o);
    }

    private Answer updateExpert(String user, Map<String, String> f) {
        String type = f.get("Type");
        String field = type == null ? null : EXPERT_TYPES.get(type.toLowerCase(Locale.ROOT));
        if (field == null) {
            throw new BadRequest("不支持修改此项：" + type);
        }
        if (f.get("Value") == null) {
            throw new BadRequest("缺少 Value。");
        }
        experts.get(user).addProperty(field, f.get("Value"));
        return json(200, experts.get(user));
    }

    private Answer addChange(String user, Map<String, String> f) {
        String property = f.get("PropertyName");
        if (property == null || property.isEmpty() || f.get("NewValue") == null) {
            throw new BadRequest("缺少 PropertyName 或 NewValue。");
        }
        JsonObject c = new JsonObject();
        c.addProperty("PropertyName", property);
        c.addProperty("NewValue", f.get("NewValue"));
        c.addProperty("Date", now());
        c.addProperty(OWNER, user);
        changes.add(c);
        return json(200, message("修改已提交，等待审核。"));
    }

    private Answer changePassword(String user, Map<String, String> f) {
        JsonObject modelState = new JsonObject();
        if (!Objects.equals(passwords.get(user), f.get("oldPassword"))) {
            modelState.add("", list("密码不正确。"));
        }
        String next = f.get("newPassword");
        if (next == null || next.length() < 6) {
            modelState.add("model.NewPassword", list("新密码至少6个字符。"));
        }
        if (modelState.size() > 0) {
            JsonObject o = message("The request is invalid.");
            o.add("ModelState", modelState);
            return json(400, o);
        }
        passwords.put(user, next);
        return json(200, new JsonObject());
    }

    private Answer upload(String contentType, byte[] body) {
        String boundary = Multipart.boundary(contentType);
        if (boundary == null) {
            return json(415, message("需要 multipart/form-data 格式的上传。"));
        }
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(body, boundary);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("上传内容格式不正确。");
        }
        JsonArray out = new JsonArray();
        for (Multipart.Part p : parts) {
            if (p.fileName == null) {
                continue;
            }
            int dot = p.fileName.lastIndexOf('.');
            String ext = dot >= 0 ? p.fileName.substring(dot).toLowerCase(Locale.ROOT) : "";
            String name = UUID.randomUUID().toString().replace("-", "") + ext;
            String type = p.contentType != null && !p.contentType.isEmpty() ? p.contentType : contentType(name);
            uploads.put(name, new Upload(p.data, type));
            JsonObject info = new JsonObject();
            info.addProperty("FileName", name);
            info.addProperty("FilePath", baseUrl() + "/uploads/" + name);
            info.addProperty("FileSize", (long) p.data.length);
            info.addProperty("FileType", type);
            out.add(info);
        }
        if (out.isEmpty()) {
            throw new BadRequest("没有收到文件。");
        }
        return json(200, out);
    }

    private Answer addDocument(String user, JsonObject in) {
        String title = str(in, "DocumentName");
        if (title == null || title.isBlank()) {
            throw new BadRequest("请输入证书名称。");
        }
        JsonObject d = new JsonObject();
        d.addProperty("Id", UUID.randomUUID().toString());
        d.addProperty("DocumentName", title);
        d.addProperty("FileName", str(in, "FileName"));
        d.addProperty("FilePath", str(in, "FilePath"));
        String size = str(in, "FileSize");
        d.addProperty("FileSize", size == null ? 0L : Long.parseLong(size));
        d.addProperty("FileType", str(in, "FileType"));
        d.addProperty(OWNER, user);
        documents.add(d);
        updateCertification(user);
        return json(200, documentOut(d));
    }

    private Answer deleteDocument(String user, String id) {
        JsonObject d = ownedBy(documents, user).stream().filter(x -> id.equals(str(x, "Id"))).findFirst().orElse(null);
        if (d == null) {
            return json(404, message("证书不存在。"));
        }
        documents.remove(d);
        updateCertification(user);
        return json(200, new JsonObject());
    }

    private Answer openThreads(String user, JsonObject in) {
        String skill = in.has("Skill") && !in.get("Skill").isJsonNull() ? str(in, "Skill") : str(experts.get(user), "Skill");
        String index = str(in, "Index");
        int page = index == null || index.isEmpty() ? 0 : Integer.parseInt(index.trim());
        return page(page, t -> status(t) == 20 && Objects.equals(skill, str(t, "Skill")));
    }

    private Answer takeThread(String user, String id) {
        JsonObject t = threads.get(id);
        if (t == null) {
            return json(404, message("问题不存在。"));
        }
        JsonObject o = new JsonObject();
        if (status(t) == 20) {
            t.addProperty("Status", 30);
            t.addProperty(OWNER, user);
            o.addProperty("IsError", false);
            o.addProperty("Message", "抢单成功，请在30分钟内回复！");
        } else {
            o.addProperty("IsError", true);
            o.addProperty("Message", "您已经慢了一步，此问题已被其他鉴定师抢走！");
        }
        return json(200, o);
    }

    private Answer myThreads(String user, int page, int wanted) {
        return page(page, t -> user.equals(str(t, OWNER))
                && (wanted == 42 ? status(t) == 40 || status(t) == 50 : status(t) == wanted));
    }

    private Answer reply(String user, JsonObject in) {
        JsonObject t = threads.get(Objects.toString(str(in, "ThreadId"), ""));
        if (t == null) {
            throw new BadRequest("问题不存在。");
        }
        if (status(t) != 30 || !user.equals(str(t, OWNER))) {
            throw new BadRequest("此问题不在您的待回复列表中。");
        }
        t.addProperty("Status", 40);
        t.addProperty("ReplyDate", now());
        t.addProperty("ReplyContent", str(in, "Content"));
        for (String f : new String[]{"ReplyName", "ReplyAge", "ReplyValue", "ReplyResult"}) {
            t.addProperty(f, str(in, f));
        }
        t.addProperty("IsValuable", bool(in.get("IsValuable")));
        JsonObject o = new JsonObject();
        o.addProperty("IsError", false);
        o.addProperty("Message", "回复成功！");
        return json(200, o);
    }

    /** One page (size 10) of the threads that match, newest PostDate first. */
    private Answer page(int page, Predicate<JsonObject> filter) {
        List<JsonObject> all = threads.values().stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject t) -> Objects.toString(str(t, "PostDate"), "")).reversed())
                .collect(Collectors.toList());
        return json(200, toArray(all.stream().skip((long) Math.max(page, 0) * PAGE_SIZE).limit(page < 0 ? 0 : PAGE_SIZE),
                StandInServer::threadOut));
    }

    private Answer file(String folder, String name, boolean uploaded) throws IOException {
        Upload u = uploaded ? uploads.get(name) : null;
        if (u != null) {
            return new Answer(200, u.type(), u.data());
        }
        File f = new File(new File(filesDir, folder), name);
        if (name.contains("..") || name.contains("\\") || !f.isFile()) {
            return json(404, message("文件不存在。"));
        }
        return new Answer(200, contentType(name), Files.readAllBytes(f.toPath()));
    }

    // ---- helpers ----

    private static JsonObject threadOut(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove(OWNER);
        int s = status(t);
        o.addProperty("StatusName", s == 20 ? "待抢单" : s == 30 ? "待回复" : s == 40 ? "已回复" : s == 50 ? "已评价" : "");
        return o;
    }

    private static JsonObject documentOut(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove(OWNER);
        return o;
    }

    private void updateCertification(String user) {
        JsonObject e = experts.get(user);
        if (e != null) {
            e.addProperty("Certification", ownedBy(documents, user).size());
        }
    }

    private static List<JsonObject> ownedBy(List<JsonObject> records, String user) {
        return records.stream().filter(r -> Objects.equals(user, str(r, OWNER))).collect(Collectors.toList());
    }

    private static JsonArray toArray(java.util.stream.Stream<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> out) {
        JsonArray a = new JsonArray();
        items.map(out).forEach(a::add);
        return a;
    }

    private static int status(JsonObject t) {
        return t.get("Status").getAsInt();
    }

    /** A member as a string (numbers and booleans too), or null when absent or null. */
    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** true, "true" (any case) -> true; absent, null or anything else -> false. */
    static boolean bool(JsonElement e) {
        return e != null && e.isJsonPrimitive() && Boolean.parseBoolean(e.getAsString().trim());
    }

    private static JsonObject jsonBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) {
            throw new BadRequest("The request is invalid.");
        }
        return e.getAsJsonObject();
    }

    /** application/x-www-form-urlencoded, UTF-8. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String bearer(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return "";
        }
        return header.substring(7).trim();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": case "gif": case "webp": case "bmp":
                return "image/" + ext;
            case "jpg": case "jpeg":
                return "image/jpeg";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }

    private static String now() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DATE);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static JsonArray list(String item) {
        JsonArray a = new JsonArray();
        a.add(new JsonPrimitive(item));
        return a;
    }

    private static Answer json(int code, JsonElement body) {
        return new Answer(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
