// Stand-in for the app backend's database: everything the stand-in server knows, kept in memory and
// filled at start from the seed file backend/seed.json on the class path.
package backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Store {
    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;

    static final class Region {
        String regionId, regionName;
    }

    static final class City {
        String cityId, cityName, addressType;
        double lat, lng;
        List<Region> regions = new ArrayList<>();
    }

    static final class Music {
        String name, author;
        int seconds;
    }

    static final class Page {
        String title;
        List<String> body = new ArrayList<>();
    }

    static final class User {
        String userId, mobile, unionid, colour;
        String nickname = "", gender = "", age = "", headerImg = "", motto = "", wechatAccount = "";
        String client = "agent", approveStatus = "-2", reason = "";
        String cityId = "", regionName = "", shopName = "", address = "", lat = "", lng = "";
        String token, certnum, userSig, payRef;
        int experience;
        long vipUntil;
        String lastSignIn = "";
        Map<String, String> apply;
        Set<String> likedUsers = new LinkedHashSet<>();
        List<String> favorites = new ArrayList<>();
        List<Coin> coins = new ArrayList<>();
    }

    static final class Coin {
        long time;
        String remark;
        int ucoin;
    }

    static final class Video {
        String videoId, userId, videoType, client, type = "", cityId = "", regionName = "", houseName, address = "";
        String houseNumber = "", positionName = "", price = "", area = "", room = "", roomHalls = "", roomBath = "";
        String tags = "", content = "", videoUrl, coverUrl;
        double lat, lng, hoursAgo;
        int likes, hot;
        long time;
        boolean approved = true, deleted;
    }

    static final class Conn {
        String agentId, videoId;
        double hoursAgo;
        long time;
    }

    static final class Visit {
        String videoId, userId;
        double hoursAgo;
        int duration;
        long time;
    }

    /** The seed file's shape. */
    static final class Seed {
        List<City> cities;
        List<Map<String, String>> distances;
        List<Music> music;
        List<String> saleTags, leaseTags;
        Map<String, List<Map<String, String>>> addressConfig;
        Map<String, Object> version;
        Map<String, Object> membership;
        Map<String, Page> pages;
        List<User> users;
        List<Video> videos;
        List<Conn> connections;
        List<Visit> visitors;
        List<Map<String, String>> favorites, likes;
        List<Map<String, Object>> ucoin;
    }

    final String base;
    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final List<Conn> conns = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    /** Files served under /files/ and OSS objects, by path without the leading slash. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();          // mobile -> {code, millis}
    final Map<String, String> ossKeys = new HashMap<>();             // accessKeyId -> userId
    final Map<String, String> vodSignatures = new HashMap<>();       // signature -> userId
    final Map<String, Map<String, String>> uploads = new HashMap<>(); // videoId -> upload
    final Map<String, String> verifyTokens = new HashMap<>();        // verifyToken -> userId
    final Map<String, Map<String, String>> exchanges = new HashMap<>();
    final Map<String, Map<String, String>> invites = new HashMap<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, Object> version;
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 30001;
    private int nextId = 1;

    Store(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json not readable", e);
        }
        version = new LinkedHashMap<>(seed.version);
        long now = System.currentTimeMillis();
        for (int i = 0; i < seed.music.size(); i++) {
            files.put("files/music/" + (i + 1) + ".mp3", Media.mp3(seed.music.get(i).seconds));
        }
        files.put("files/img/signin.png", Media.png(240, 320, "ffcc80"));
        for (User u : seed.users) {
            u.headerImg = image("head/" + u.userId, u.colour);
            if (u.approveStatus.equals("1")) {
                u.apply = new HashMap<>();
                u.apply.put("cityId", u.cityId);
                u.apply.put("regionName", u.regionName);
                u.apply.put("shopName", u.shopName);
                u.apply.put("address", u.address);
                u.apply.put("lat", u.lat);
                u.apply.put("lng", u.lng);
                for (String k : new String[]{"idcardImg", "businessCardImg", "businessLicenseImg"}) {
                    u.apply.put(k, image("apply/" + u.userId + "/" + k, "b0bec5"));
                }
            }
            u.payRef = token();
            users.put(u.userId, u);
        }
        int n = 0;
        for (Video v : seed.videos) {
            v.time = now - (long) (v.hoursAgo * HOUR);
            v.client = users.get(v.userId).client;
            v.videoUrl = "/files/video/" + v.videoId + ".mp4";
            // Every seeded video gets a generated clip of 6 to 10 seconds chosen by its place in
            // the seed (n % 5, so the sixth video is 6 seconds again) and a cover coloured from
            // COVERS in turn, whatever the seed says about the house.
            files.put("files/video/" + v.videoId + ".mp4", Media.mp4(6 + n % 5));
            v.coverUrl = image("cover/" + v.videoId, COVERS[n++ % COVERS.length]);
            videos.put(v.videoId, v);
        }
        for (Conn c : seed.connections) {
            c.time = now - (long) (c.hoursAgo * HOUR);
            conns.add(c);
        }
        for (Visit v : seed.visitors) {
            v.time = now - (long) (v.hoursAgo * HOUR);
            visits.add(v);
        }
        for (Map<String, String> f : seed.favorites) {
            users.get(f.get("userId")).favorites.add(f.get("videoId"));
        }
        for (Map<String, String> l : seed.likes) {
            users.get(l.get("userId")).likedUsers.add(l.get("likedUserId"));
        }
        for (Map<String, Object> c : seed.ucoin) {
            Coin coin = new Coin();
            coin.remark = (String) c.get("remark");
            coin.ucoin = ((Number) c.get("ucoin")).intValue();
            coin.time = now - (long) (((Number) c.get("hoursAgo")).doubleValue() * HOUR);
            users.get(c.get("userId")).coins.add(coin);
        }
        publishApk();
    }

    private static final String[] COVERS = {"90caf9", "a5d6a7", "ffe082", "ef9a9a", "ce93d8", "80cbc4"};

    /** Puts a generated PNG under /files/img/ and answers its path. */
    private String image(String name, String colour) {
        files.put("files/img/" + name + ".png", Media.png(96, 128, colour == null ? "cccccc" : colour));
        return "/files/img/" + name + ".png";
    }

    void publishApk() {
        String v = String.valueOf(version.get("newVersion"));
        files.computeIfAbsent("files/app/agent-" + v + ".apk", k -> Media.apk(v));
        version.put("apkFileUrl", base + "/files/app/agent-" + v + ".apk");
    }

    // ---- lookups and helpers ----

    /** A stored path ("/files/...") becomes a full address; full addresses stay. */
    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base + path;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String smsCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    String newId(String prefix) {
        return prefix + System.currentTimeMillis() % 100000 + "" + (nextId++);
    }

    User newUser(String mobile, String client) {
        User u = new User();
        u.userId = String.valueOf(nextUser++);
        u.mobile = mobile;
        u.client = client == null || client.isEmpty() ? "agent" : client;
        u.payRef = token();
        users.put(u.userId, u);
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    User byUnionid(String unionid) {
        for (User u : users.values()) {
            if (unionid.equals(u.unionid)) {
                return u;
            }
        }
        return null;
    }

    User byToken(String token, String certnum) {
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return certnum != null && certnum.equals(u.certnum) ? u : null;
            }
        }
        return null;
    }

    City city(String cityId) {
        for (City c : seed.cities) {
            if (c.cityId.equals(cityId)) {
                return c;
            }
        }
        return null;
    }

    City cityOfRegion(String regionId) {
        for (City c : seed.cities) {
            for (Region r : c.regions) {
                if (r.regionId.equals(regionId)) {
                    return c;
                }
            }
        }
        return null;
    }

    String regionName(String regionId) {
        City c = cityOfRegion(regionId);
        for (Region r : c == null ? new ArrayList<Region>() : c.regions) {
            if (r.regionId.equals(regionId)) {
                return r.regionName;
            }
        }
        return null;
    }

    City nearestCity(double lat, double lng) {
        City best = seed.cities.get(0);
        for (City c : seed.cities) {
            if (km(lat, lng, c.lat, c.lng) < km(lat, lng, best.lat, best.lng)) {
                best = c;
            }
        }
        return best;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    boolean isVip(User u) {
        return u.vipUntil > System.currentTimeMillis();
    }

    int acceptSize(User u) {
        return ((Number) seed.membership.get(isVip(u) ? "vipAcceptSize" : "acceptSize")).intValue();
    }

    List<Conn> connsOf(String agentId) {
        List<Conn> out = new ArrayList<>();
        for (Conn c : conns) {
            Video v = videos.get(c.videoId);
            if (c.agentId.equals(agentId) && v != null && !v.deleted) {
                out.add(c);
            }
        }
        return out;
    }

    Conn conn(String agentId, String videoId) {
        for (Conn c : conns) {
            if (c.agentId.equals(agentId) && c.videoId.equals(videoId)) {
                return c;
            }
        }
        return null;
    }

    long lastConnect(String videoId) {
        long t = 0;
        for (Conn c : conns) {
            if (c.videoId.equals(videoId)) {
                t = Math.max(t, c.time);
            }
        }
        return t;
    }

    int likesOf(String userId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.likedUsers.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    int balance(User u) {
        int b = 0;
        for (Coin c : u.coins) {
            b += c.ucoin;
        }
        return b;
    }

    void addCoin(User u, String remark, int amount) {
        Coin c = new Coin();
        c.time = System.currentTimeMillis();
        c.remark = remark;
        c.ucoin = amount;
        u.coins.add(c);
    }

    /** A video as the app's VideoBean.DataBean.ListBean reads it. */
    Map<String, Object> listBean(Video v, Conn conn) {
        User owner = users.get(v.userId);
        boolean agentOwned = "agent".equals(v.client);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("videoId", v.videoId);
        m.put("userId", v.userId);
        // A connected house has the connecting agent as its agent (置业管家).
        m.put("agentId", agentOwned ? v.userId : conn != null ? conn.agentId : "0");
        m.put("videoType", v.videoType);
        m.put("client", v.client);
        m.put("nickname", owner.nickname);
        m.put("userHeaderImg", url(owner.headerImg));
        m.put("agentHeaderImg", agentOwned ? url(owner.headerImg) : conn != null ? url(users.get(conn.agentId).headerImg) : "");
        m.put("lat", String.valueOf(v.lat));
        m.put("lng", String.valueOf(v.lng));
        m.put("videoUrl", url(v.videoUrl));
        m.put("videoTranscodeUrl", url(v.videoUrl));
        m.put("coverUrl", url(v.coverUrl));
        m.put("gifUrl", url(v.coverUrl));
        m.put("content", v.content);
        m.put("likes", String.valueOf(v.likes));
        m.put("hot", String.valueOf(v.hot + visitorsOf(v.videoId).size()));
        m.put("positionName", v.positionName.isEmpty() ? v.address : v.positionName);
        m.put("updateTime", time(v.time));
        if ("housevideo".equals(v.videoType)) {
            m.put("houseName", v.houseName);
            m.put("houseNumber", v.houseNumber);
            m.put("type", v.type);
            m.put("price", v.price);
            m.put("area", v.area);
            m.put("room", v.room);
            m.put("roomHalls", v.roomHalls);
            m.put("roomBath", v.roomBath);
            m.put("tags", v.tags);
        }
        if (conn != null) {
            m.put("mobile", owner.mobile);
            m.put("connectDays", String.valueOf((System.currentTimeMillis() - conn.time) / DAY + 1));
        }
        return m;
    }

    List<Visit> visitorsOf(String videoId) {
        List<Visit> out = new ArrayList<>();
        for (Visit v : visits) {
            if (v.videoId.equals(videoId)) {
                out.add(v);
            }
        }
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
