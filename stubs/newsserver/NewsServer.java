// Stand-in for the news app's backend server (not the real one): a small in-memory HTTP server on localhost.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 新闻应用后端的替身：本机上的内存 HTTP 服务器，数据来自 newsserver/seed.json，状态只保存在内存中。
 * 所有应答都是 {"status":{"code":..,"message":..},"data":..}；需要用户的请求带请求头 "UserId"。
 */
public class NewsServer {
    static class Channel { int id; String title; int isTop; }
    static class User { int id; String nickName; String headImage; }
    static class Ad { int id; String title; }
    static class Comment { long id; String userName; String content; String indate; }
    static class News {
        int id; int tid; int channel; String title; String source; String indate; String content; int author;
        List<String> imgs = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
    }
    static class Binding { String platform; String openid; transient int userId; }
    static class Seed { List<Channel> channels; List<String> hotKeys; List<Ad> ads; List<User> users; List<News> news; }
    static class Reply {
        final int code; final String message; final Object data;
        Reply(int code, String message, Object data) { this.code = code; this.message = message; this.data = data; }
    }

    private static final int PAGE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern FILE_PART = Pattern.compile("content-disposition:[^\\r\\n]*[;\\s]name=\"file\"", Pattern.CASE_INSENSITIVE);
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, News> news = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final Map<Integer, LinkedList<Integer>> collections = new HashMap<>();
    private final Map<Integer, LinkedList<Integer>> histories = new HashMap<>();
    private final Map<Integer, LinkedList<Integer>> follows = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId = 1, nextNewsId = 1, nextUpload = 1, adTurn;
    private long nextCommentId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private NewsServer() throws IOException {
        InputStream in = NewsServer.class.getClassLoader().getResourceAsStream("newsserver/seed.json");
        if (in == null) throw new FileNotFoundException("newsserver/seed.json");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class); // lenient: the leading // comment is allowed
        }
        for (User u : seed.users) { users.put(u.id, u); nextUserId = Math.max(nextUserId, u.id + 1); }
        for (News n : seed.news) {
            for (Comment c : n.comments) c.id = nextCommentId++;
            n.tid = n.id; // 新闻的排序序号与 id 一致
            news.put(n.id, n);
            nextNewsId = Math.max(nextNewsId, n.id + 1);
        }
    }

    public static NewsServer start(int port) throws IOException {
        final NewsServer s = new NewsServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", ex -> s.handle(ex));
        s.server.start();
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
    }

    /** 在频道里发布一条最新的新闻（下一个 tid），返回它的 id。 */
    public synchronized int publishNews(int channelId, String title) {
        News n = new News();
        n.id = nextNewsId++; n.tid = n.id; n.channel = channelId;
        n.title = title; n.content = title; n.source = "风电网"; n.indate = now();
        n.author = users.keySet().iterator().next();
        news.put(n.id, n);
        return n.id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("uploads/") && "GET".equals(ex.getRequestMethod())) {
                byte[] img;
                synchronized (this) { img = uploads.get(path.substring("uploads/".length())); }
                if (img != null) { send(ex, 200, "image/jpeg", img); return; }
                send(ex, 404, JSON, envelope(reply(404, "not found", null)));
                return;
            }
            if (path.startsWith("images/") && "GET".equals(ex.getRequestMethod())) {
                // 图片是 newsserver/images/ 下的纯色占位图，和 seed.json 一样从类路径读取
                InputStream in = NewsServer.class.getClassLoader().getResourceAsStream("newsserver/" + path);
                if (in == null) { send(ex, 404, JSON, envelope(reply(404, "not found", null))); return; }
                try (InputStream img = in) { send(ex, 200, "image/png", img.readAllBytes()); }
                return;
            }
            Reply r;
            synchronized (this) { r = route(path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), body); }
            send(ex, 200, JSON, envelope(r));
        } catch (RuntimeException e) {
            send(ex, 500, JSON, envelope(reply(500, String.valueOf(e), null)));
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> q, Headers headers, byte[] body) {
        User u = users.get((int) toLong(headers.getFirst("UserId"), 0));
        switch (path) {
            case "news/GetAllChannel": return ok(seed.channels);
            case "news/GetSearchKeys": {
                int n = Math.max(0, Math.min(num(q, "count", seed.hotKeys.size()), seed.hotKeys.size()));
                return ok(new ArrayList<>(seed.hotKeys.subList(0, n)));
            }
            case "news/GetNewsBySite": return newsBySite(q);
            case "news/GetNewsDetail": {
                News n = news.get(num(q, "id", 0));
                if (n == null) return reply(404, "新闻不存在", null);
                if (u != null) {
                    list(histories, u.id).remove((Integer) n.id);
                    list(histories, u.id).addFirst(n.id);
                }
                return ok(detail(n, u));
            }
            case "ad/GetNewsDetailAd": return ok(seed.ads.get(adTurn++ % seed.ads.size()));
            case "comment/GetArticleComment": {
                News n = news.get(num(q, "newsId", 0));
                long maxid = toLong(q.get("maxid"), 0);
                List<Comment> items = new ArrayList<>();
                if (n != null) for (Comment c : n.comments) if (c.id > maxid && items.size() < PAGE) items.add(c);
                return ok(pager(items, items.isEmpty() ? maxid : items.get(items.size() - 1).id, 0));
            }
            case "comment/AddComment": return addComment(u, json(body));
            case "collection/GetCollections":
                return u == null ? unauthorized(null) : ok(paged(list(collections, u.id), num(q, "page", 1)));
            case "collection/ExistCollection":
                return ok(u != null && list(collections, u.id).contains(num(q, "newsId", 0)));
            case "collection/AddCollection": {
                if (u == null) return unauthorized(false);
                int id = num(q, "newsId", 0);
                LinkedList<Integer> c = list(collections, u.id);
                if (!news.containsKey(id) || c.contains(id)) return ok(false);
                c.addFirst(id);
                return ok(true);
            }
            case "collection/DelCollection":
                return u == null ? unauthorized(false) : ok(list(collections, u.id).remove((Integer) num(q, "newsId", 0)));
            case "collection/BulkDels":
                return u == null ? unauthorized(null) : ok(removeIds(list(collections, u.id), str(json(body), "ids")));
            case "follows/AddFollows":
            case "follows/DelFollows": {
                if (u == null) return unauthorized(false);
                int author = num(q, "userId", 0);
                if (!users.containsKey(author)) return reply(404, "用户不存在", false);
                LinkedList<Integer> f = list(follows, u.id);
                if (path.endsWith("DelFollows")) return f.remove((Integer) author) ? ok(true) : reply(400, "未关注", false);
                if (f.contains(author)) return reply(400, "已关注", false);
                f.add(author);
                return ok(true);
            }
            case "history/GetHistory":
                return u == null ? unauthorized(null) : ok(paged(list(histories, u.id), num(q, "page", 1)));
            case "history/BulkDels":
                return u == null ? unauthorized(null) : ok(removeIds(list(histories, u.id), str(json(body), "ids")));
            case "User/LoginByOpenid": return login(json(body));
            case "User/GetBindings": {
                if (u == null) return unauthorized(null);
                List<Binding> mine = new ArrayList<>();
                for (Binding b : bindings) if (b.userId == u.id) mine.add(b);
                return ok(mine);
            }
            case "User/SetBinding": {
                if (u == null) return unauthorized(false);
                JsonObject o = json(body);
                String platform = str(o, "platform"), openid = str(o, "openid");
                if (isBlank(platform) || isBlank(openid)) return reply(400, "参数错误", false);
                Binding b = findBinding(platform, openid);
                if (b != null) return b.userId == u.id ? ok(true) : reply(409, "该账号已绑定其他用户", false);
                bind(platform, openid, u.id);
                return ok(true);
            }
            case "api/User/Upload": {
                if (u == null) return unauthorized(null);
                byte[] file = filePart(headers.getFirst("Content-Type"), body);
                if (file == null) return reply(400, "未找到上传文件", null);
                String name = (nextUpload++) + ".jpg";
                uploads.put(name, file);
                u.headImage = getBaseUrl() + "uploads/" + name;
                return ok(u.headImage);
            }
            default: return reply(404, "not found", null);
        }
    }

    private Reply newsBySite(Map<String, String> q) {
        int channel = num(q, "channelid", 0), size = num(q, "pageSize", 15), isUp = num(q, "isUp", 2);
        long maxid = toLong(q.get("maxid"), 0), minid = toLong(q.get("minid"), 0);
        List<News> all = new ArrayList<>();
        for (News n : news.values()) if (n.channel == channel) all.add(n);
        all.sort((a, b) -> Integer.compare(b.tid, a.tid));
        long top = all.isEmpty() ? 0 : all.get(0).tid;
        List<Map<String, Object>> items = new ArrayList<>();
        for (News n : all) {
            if (items.size() >= size) break;
            if (isUp == 1 ? n.tid < minid : (maxid == 0 || n.tid > maxid)) items.add(item(n));
        }
        return ok(pager(items, top, maxid > top ? 1 : 0));
    }

    private Reply addComment(User u, JsonObject o) {
        String content = str(o, "content");
        Comment c = new Comment();
        c.userName = u == null ? "" : u.nickName;
        c.content = content;
        c.indate = now();
        if (u == null) return unauthorized(c);
        if (isBlank(content)) return reply(400, "评论内容不能为空", c);
        News n = news.get((int) toLong(str(o, "id"), 0));
        if (n == null) return reply(404, "新闻不存在", c);
        c.id = nextCommentId++;
        n.comments.add(c);
        return ok(c);
    }

    private Reply login(JsonObject o) {
        String platform = str(o, "platform"), openid = str(o, "openid"), nickName = str(o, "nickName");
        if (isBlank(platform) || isBlank(openid)) return reply(400, "参数错误", null);
        Binding b = findBinding(platform, openid);
        if (b != null) return ok(users.get(b.userId));
        User u = new User();
        u.id = nextUserId++; u.nickName = isBlank(nickName) ? "用户" + u.id : nickName; u.headImage = "";
        users.put(u.id, u);
        bind(platform, openid, u.id);
        return ok(u);
    }

    /** JSON 对象：键值交替给出，保持顺序 */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> detail(News n, User u) {
        List<String> imgs = new ArrayList<>();
        for (String img : n.imgs) imgs.add(img.startsWith("http") ? img : getBaseUrl() + img);
        boolean following = u != null && list(follows, u.id).contains(n.author);
        return map("id", n.id, "title", n.title, "source", n.source, "indate", n.indate, "content", n.content,
                "imgs", imgs, "comment", n.comments.size(), "follows", following, "userBean", users.get(n.author));
    }

    private static Map<String, Object> item(News n) {
        return map("id", n.id, "tid", n.tid, "newType", 0, "title", n.title, "source", n.source, "indate", n.indate);
    }

    private static Map<String, Object> pager(List<?> items, long maxid, int reset) {
        return map("items", items, "maxid", maxid, "reset", reset);
    }

    private Map<String, Object> paged(List<Integer> ids, int page) {
        int count = ids.size(), from = (Math.max(page, 1) - 1) * PAGE;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE, count); i++) list.add(item(news.get(ids.get(i))));
        return map("pageTotal", (count + PAGE - 1) / PAGE, "count", count, "list", list);
    }

    private static int removeIds(List<Integer> from, String ids) {
        int removed = 0;
        for (String s : (ids == null ? "" : ids).split(",")) {
            if (from.remove((Integer) (int) toLong(s, -1))) removed++;
        }
        return removed;
    }

    private static LinkedList<Integer> list(Map<Integer, LinkedList<Integer>> map, int userId) {
        LinkedList<Integer> l = map.get(userId);
        if (l == null) map.put(userId, l = new LinkedList<>());
        return l;
    }

    private Binding findBinding(String platform, String openid) {
        for (Binding b : bindings) if (b.platform.equals(platform) && b.openid.equals(openid)) return b;
        return null;
    }

    private void bind(String platform, String openid, int userId) {
        Binding b = new Binding();
        b.platform = platform; b.openid = openid; b.userId = userId;
        bindings.add(b);
    }

    /** 从 multipart/form-data 请求体中取出名为 "file" 的部分的内容；没有时返回 null。 */
    static byte[] filePart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : (contentType == null ? "" : contentType).split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replaceAll("^\"|\"$", "");
        }
        if (boundary == null || boundary.isEmpty()) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary; // one char per byte
        for (int pos = text.indexOf(delim); pos >= 0 && !text.startsWith("--", pos + delim.length()); ) {
            int headerEnd = text.indexOf("\r\n\r\n", pos), end = text.indexOf("\r\n" + delim, headerEnd + 4);
            if (headerEnd < 0 || end < 0) break;
            if (FILE_PART.matcher(text.substring(pos, headerEnd)).find()) return Arrays.copyOfRange(body, headerEnd + 4, end);
            pos = end + 2;
        }
        return null;
    }

    private static Reply reply(int code, String message, Object data) { return new Reply(code, message, data); }

    private static Reply ok(Object data) { return reply(200, "ok", data); }

    private static Reply unauthorized(Object data) { return reply(401, "请先登录", data); }

    private String now() { return dateFormat.format(new Date()); }

    private static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    private static int num(Map<String, String> q, String name, int def) { return (int) toLong(q.get(name), def); }

    /** 数字参数；缺少或不是数字时取默认值。 */
    private static long toLong(String v, long def) {
        try {
            return isBlank(v) ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private byte[] envelope(Reply r) {
        return gson.toJson(map("status", map("code", r.code, "message", r.message), "data", r.data)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
