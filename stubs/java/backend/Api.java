// Stand-in for the app backend's two API hosts (user API under /user, agent API under /agent): each
// path the app calls, answered from the request and the in-memory Store. Replies are
// {"code":"OK"|error code,"mesg":..,"data":..}.
package backend;

import com.tencent.imsdk.IMServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {
    static final int PAGE = 10;

    /** An error reply: its code and message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String mesg) {
            super(mesg);
            this.code = code;
        }
    }

    /** Paths answered without a signed-in user (a token sent must still be valid). */
    private static final Set<String> OPEN = new LinkedHashSet<>(Arrays.asList(
            "/version/getAndroidVersion", "/config/getRegions", "/housevideopending/search", "/housevideolist/search",
            "/config/getMusicList", "/user/userInfo", "/agentdetail/detail", "/agentdetail/agentVideoList",
            "/agentdetail/connectedHouseVideoList", "/user/myHouseVideo", "/user/myFavorite",
            "/videodetail/visitorList", "/housevideo/houseVideoFormData"));
    /** Sign-in paths: no token is looked at. */
    private static final Set<String> LOGIN = new LinkedHashSet<>(Arrays.asList("/sms/send", "/sms/verify", "/wechat/login"));

    private final Store s;

    Api(Store s) {
        this.s = s;
        for (Store.User u : s.users.values()) {
            imProfile(u);
        }
        // An agent and the owner of a house it has connected are friends in the IM service.
        for (Store.Conn c : s.conns) {
            IMServer.get().addFriend(c.agentId, s.videos.get(c.videoId).userId);
        }
    }

    static Map<String, Object> reply(String code, String mesg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("mesg", mesg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    /** host is "user" or "agent"; path is the part after it. */
    Map<String, Object> handle(String host, String path, Map<String, String> p, String token, String certnum) {
        synchronized (s) {
            try {
                Store.User u = null;
                if (!LOGIN.contains(path) && token != null && !token.isEmpty()) {
                    u = s.byToken(token, certnum);
                    if (u == null) {
                        return reply("AUTHENTICATION_FAIL", "登录已失效，请重新登录", null);
                    }
                } else if (!LOGIN.contains(path) && !OPEN.contains(path) && known(path)) {
                    return reply("AUTHENTICATION_FAIL", "请先登录", null);
                }
                Object data = call(host, path, p, u);
                if (u != null) {
                    imProfile(u);
                }
                return reply("OK", "", data);
            } catch (Fail f) {
                return reply(f.code, f.getMessage(), null);
            }
        }
    }

    boolean known(String path) {
        return ROUTES.contains(path);
    }

    private static final Set<String> ROUTES = new LinkedHashSet<>(Arrays.asList(
            "/sms/send", "/sms/verify", "/wechat/login", "/config/oss", "/config/agentApplyOss",
            "/agentapply/applyFormData", "/config/getTencentSignature", "/user/edit", "/user/infoEdit", "/user/editMotto",
            "/user/editHeaderImage", "/user/wechatAccountEdit", "/user/verifyOldMobile", "/user/modifyMobile",
            "/user/userInfo", "/user/getUserActionsCollection", "/moments/likeUser", "/moments/delLikeUser",
            "/agentapply/apply", "/agentapply/simpleApply", "/user/apply", "/agentapply/queryApproveStatus",
            "/requestconnect/queryConnectedUserIds", "/version/getAndroidVersion", "/config/getRegions", "/user/signIn",
            "/housevideopending/search", "/housevideolist/search", "/requestconnect/connect",
            "/requestconnect/connectedList", "/requestconnect/cancel", "/agentdetail/detail",
            "/agentdetail/agentVideoList", "/agentdetail/connectedHouseVideoList", "/user/myHouseVideo", "/user/myFavorite",
            "/moments/listUserMoments", "/videodetail/visitorList", "/report/reportVideo", "/report/reportProduct",
            "/user/getUcoinDetail", "/config/getMusicList", "/config/getAgentCity", "/housevideo/houseVideoFormData",
            "/video/addTempVideo", "/housevideo/addTempVideo", "/video/add", "/housevideo/add", "/video/delete",
            "/housevideo/deleteHouseVideo", "/wechatexchange/request", "/wechatexchange/accept", "/wechatexchange/refuse",
            "/chattool/inviteViewRequest", "/chattool/viewHouseRequest", "/acceptinvite/detail"));

    private Object call(String host, String path, Map<String, String> p, Store.User u) {
        switch (path) {
            case "/sms/send": return smsSend(p);
            case "/sms/verify": return smsVerify(p);
            case "/wechat/login": return wechatLogin(p);
            case "/config/oss":
                sign(u, p, "YOUR_SIGN_SALT", "YOUR_OSS_SIGN_SALT");
                return oss(u);
            case "/config/agentApplyOss":
                sign(u, p, "YOUR_OSS_SIGN_SALT");
                return oss(u);
            case "/agentapply/applyFormData":
                sign(u, p, "YOUR_SIGN_SALT", "YOUR_SIGN_SECRET");
                return applyForm(u);
            case "/config/getTencentSignature":
                sign(u, p, "agent".equals(host) ? "YOUR_APP_SECRET" : "YOUR_SIGN_SALT");
                return vodSignature(u);
            case "/user/edit":
                u.nickname = req(p, "nickname");
                u.gender = opt(p, "gender");
                setHead(u, opt(p, "headerImg"), false);
                return loginData(u, "0");
            case "/user/infoEdit":
                u.nickname = req(p, "nickname");
                u.gender = opt(p, "gender");
                u.motto = opt(p, "motto");
                setHead(u, opt(p, "headerImg"), false);
                return null;
            case "/user/editMotto":
                u.motto = opt(p, "motto");
                return null;
            case "/user/editHeaderImage":
                setHead(u, req(p, "headerImg"), true);
                return null;
            case "/user/wechatAccountEdit":
                u.wechatAccount = req(p, "wechatAccount").trim();
                return null;
            case "/user/verifyOldMobile": return verifyOldMobile(p, u);
            case "/user/modifyMobile": return modifyMobile(p, u);
            case "/user/userInfo": return userInfo(user(req(p, "userId")));
            case "/user/getUserActionsCollection": return map("userLikesIds", new ArrayList<>(u.likedUsers));
            case "/moments/likeUser":
                if (!u.likedUsers.add(user(req(p, "userId")).userId)) {
                    throw new Fail("ALREADY_LIKED", "已经赞过了");
                }
                return null;
            case "/moments/delLikeUser":
                if (!u.likedUsers.remove(user(req(p, "userId")).userId)) {
                    throw new Fail("NOT_LIKED", "还没有赞过");
                }
                return null;
            case "/agentapply/apply":
            case "/agentapply/simpleApply":
            case "/user/apply": return apply(p, u);
            case "/agentapply/queryApproveStatus": return map("status", u.approveStatus);
            case "/requestconnect/queryConnectedUserIds": return connectedUserIds(u);
            case "/version/getAndroidVersion": return new LinkedHashMap<>(s.version);
            case "/config/getRegions": return regions(p, u);
            case "/user/signIn": return signIn(u);
            case "/housevideopending/search": return pending(p, u);
            case "/housevideolist/search": return recent(p);
            case "/requestconnect/connect": return connect(p, u);
            case "/requestconnect/connectedList": return connectedList(p, u);
            case "/requestconnect/cancel":
                Store.Conn c = s.conn(u.userId, req(p, "videoId"));
                if (c == null) {
                    throw new Fail("NOT_CONNECTED", "未关联该房源");
                }
                s.conns.remove(c);
                return null;
            case "/agentdetail/detail": return agentDetail(user(req(p, "agentId")));
            case "/agentdetail/agentVideoList": return map("list", videosOf(req(p, "agentId"), "agentvideo", u));
            case "/agentdetail/connectedHouseVideoList": return map("list", shop(user(req(p, "agentId"))));
            case "/user/myHouseVideo": return myHouses(req(p, "userId"), u);
            case "/user/myFavorite": return favorites(user(req(p, "userId")));
            case "/moments/listUserMoments": return moments(p, u);
            case "/videodetail/visitorList": return visitors(p);
            case "/report/reportVideo":
                video(req(p, "videoId"));
                s.reports.add(record("userId", u.userId, "type", opt(p, "type"), "videoId", p.get("videoId"),
                        "content", req(p, "content"), "time", Store.time(System.currentTimeMillis())));
                return null;
            case "/report/reportProduct":
                s.feedback.add(record("userId", u.userId, "client", opt(p, "client"), "content", req(p, "content"),
                        "time", Store.time(System.currentTimeMillis())));
                return null;
            case "/user/getUcoinDetail": return ucoin(u);
            case "/config/getMusicList": return music();
            case "/config/getAgentCity": return agentCity(u);
            case "/housevideo/houseVideoFormData": return houseForm();
            case "/video/addTempVideo":
            case "/housevideo/addTempVideo":
                upload(req(p, "videoId"), u);
                return null;
            case "/video/add": return addVideo(p, u);
            case "/housevideo/add": return addHouseVideo(p, u);
            case "/video/delete":
            case "/housevideo/deleteHouseVideo":
                Store.Video v = video(req(p, "videoId"));
                if (!v.userId.equals(u.userId)) {
                    throw new Fail("NO_PERMISSION", "只能删除自己的视频");
                }
                v.deleted = true;
                return null;
            case "/wechatexchange/request": return exchangeRequest(p, u);
            case "/wechatexchange/accept":
            case "/wechatexchange/refuse": return exchangeAnswer(p, u, path.endsWith("accept"));
            case "/chattool/inviteViewRequest":
            case "/chattool/viewHouseRequest": return invite(p, u, path.endsWith("inviteViewRequest"));
            case "/acceptinvite/detail": return inviteDetail(p, u);
            default:
                throw new Fail("NOT_FOUND", "接口不存在: " + path);
        }
    }

    // ---- sign-in ----

    private Object smsSend(Map<String, String> p) {
        String mobile = req(p, "mobile");
        if (!mobile.matches("^1\\d{10}$")) {
            throw new Fail("MOBILE_ERROR", "手机号格式不正确");
        }
        String code = s.smsCode();
        s.smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
        BackendServer.log("SMS to " + mobile + ": verification code " + code);
        return null;
    }

    private void checkCode(String mobile, String code) {
        String[] sent = s.smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > 10 * 60_000L) {
            throw new Fail("CODE_ERROR", "验证码错误或已过期");
        }
        s.smsCodes.remove(mobile);
    }

    private Object smsVerify(Map<String, String> p) {
        String mobile = req(p, "mobile");
        checkCode(mobile, req(p, "code"));
        Store.User u = s.byMobile(mobile);
        boolean fresh = u == null;
        if (fresh) {
            u = s.newUser(mobile, opt(p, "client"));
        }
        if (!opt(p, "unionid").isEmpty()) {
            Store.User other = s.byUnionid(p.get("unionid"));
            if (other != null && other != u) {
                throw new Fail("WECHAT_BOUND", "该微信已绑定其他手机号");
            }
            u.unionid = p.get("unionid");
        }
        issue(u);
        return loginData(u, fresh || u.nickname.isEmpty() ? "1" : "0");
    }

    private Object wechatLogin(Map<String, String> p) {
        String unionid = "wx" + Store.md5("wechat-union:" + req(p, "code")).substring(0, 24);
        Store.User u = s.byUnionid(unionid);
        Map<String, Object> m = map("bindStatus", u == null ? "0" : "1", "unionid", unionid);
        if (u != null) {
            issue(u);
            m.put("user", loginData(u, "0"));
        }
        return m;
    }

    /** A new session: the old token stops working (the app then says the account signed in elsewhere). */
    private void issue(Store.User u) {
        u.token = s.token();
        u.certnum = s.token().substring(0, 12);
        u.userSig = Store.md5("usersig:" + u.userId + ":" + u.token);
        IMServer.get().issueUserSig(u.userId, u.userSig);
    }

    /** The backend keeps the IM service's profile (name, avatar, phone) in step with the user. */
    private void imProfile(Store.User u) {
        IMServer.get().setProfile(u.userId, u.nickname, s.url(u.headerImg), u.mobile);
    }

    private Map<String, Object> loginData(Store.User u, String needInitUser) {
        imProfile(u);
        return map("needInitUser", needInitUser, "token", u.token, "certnum", u.certnum, "userId", u.userId,
                "userSig", u.userSig, "headerImg", s.url(u.headerImg), "nickname", u.nickname,
                "wechatAccount", u.wechatAccount, "mobile", u.mobile, "approveStatus", u.approveStatus);
    }

    private Object verifyOldMobile(Map<String, String> p, Store.User u) {
        String mobile = req(p, "mobile");
        if (!mobile.equals(u.mobile)) {
            throw new Fail("MOBILE_ERROR", "与当前绑定的手机号不一致");
        }
        checkCode(mobile, req(p, "code"));
        String t = s.token();
        s.verifyTokens.put(t, u.userId);
        return t;
    }

    private Object modifyMobile(Map<String, String> p, Store.User u) {
        if (!u.userId.equals(s.verifyTokens.get(req(p, "verifyToken")))) {
            throw new Fail("VERIFY_EXPIRED", "请先验证原手机号");
        }
        String mobile = req(p, "mobile");
        Store.User other = s.byMobile(mobile);
        if (other != null && other != u) {
            throw new Fail("MOBILE_USED", "该手机号已被其他账号使用");
        }
        checkCode(mobile, req(p, "code"));
        s.verifyTokens.remove(p.get("verifyToken"));
        u.mobile = mobile;
        return mobile;
    }

    // ---- signatures, OSS, uploads ----

    private void sign(Store.User u, Map<String, String> p, String... salts) {
        String sign = opt(p, "sign");
        for (String salt : salts) {
            if (sign.equals(Store.md5(u.token + salt))) {
                return;
            }
        }
        throw new Fail("SIGN_ERROR", "签名错误");
    }

    private String ossKey(Store.User u) {
        String id = "STS." + s.token().substring(0, 16);
        s.ossKeys.put(id, u.userId);
        return id;
    }

    private Object oss(Store.User u) {
        return map("endPoint", s.base + "/oss", "accessKeyId", ossKey(u), "accessKeySecret", s.token(),
                "bucketName", BackendServer.PUBLIC_BUCKET, "path", "head/" + u.userId + "/" + s.token().substring(0, 8) + ".png");
    }

    private Object applyForm(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> cities = new ArrayList<>();
        for (Store.City c : s.seed.cities) {
            cities.add(map("cityId", c.cityId, "cityName", c.cityName, "addressType", c.addressType));
        }
        m.put("cityList", cities);
        if (u.apply != null) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("reason", u.reason);
            for (String k : new String[]{"cityId", "regionName", "lat", "lng", "shopName", "address"}) {
                a.put(k, u.apply.getOrDefault(k, ""));
            }
            for (String k : new String[]{"businessCardImg", "idcardImg", "shopImg", "businessLicenseImg"}) {
                a.put(k, s.url(u.apply.getOrDefault(k, "")));
            }
            m.put("apply", a);
        }
        // Fixed keys per user: a resubmission names the same objects, replaced or not.
        String dir = "apply/" + u.userId + "/";
        m.put("ossConfig", map("endPoint", s.base + "/oss", "accessKeyId", ossKey(u), "accessKeySecret", s.token(),
                "privateBucketName", BackendServer.PRIVATE_BUCKET, "businessCardImg", dir + "businessCard.jpg",
                "idcardImg", dir + "idcard.jpg", "businessLicenseImg", dir + "businessLicense.jpg", "shopImg", dir + "shop.jpg"));
        return m;
    }

    /** An OSS object key or address as stored: a path on this server, or the address given. */
    private String stored(String v, String bucket) {
        if (v.isEmpty() || v.startsWith("/")) {
            return v;
        }
        if (v.startsWith("http")) {
            return v.startsWith(s.base) ? v.substring(s.base.length()) : v;
        }
        return "/oss/" + bucket + "/" + v;
    }

    /** Takes a new head image only if it names an object that was really stored. */
    private void setHead(Store.User u, String value, boolean strict) {
        String path = stored(value, BackendServer.PUBLIC_BUCKET);
        if (!path.isEmpty() && (!path.startsWith("/") || s.files.containsKey(path.substring(1)))) {
            u.headerImg = path;
        } else if (strict) {
            throw new Fail("IMAGE_NOT_FOUND", "头像未上传成功");
        }
    }

    private Object vodSignature(Store.User u) {
        String sig = s.token() + s.token();
        s.vodSignatures.put(sig, u.userId);
        return map("signature", sig);
    }

    private Map<String, String> upload(String videoId, Store.User u) {
        Map<String, String> up = s.uploads.get(videoId);
        if (up == null || !up.get("userId").equals(u.userId)) {
            throw new Fail("VIDEO_NOT_FOUND", "视频未上传");
        }
        return up;
    }

    // ---- agent application ----

    private Object apply(Map<String, String> p, Store.User u) {
        String cityId = req(p, "cityId");
        if (s.city(cityId) == null) {
            throw new Fail("CITY_ERROR", "不支持的城市");
        }
        Map<String, String> a = u.apply == null ? new HashMap<>() : u.apply;
        a.put("cityId", cityId);
        a.put("address", req(p, "address"));
        for (String k : new String[]{"regionName", "shopName", "lat", "lng"}) {
            if (!opt(p, k).isEmpty()) {
                a.put(k, p.get(k));
            }
        }
        for (String k : new String[]{"idcardImg", "businessCardImg", "businessLicenseImg", "shopImg"}) {
            if (!opt(p, k).isEmpty()) {
                a.put(k, stored(p.get(k), BackendServer.PRIVATE_BUCKET));
            }
        }
        u.apply = a;
        u.approveStatus = "0";
        u.reason = "";
        return null;
    }

    // ---- home, leads ----

    private Object regions(Map<String, String> p, Store.User u) {
        Store.City c = s.city(opt(p, "cityId"));
        if (c == null && u != null) {
            c = s.city(u.cityId);
        }
        if (c == null) {
            c = s.seed.cities.get(0);
        }
        String today = Store.day(System.currentTimeMillis());
        return map("cityId", c.cityId, "cityName", c.cityName, "signin", u != null && today.equals(u.lastSignIn) ? "1" : "0",
                "regions", c.regions, "distances", s.seed.distances);
    }

    private Store.User approved(Store.User u) {
        if (!"1".equals(u.approveStatus)) {
            throw new Fail("NOT_APPROVED", "通过认证再试");
        }
        return u;
    }

    private Object signIn(Store.User u) {
        approved(u);
        String today = Store.day(System.currentTimeMillis());
        int exp = 0;
        if (!today.equals(u.lastSignIn)) {
            u.lastSignIn = today;
            exp = ((Number) s.seed.membership.get("signInExperience")).intValue();
            u.experience += exp;
            s.addCoin(u, "每日签到", ((Number) s.seed.membership.get("signInUcoin")).intValue());
        }
        return map("imageUrl", s.base + "/files/img/signin.png", "experience", String.valueOf(exp));
    }

    private static double num(String v, double dflt) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private Object pending(Map<String, String> p, Store.User u) {
        String type = req(p, "type");
        String cityId = opt(p, "cityId"), regionId = opt(p, "regionId"), distance = opt(p, "distance");
        double lat = num(opt(p, "lat"), 0), lng = num(opt(p, "lng"), 0), km = num(distance, -1);
        String region = regionId.isEmpty() ? null : s.regionName(regionId);
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : s.videos.values()) {
            if (!v.approved || v.deleted || !"housevideo".equals(v.videoType) || !type.equals(v.type)) {
                continue;
            }
            if (u != null && (v.userId.equals(u.userId) || s.conn(u.userId, v.videoId) != null)) {
                continue;
            }
            if (!cityId.isEmpty() && !cityId.equals(v.cityId)
                    || !regionId.isEmpty() && !v.regionName.equals(region)
                    || km >= 0 && Store.km(lat, lng, v.lat, v.lng) > km) {
                continue;
            }
            found.add(v);
        }
        found.sort(Comparator.comparingLong((Store.Video v) -> v.time).reversed());
        Store.City c = s.city(cityId);
        if (c == null && !regionId.isEmpty()) {
            c = s.cityOfRegion(regionId);
        }
        if (c == null && (lat != 0 || lng != 0)) {
            c = s.nearestCity(lat, lng);
        }
        if (c == null && u != null) {
            c = s.city(u.cityId);
        }
        if (c == null) {
            c = s.seed.cities.get(0);
        }
        return map("size", String.valueOf(PAGE), "extm", map("cityId", c.cityId), "list", beans(page(found, p)));
    }

    private Object recent(Map<String, String> p) {
        String type = req(p, "type"), cityId = opt(p, "cityId");
        boolean byConnect = "connectTime".equals(opt(p, "orderBy"));
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : s.videos.values()) {
            if (v.approved && !v.deleted && "housevideo".equals(v.videoType) && type.equals(v.type)
                    && (cityId.isEmpty() || cityId.equals(v.cityId)) && (!byConnect || s.lastConnect(v.videoId) > 0)) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparingLong((Store.Video v) -> byConnect ? s.lastConnect(v.videoId) : v.time).reversed());
        return map("size", String.valueOf(PAGE), "list", beans(found.subList(0, Math.min(PAGE, found.size()))));
    }

    private int accepted(Store.User u) {
        return s.connsOf(u.userId).size();
    }

    private Object connect(Map<String, String> p, Store.User u) {
        approved(u);
        Store.Video v = video(req(p, "videoId"));
        if (!"housevideo".equals(v.videoType) || !v.approved) {
            throw new Fail("VIDEO_NOT_FOUND", "房源不存在");
        }
        if (v.userId.equals(u.userId)) {
            throw new Fail("OWN_VIDEO", "不能抢自己的房源");
        }
        if (s.conn(u.userId, v.videoId) != null) {
            throw new Fail("ALREADY_CONNECTED", "已经抢过该房源");
        }
        if (accepted(u) >= s.acceptSize(u)) {
            throw new Fail("CONNECT_LIMIT", "抢单数已达上限，开通会员可抢更多房源");
        }
        Store.Conn c = new Store.Conn();
        c.agentId = u.userId;
        c.videoId = v.videoId;
        c.time = System.currentTimeMillis();
        s.conns.add(c);
        IMServer.get().addFriend(u.userId, v.userId);
        Store.Visit visit = new Store.Visit();
        visit.videoId = v.videoId;
        visit.userId = u.userId;
        visit.time = c.time;
        s.visits.add(visit);
        return null;
    }

    private Object connectedList(Map<String, String> p, Store.User u) {
        String type = req(p, "type");
        List<Store.Conn> mine = s.connsOf(u.userId);
        List<Store.Conn> typed = new ArrayList<>();
        for (Store.Conn c : mine) {
            if (type.equals(s.videos.get(c.videoId).type)) {
                typed.add(c);
            }
        }
        typed.sort(Comparator.comparingLong((Store.Conn c) -> c.time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Conn c : page(typed, p)) {
            list.add(s.listBean(s.videos.get(c.videoId), c));
        }
        return map("size", String.valueOf(PAGE), "extm", map("acceptedVideos", String.valueOf(mine.size()),
                "acceptSize", String.valueOf(s.acceptSize(u))), "list", list);
    }

    private Object connectedUserIds(Store.User u) {
        Set<String> ids = new LinkedHashSet<>();
        for (Store.Conn c : s.connsOf(u.userId)) {
            ids.add(s.videos.get(c.videoId).userId);
        }
        ids.remove(u.userId);
        return new ArrayList<>(ids);
    }

    // ---- profiles and video lists ----

    private Object userInfo(Store.User t) {
        int likes = s.likesOf(t.userId);
        Map<String, Object> m = map("userId", t.userId, "nickname", t.nickname, "headerImg", s.url(t.headerImg),
                "motto", t.motto, "gender", t.gender, "age", t.age, "shopName", t.shopName,
                "attentions", String.valueOf(t.likedUsers.size()), "fans", String.valueOf(likes));
        m.put("likes", likes);
        return m;
    }

    private Object agentDetail(Store.User t) {
        boolean vip = s.isVip(t);
        return map("name", t.nickname, "headerImg", s.url(t.headerImg), "motto", t.motto, "gender", t.gender, "age", t.age,
                "address", t.address, "lat", t.lat, "lng", t.lng, "vip", vip ? "1" : "0",
                "expireTime", vip ? Store.day(t.vipUntil) : "", "experience", String.valueOf(t.experience),
                "acceptableVideos", String.valueOf(Math.max(0, s.acceptSize(t) - accepted(t))));
    }

    /** A user's videos of one kind; others see only the approved ones. */
    private List<Object> videosOf(String userId, String kind, Store.User viewer) {
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : s.videos.values()) {
            if (v.userId.equals(userId) && kind.equals(v.videoType) && !v.deleted
                    && (v.approved || viewer != null && viewer.userId.equals(userId))) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparingLong((Store.Video v) -> v.time).reversed());
        return beans(found);
    }

    /** The agent's store: the houses it has connected and its own approved house videos. */
    private List<Object> shop(Store.User agent) {
        List<Object> out = new ArrayList<>();
        for (Store.Conn c : s.connsOf(agent.userId)) {
            out.add(s.listBean(s.videos.get(c.videoId), c));
        }
        for (Store.Video v : s.videos.values()) {
            if (v.userId.equals(agent.userId) && "housevideo".equals(v.videoType) && v.approved && !v.deleted) {
                out.add(s.listBean(v, null));
            }
        }
        return out;
    }

    private Object myHouses(String userId, Store.User viewer) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Object o : videosOf(user(userId).userId, "housevideo", viewer)) {
            @SuppressWarnings("unchecked") Map<String, Object> b = (Map<String, Object>) o;
            String text = "sale".equals(b.get("type")) ? "出售" : "出租";
            Map<String, Object> g = groups.computeIfAbsent(text + "|" + b.get("houseName"),
                    k -> map("text", text, "houseName", b.get("houseName"), "videos", new ArrayList<>()));
            @SuppressWarnings("unchecked") List<Object> vs = (List<Object>) g.get("videos");
            vs.add(b);
        }
        return new ArrayList<>(groups.values());
    }

    private Object favorites(Store.User t) {
        List<Object> out = new ArrayList<>();
        for (String id : t.favorites) {
            Store.Video v = s.videos.get(id);
            if (v != null && v.approved && !v.deleted) {
                out.add(s.listBean(v, null));
            }
        }
        return out;
    }

    private Object moments(Map<String, String> p, Store.User u) {
        List<Store.Video> found = new ArrayList<>();
        for (Store.Video v : s.videos.values()) {
            // House videos only: each moment row shows a house (type, price, rooms)
            if (v.userId.equals(u.userId) && !v.deleted && "housevideo".equals(v.videoType)) {
                found.add(v);
            }
        }
        found.sort(Comparator.comparingLong((Store.Video v) -> v.time).reversed());
        Map<String, Object> m = map("list", beans(page(found, p)));
        m.put("size", PAGE);
        return m;
    }

    private Object visitors(Map<String, String> p) {
        Store.Video v = video(req(p, "videoId"));
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Store.Visit visit : page(s.visitorsOf(v.videoId), p)) {
            Store.User who = s.users.get(visit.userId);
            long min = (now - visit.time) / 60_000;
            String ago = min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 1440 ? min / 60 + "小时前" : min / 1440 + "天前";
            list.add(map("userId", who.userId, "nickname", who.nickname, "userHeaderImg", s.url(who.headerImg),
                    "addtimeString", ago, "duration", String.valueOf(visit.duration), "videoId", v.videoId));
        }
        return map("size", String.valueOf(PAGE), "list", list);
    }

    private Object ucoin(Store.User u) {
        List<Object> list = new ArrayList<>();
        for (Store.Coin c : u.coins) {
            list.add(0, map("addTime", Store.time(c.time), "remark", c.remark, "ucoin", (c.ucoin >= 0 ? "+" : "") + c.ucoin));
        }
        return map("extm", String.valueOf(s.balance(u)), "list", list);
    }

    // ---- publishing ----

    private Object music() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.seed.music.size(); i++) {
            Store.Music m = s.seed.music.get(i);
            out.add(map("name", m.name, "author", m.author, "duration", String.format("00:%02d", m.seconds),
                    "url", s.base + "/files/music/" + (i + 1) + ".mp3"));
        }
        return out;
    }

    private Object agentCity(Store.User u) {
        Store.City c = s.city(u.apply == null ? u.cityId : u.apply.get("cityId"));
        if (c == null) {
            throw new Fail("NOT_APPROVED", "请先完成经纪人认证");
        }
        return map("cityName", c.cityName, "cityId", c.cityId, "addressType", c.addressType,
                "lat", u.lat.isEmpty() ? String.valueOf(c.lat) : u.lat, "lng", u.lng.isEmpty() ? String.valueOf(c.lng) : u.lng);
    }

    private Object houseForm() {
        List<Object> cities = new ArrayList<>();
        for (Store.City c : s.seed.cities) {
            cities.add(map("cityId", c.cityId, "cityName", c.cityName));
        }
        return map("saleTags", s.seed.saleTags, "leaseTags", s.seed.leaseTags, "cityList", cities,
                "addressConfig", s.seed.addressConfig);
    }

    private Store.Video newVideo(Map<String, String> p, Store.User u, String kind) {
        Map<String, String> up = upload(req(p, "videoId"), u);
        if (s.videos.containsKey(p.get("videoId"))) {
            throw new Fail("VIDEO_PUBLISHED", "该视频已发布");
        }
        Store.Video v = new Store.Video();
        v.videoId = p.get("videoId");
        v.userId = u.userId;
        v.client = u.client;
        v.videoType = kind;
        v.videoUrl = stored(opt(p, "videoUrl").startsWith("http") ? p.get("videoUrl") : up.get("videoUrl"), "");
        v.coverUrl = stored(opt(p, "coverUrl").startsWith("http") ? p.get("coverUrl") : up.get("coverUrl"), "");
        v.content = opt(p, "content");
        v.lat = num(opt(p, "lat"), 0);
        v.lng = num(opt(p, "lng"), 0);
        v.time = System.currentTimeMillis();
        return v;
    }

    private Object addVideo(Map<String, String> p, Store.User u) {
        Store.Video v = newVideo(p, u, "agentvideo");
        v.positionName = opt(p, "positionName");
        s.videos.put(v.videoId, v);
        return null;
    }

    private Object addHouseVideo(Map<String, String> p, Store.User u) {
        approved(u);
        String type = req(p, "type");
        if (!type.equals("sale") && !type.equals("lease")) {
            throw new Fail("PARAM_ERROR", "房源类型错误");
        }
        if (s.city(req(p, "cityId")) == null) {
            throw new Fail("CITY_ERROR", "不支持的城市");
        }
        double price = num(req(p, "price"), -1), area = num(req(p, "area"), -1);
        if (price <= 0 || area <= 0 || type.equals("sale") && price != Math.rint(price)) {
            throw new Fail("PARAM_ERROR", type.equals("sale") ? "请填写整数万元售价和面积" : "请填写租金和面积");
        }
        Store.Video v = newVideo(p, u, "housevideo");
        v.type = type;
        v.cityId = p.get("cityId");
        v.houseName = req(p, "houseName");
        v.regionName = opt(p, "regionName");
        v.address = req(p, "address");
        v.houseNumber = req(p, "houseNumber");
        v.room = req(p, "room");
        v.roomHalls = opt(p, "roomHalls");
        v.roomBath = opt(p, "roomBath");
        v.area = p.get("area");
        v.price = type.equals("sale") ? String.valueOf((long) price) : p.get("price");
        v.tags = opt(p, "tags");
        v.approved = false;
        s.videos.put(v.videoId, v);
        BackendServer.log("house video " + v.videoId + " by " + u.userId + " waits for review");
        return null;
    }

    // ---- chat tools ----

    private Object exchangeRequest(Map<String, String> p, Store.User u) {
        Store.User to = user(req(p, "accepterId"));
        String type = "mobile".equals(opt(p, "type")) ? "mobile" : "wechat";
        if (to == u) {
            throw new Fail("PARAM_ERROR", "不能和自己交换");
        }
        if (type.equals("wechat") && u.wechatAccount.isEmpty()) {
            throw new Fail("NO_WECHAT", "请先绑定微信号");
        }
        String id = s.newId("ex");
        s.exchanges.put(id, record("requester", u.userId, "accepter", to.userId, "type", type, "status", "pending"));
        return id;
    }

    private Object exchangeAnswer(Map<String, String> p, Store.User u, boolean accept) {
        Map<String, String> ex = s.exchanges.get(req(p, "exchangeId"));
        if (ex == null || !ex.get("accepter").equals(u.userId)) {
            throw new Fail("EXCHANGE_NOT_FOUND", "交换请求不存在");
        }
        if (!ex.get("status").equals("pending")) {
            throw new Fail("EXCHANGE_DONE", "该请求已处理");
        }
        Store.User from = s.users.get(ex.get("requester"));
        boolean wechat = ex.get("type").equals("wechat");
        if (accept && wechat && u.wechatAccount.isEmpty()) {
            throw new Fail("NO_WECHAT", "请先绑定微信号");
        }
        ex.put("status", accept ? "accepted" : "refused");
        return accept ? map("accepterWechatAccount", wechat ? u.wechatAccount : u.mobile,
                "requesterWechatAccount", wechat ? from.wechatAccount : from.mobile) : null;
    }

    private Object invite(Map<String, String> p, Store.User u, boolean withPlace) {
        Store.User to = user(req(p, "userId"));
        String id = s.newId("iv");
        s.invites.put(id, record("inviteId", id, "from", u.userId, "to", to.userId, "appointedTime", req(p, "time"),
                "appointedAddress", withPlace ? req(p, "address") : u.address,
                "lat", withPlace ? opt(p, "lat") : u.lat, "lng", withPlace ? opt(p, "lng") : u.lng));
        return id;
    }

    private Object inviteDetail(Map<String, String> p, Store.User u) {
        Map<String, String> iv = s.invites.get(req(p, "inviteId"));
        if (iv == null || !iv.get("from").equals(u.userId) && !iv.get("to").equals(u.userId)) {
            throw new Fail("INVITE_NOT_FOUND", "邀约不存在");
        }
        return map("inviteId", iv.get("inviteId"), "appointedTime", iv.get("appointedTime"),
                "appointedAddress", iv.get("appointedAddress"), "lat", iv.get("lat"), "lng", iv.get("lng"));
    }

    // ---- small helpers ----

    private List<Object> beans(List<Store.Video> vs) {
        List<Object> out = new ArrayList<>();
        for (Store.Video v : vs) {
            out.add(s.listBean(v, null));
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = (int) Math.max(0, num(opt(p, "page"), 0));
        int from = Math.min(all.size(), page * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    private Store.User user(String userId) {
        Store.User t = s.users.get(userId);
        if (t == null) {
            throw new Fail("USER_NOT_FOUND", "用户不存在");
        }
        return t;
    }

    private Store.Video video(String videoId) {
        Store.Video v = s.videos.get(videoId);
        if (v == null || v.deleted) {
            throw new Fail("VIDEO_NOT_FOUND", "视频不存在");
        }
        return v;
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("PARAM_ERROR", "缺少参数: " + k);
        }
        return v;
    }

    static String opt(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    static Map<String, String> record(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }
}
