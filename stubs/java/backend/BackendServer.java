// Stand-in for the app's backend, which can't be had: one HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) serving the user API (base + "/user"), the agent API (base + "/agent"),
// OSS object storage (base + "/oss", path-style PUT/GET as the Aliyun OSS SDK sends them), the
// video upload (base + "/vod/upload"), stored files (base + "/files/..."), the web pages the app
// opens, and a small back office under base + "/admin/..." (SMS codes, approvals, payments).
// Everything is kept in memory; seed data comes from backend/seed.json on the class path.
// Start: BackendServer.start(port) in-process, or main(args) from the command line.
// Back office (GET or POST, answers {"code","mesg","data"}): /admin/sms?mobile= (last code sent),
// /admin/approve?userId=|mobile=, /admin/reject?userId=&reason=a,b (an application waiting for
// review), /admin/markPaid?userId=&days= (membership; unpaid otherwise), /admin/approveVideo?videoId=,
// /admin/version?newVersion=&constraint=&updateLog=, /admin/users, /admin/reports.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves all requests from one loopback HTTP server through a single handler, serve, which picks a
 * branch by Host header and path prefix: object PUT and GET on two fixed OSS-style buckets, JSON
 * user and agent calls handed to Api, back-office actions that edit Store directly, a multipart
 * video upload accepted only with a signature Store issued earlier, stored files, and small HTML
 * pages built from seed data. Store keeps all state in memory, and most reads and writes of it
 * happen inside synchronized (store) blocks. Replies go out through write, which sends no body for
 * HEAD or for empty data. Any Throwable in a handler becomes a JSON EXCEPTION reply with status
 * 200, and the exchange is always closed afterwards.
 */
public final class BackendServer {
    static final String PUBLIC_BUCKET = "welvaza-public";
    static final String PRIVATE_BUCKET = "welvaza-private";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String base;
    private final Store store;
    private final Api api;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(base);
        api = new Api(store);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
    }

    /** Starts the server on port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(port);
        b.server.start();
        return b;
    }

    public String getBaseUrl() {
        return base;
    }

    /** What HttpUrls.HOST is set to. */
    public String getUserHost() {
        return base + "/user";
    }

    /** What HttpUrls.HOST1 is set to. */
    public String getAgentHost() {
        return base + "/agent";
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running");
        System.out.println("  HttpUrls.HOST  = " + b.getUserHost());
        System.out.println("  HttpUrls.HOST1 = " + b.getAgentHost());
        System.out.println("  OSS endpoint   = " + b.getBaseUrl() + "/oss");
        System.out.println("  video upload   = " + b.getBaseUrl() + "/vod/upload");
        System.out.println("  back office    = " + b.getBaseUrl() + "/admin/ (sms, approve, reject, markPaid, approveVideo, version, users, reports)");
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- routing ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            String vhost = host == null ? "" : host.replaceFirst(":\\d+$", "");
            if (vhost.endsWith(".127.0.0.1") || vhost.endsWith(".localhost")) {
                oss(ex, method, vhost.substring(0, vhost.indexOf('.')), path.substring(1));
            } else if (path.startsWith("/user/wap/")) {
                page(ex, path.substring("/user/wap/".length()), query(ex));
            } else if (path.equals("/agent/vippayh5/detail")) {
                payPage(ex, query(ex));
            } else if (path.startsWith("/user/") || path.startsWith("/agent/")) {
                int cut = path.indexOf('/', 1);
                Map<String, String> params = query(ex);
                params.putAll(form(ex));
                Map<String, Object> reply = api.handle(path.substring(1, cut), path.substring(cut), params,
                        ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("certnum"));
                log(method + " " + path + " -> " + reply.get("code"));
                json(ex, "NOT_FOUND".equals(reply.get("code")) ? 404 : 200, reply);
            } else if (path.startsWith("/admin/")) {
                Map<String, String> params = query(ex);
                params.putAll(form(ex));
                json(ex, 200, admin(path.substring("/admin/".length()), params));
            } else if (path.equals("/vod/upload")) {
                vodUpload(ex);
            } else if (path.startsWith("/files/") && (method.equals("GET") || method.equals("HEAD"))) {
                send(ex, store.files.get(path.substring(1)), type(path));
            } else if (path.startsWith("/oss/") && path.indexOf('/', 5) > 0) {
                int cut = path.indexOf('/', 5);
                oss(ex, method, path.substring(5, cut), path.substring(cut + 1));
            } else if (path.startsWith("/" + PUBLIC_BUCKET + "/") || path.startsWith("/" + PRIVATE_BUCKET + "/")) {
                int cut = path.indexOf('/', 1);
                oss(ex, method, path.substring(1, cut), path.substring(cut + 1));
            } else {
                send(ex, null, "text/plain");
            }
        } catch (Throwable t) {
            log("error on " + ex.getRequestURI() + ": " + t);
            try {
                json(ex, 200, Api.reply("EXCEPTION", String.valueOf(t), null));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    // ---- OSS object storage (path-style; virtual-host style by the Host header) ----

    private void oss(HttpExchange ex, String method, String bucket, String key) throws IOException {
        String name = "oss/" + bucket + "/" + key;
        if (!bucket.equals(PUBLIC_BUCKET) && !bucket.equals(PRIVATE_BUCKET)) {
            ossError(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
        } else if (method.equals("PUT")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // V1 "OSS <keyId>:<signature>" (the SDK's default) or V4 "... Credential=<keyId>/<date>/...".
            String keyId = auth == null ? "" : auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.indexOf(':'))
                    : auth.contains("Credential=") ? auth.substring(auth.indexOf("Credential=") + 11).split("/")[0] : "";
            // Only the key id is taken from the Authorization header and looked up, and the
            // signature is never checked. OSS also recomputes the signature over the request and
            // answers 403 SignatureDoesNotMatch when it differs. A request with no Authorization
            // header gets an empty key id here, so it fails only if the empty id is not in
            // ossKeys.
            synchronized (store) {
                if (!store.ossKeys.containsKey(keyId)) {
                    ossError(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
                    return;
                }
            }
            byte[] body = body(ex);
            store.files.put(name, body);
            log("OSS PUT /" + bucket + "/" + key + " (" + body.length + " bytes)");
            ex.getResponseHeaders().add("ETag", "\"" + md5Hex(body).toUpperCase() + "\"");
            ex.getResponseHeaders().add("x-oss-request-id", store.token().substring(0, 24).toUpperCase());
            ex.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            // Reads take no credentials in this stub, for either bucket. OSS refuses an unsigned
            // read from a bucket whose ACL is private.
            if (store.files.get(name) == null) {
                ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                send(ex, store.files.get(name), type(key));
            }
        } else {
            // Every method other than PUT, GET and HEAD gets 405 here, DELETE included, whereas
            // OSS supports DELETE on objects.
            ossError(ex, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + store.token().substring(0, 24).toUpperCase() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        ex.getResponseHeaders().add("x-oss-request-id", store.token().substring(0, 24).toUpperCase());
        write(ex, status, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
    }

    private static String md5Hex(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- video upload: multipart signature, video, cover ----

    private void vodUpload(HttpExchange ex) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fields = multipart(ex, files);
        String userId;
        synchronized (store) {
            userId = store.vodSignatures.get(fields.getOrDefault("signature", ""));
        }
        if (!ex.getRequestMethod().equals("POST") || userId == null) {
            reply.put("code", 1001);
            reply.put("message", "signature invalid or expired");
        } else if (files.get("video") == null || files.get("video").length == 0) {
            reply.put("code", 1002);
            reply.put("message", "no video file");
        } else {
            String videoId;
            Map<String, String> up = new HashMap<>();
            synchronized (store) {
                videoId = store.newId("vod");
                store.files.put("files/vod/" + videoId + ".mp4", files.get("video"));
                byte[] cover = files.get("cover");
                store.files.put("files/vod/" + videoId + ".png", cover != null && cover.length > 0 ? cover : Media.png(96, 128, "9e9e9e"));
                up.put("userId", userId);
                up.put("videoUrl", base + "/files/vod/" + videoId + ".mp4");
                up.put("coverUrl", base + "/files/vod/" + videoId + ".png");
                store.uploads.put(videoId, up);
            }
            log("video upload " + videoId + " by " + userId + " (" + files.get("video").length + " bytes)");
            reply.put("code", 0);
            reply.put("message", "");
            reply.put("videoId", videoId);
            reply.put("videoURL", up.get("videoUrl"));
            reply.put("coverURL", up.get("coverUrl"));
        }
        json(ex, 200, reply);
    }

    /** Reads a multipart/form-data body: text fields returned, file parts put into files. */
    private static Map<String, String> multipart(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        int at = ct == null ? -1 : ct.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + ct.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps bytes 1:1 to chars, so the text can be cut and turned back into bytes.
        String body = new String(body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            if (attr(head, "filename") != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---- web pages ----

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String title;
        StringBuilder body = new StringBuilder();
        if (path.startsWith("about/") && store.seed.pages.containsKey(path.substring(6))) {
            Store.Page p = store.seed.pages.get(path.substring(6));
            title = p.title;
            for (String line : p.body) {
                body.append("<p>").append(esc(line)).append("</p>\n");
            }
        } else if (path.equals("videodetail/agentVideoDetail") || path.equals("videodetail/houseVideoDetail")) {
            Store.Video v;
            Map<String, Object> b;
            synchronized (store) {
                v = store.videos.get(q.getOrDefault("id", ""));
                b = v == null || v.deleted || !v.approved ? null : store.listBean(v, null);
            }
            if (b == null) {
                html(ex, 404, "视频不存在", "<p>该视频不存在或已删除</p>");
                return;
            }
            title = v.houseName != null ? v.houseName : "经纪人视频";
            body.append("<video src=\"").append(b.get("videoUrl")).append("\" poster=\"").append(b.get("coverUrl"))
                    .append("\" controls style=\"width:100%\"></video>\n<p>").append(esc(v.content)).append("</p>\n");
            if (v.houseName != null) {
                body.append("<p>").append(esc(v.address)).append(" · ").append(v.room).append("室").append(v.roomHalls)
                        .append("厅 · ").append(v.area).append("㎡ · ").append(v.price)
                        .append("sale".equals(v.type) ? "万" : "元/月").append("</p>\n");
            }
        } else {
            send(ex, null, "text/html");
            return;
        }
        html(ex, 200, title, body.toString());
    }

    /**
     * The membership pay page. Payment is a billing service, not rebuilt: the page answers unpaid,
     * and calls the app's uhome.paySuccess only for a user the back office has marked paid.
     */
    private void payPage(HttpExchange ex, Map<String, String> q) throws IOException {
        Store.User u = null;
        synchronized (store) {
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null && !token.isEmpty()) {
                u = store.byToken(token, ex.getRequestHeaders().getFirst("certnum"));
            }
            for (Store.User x : store.users.values()) {
                if (u == null && x.payRef.equals(q.get("ref"))) {
                    u = x;
                }
            }
        }
        if (u == null) {
            html(ex, 200, "会员", "<p>请先登录后再开通会员。</p>");
            return;
        }
        Map<String, Object> m = store.seed.membership;
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(esc(u.nickname)).append("，会员可每期抢 ").append(((Number) m.get("vipAcceptSize")).intValue())
                .append(" 套房源（普通 ").append(((Number) m.get("acceptSize")).intValue()).append(" 套）。</p>\n")
                .append("<p>价格：").append(esc(String.valueOf(m.get("price")))).append("</p>\n");
        if (store.isVip(u)) {
            b.append("<p id=\"state\">已开通，有效期至 ").append(Store.day(u.vipUntil)).append("</p>\n")
                    .append("<script>if (window.uhome) { uhome.paySuccess(\"SUCCESS\"); }</script>\n");
        } else {
            b.append("<p id=\"state\">未支付</p>\n<p>在线支付暂不可用，请联系客服开通。</p>\n")
                    .append("<p><a href=\"").append(base).append("/agent/vippayh5/detail?ref=").append(u.payRef)
                    .append("\">刷新支付状态</a></p>\n");
        }
        html(ex, 200, "会员", b.toString());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body><h3>" + esc(title) + "</h3>\n" + body + "</body></html>\n";
        write(ex, status, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- back office ----

    private Map<String, Object> admin(String action, Map<String, String> p) {
        synchronized (store) {
            try {
                Object data = null;
                switch (action) {
                    case "sms": {
                        String[] sent = store.smsCodes.get(Api.req(p, "mobile"));
                        if (sent == null) {
                            throw new Api.Fail("NO_CODE", "no code sent to this number");
                        }
                        data = sent[0];
                        break;
                    }
                    case "approve":
                    case "reject": {
                        Store.User u = adminUser(p);
                        if (u.apply == null || !u.approveStatus.equals("0")) {
                            throw new Api.Fail("NOT_PENDING", "this user has no application waiting for review");
                        }
                        if (action.equals("approve")) {
                            u.approveStatus = "1";
                            u.reason = "";
                            u.cityId = u.apply.get("cityId");
                            u.regionName = u.apply.getOrDefault("regionName", "");
                            u.shopName = u.apply.getOrDefault("shopName", "");
                            u.address = u.apply.getOrDefault("address", "");
                            u.lat = u.apply.getOrDefault("lat", "");
                            u.lng = u.apply.getOrDefault("lng", "");
                        } else {
                            u.approveStatus = "-1";
                            u.reason = Api.req(p, "reason");
                        }
                        data = Api.map("userId", u.userId, "status", u.approveStatus, "reason", u.reason);
                        // The back office tells the agent through the IM service, as a notice on the application.
                        com.tencent.imsdk.TIMCustomElem notice = new com.tencent.imsdk.TIMCustomElem();
                        notice.setData(GSON.toJson(Api.map("type", "notice", "title", "认证审核", "content",
                                action.equals("approve") ? "您的认证已通过" : "您的认证未通过:" + u.reason,
                                "noticeType", "link", "action", "apply")).getBytes(StandardCharsets.UTF_8));
                        com.tencent.imsdk.IMServer.get().send("admin", u.userId, notice);
                        break;
                    }
                    case "markPaid": {
                        Store.User u = adminUser(p);
                        int days = p.containsKey("days") ? Integer.parseInt(p.get("days"))
                                : ((Number) store.seed.membership.get("days")).intValue();
                        u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + days * Store.DAY;
                        data = Api.map("userId", u.userId, "expireTime", Store.day(u.vipUntil));
                        break;
                    }
                    case "approveVideo": {
                        Store.Video v = store.videos.get(Api.req(p, "videoId"));
                        if (v == null || v.deleted) {
                            throw new Api.Fail("VIDEO_NOT_FOUND", "no such video");
                        }
                        v.approved = true;
                        data = Api.map("videoId", v.videoId, "approved", true);
                        break;
                    }
                    case "version":
                        store.version.put("newVersion", Api.req(p, "newVersion"));
                        store.version.put("constraint", "true".equals(p.get("constraint")));
                        store.version.put("updateLog", Api.opt(p, "updateLog"));
                        store.publishApk();
                        data = store.version;
                        break;
                    case "users": {
                        List<Object> list = new ArrayList<>();
                        for (Store.User u : store.users.values()) {
                            list.add(Api.map("userId", u.userId, "mobile", u.mobile, "nickname", u.nickname,
                                    "approveStatus", u.approveStatus, "vip", store.isVip(u), "unionid", u.unionid));
                        }
                        List<Object> pending = new ArrayList<>();
                        for (Store.Video v : store.videos.values()) {
                            if (!v.approved && !v.deleted) {
                                pending.add(v.videoId);
                            }
                        }
                        data = Api.map("users", list, "pendingVideos", pending);
                        break;
                    }
                    case "reports":
                        data = Api.map("reports", store.reports, "feedback", store.feedback);
                        break;
                    default:
                        throw new Api.Fail("NOT_FOUND", "unknown admin action: " + action);
                }
                log("admin " + action + " " + p);
                return Api.reply("OK", "", data);
            } catch (Api.Fail f) {
                return Api.reply(f.code, f.getMessage(), null);
            }
        }
    }

    private Store.User adminUser(Map<String, String> p) {
        Store.User u = p.containsKey("mobile") ? store.byMobile(p.get("mobile")) : store.users.get(Api.req(p, "userId"));
        if (u == null) {
            throw new Api.Fail("USER_NOT_FOUND", "no such user");
        }
        return u;
    }

    // ---- HTTP helpers ----

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.startsWith("application/x-www-form-urlencoded")) {
            return new HashMap<>();
        }
        return decode(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4"
                : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int status, Object reply) throws IOException {
        write(ex, status, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            write(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            write(ex, 200, data, type);
        }
    }

    private static void write(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
