// Stand-in for the FindMe app's own server: its data, held in memory for this one process, and
// the work each /find/... endpoint does on it. Not the real service.
package com.ellelor.findme.server;

import com.ellelor.findme.server.FindMeServer.ApiError;
import com.ellelor.findme.server.FindMeServer.Endpoint;
import com.ellelor.findme.server.FindMeServer.Req;
import com.ellelor.findme.server.FindMeServer.Upload;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Users, codes, likes, pairs, dynamics, expressions, gifts, balances and uploaded files. Each
 * endpoint answers from this data; errors carry the states the app checks: 2002 wrong password,
 * 2004 no such user, 2008 wrong verify code, 2009 phone already registered, 2016 balance too low,
 * 9002 an expression to this user is still waiting, 9007 no likes left today, 1001 a missing
 * parameter. Endpoints run one at a time (FindMeServer locks this object).
 */
public class ServerData {

    /** The IM account that system notices come from (the app hides it from the chat list). */
    public static final String SYSTEM_ACCOUNT = "222222";
    public static final int PAGE_SIZE = 20;
    public static final int DAILY_LIKES = 20;
    public static final int VIP_DAILY_LIKES = 100;
    /** Price of one flower of an expression, in coins. */
    public static final int FLOWER_PRICE = 5;
    /** An expression waits this many seconds for an answer. */
    public static final int EXPRESSION_SECONDS = 3 * 24 * 3600;

    static class Stored {
        final String contentType;
        final byte[] bytes;

        Stored(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static class User {
        public String userId;
        public String phone;
        public String passwordMd5;
        public String openId;
        public String token;
        public String authorization;
        public final Map<String, String> profile = new HashMap<>();
        public String avatar;
        public String city;
        public double lng;
        public double lat;
        public int videoAuth;
        public int vipType;
        public double balance;
        public int flowerNum;
        public double historyIncome;
        public int presentNum;
        /** Earnings from received gifts, exchangeable for coins. */
        public int shell;
        public int vipVouchers;
        public int vipVouchersUsed;
        public final List<Map<String, Object>> album = new ArrayList<>();
        public final Map<Integer, Map<String, Object>> auths = new HashMap<>();
        public Map<String, Object> address;
        public final Set<String> browsed = new HashSet<>();
        public String likesDay;
        public int likesToday;
        public String recommendDay;
        public long registeredAt;
    }

    public static class Dynamic {
        public String id;
        public String userId;
        public String content;
        public int themeId;
        public String theme;
        public String createTime;
        public final List<Map<String, Object>> pictures = new ArrayList<>();
        /** A video dynamic's url, coverUrl, width and height; null for a picture dynamic. */
        public Map<String, Object> video;
        public final Set<String> praisedBy = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public String id;
        public String userId;
        public String content;
        /** 0 a comment on the dynamic, 1 a reply to targetId. */
        public int type;
        public String parentId;
        public String targetId;
    }

    public static class Expression {
        public String id;
        public String fromId;
        public String toId;
        public int flowerCount;
        public String content;
        public long createdAt;
        public String createTime;
        /** 0 waiting, 1 accepted, 2 refused, 3 expired. */
        public int state;
    }

    private final SecureRandom random = new SecureRandom();
    private final String baseUrl;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private int nextId = 10000;

    public final Map<String, User> users = new LinkedHashMap<>();
    /** phone + "/" + type to the code that getVerifyCode sent. */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** userId to the ids that user likes. */
    public final Map<String, Set<String>> likes = new HashMap<>();
    /** userId to the ids paired with that user (both liked each other). */
    public final Map<String, Set<String>> pairs = new HashMap<>();
    public final Map<String, Integer> intimacy = new HashMap<>();
    public final List<Dynamic> dynamics = new ArrayList<>();
    public final List<Expression> expressions = new ArrayList<>();
    public final List<Map<String, Object>> presentRecords = new ArrayList<>();
    public final List<Map<String, Object>> tipOffs = new ArrayList<>();
    public final List<Map<String, Object>> banners = new ArrayList<>();
    public final List<Map<String, Object>> themes = new ArrayList<>();
    public final List<Map<String, Object>> presents = new ArrayList<>();
    public final List<Map<String, Object>> rechargeItems = new ArrayList<>();
    /** The invite exchange's tiers: vipType, the invited friends it costs (num), the card's texts. */
    public final List<Map<String, Object>> inviteTiers = new ArrayList<>();
    public final List<Map<String, Object>> orders = new ArrayList<>();
    /** Option lists by type: 1 university, 2 company, 3 date, 4 income, 5 industry, 6 profession, 7 interest, 8 character. */
    public final Map<Integer, List<Map<String, Object>>> options = new HashMap<>();
    private final Map<String, Stored> files = new HashMap<>();
    private Map<String, Object> latestVersion;
    private int latestVersionCode;

    ServerData(String baseUrl) {
        this.baseUrl = baseUrl;
        seedCatalogues();
        registerEndpoints();
    }

    // ---- the server side: what people and other services do on the server ----

    /** The code that the last getVerifyCode texted to this phone for this scene ("0", "2"). */
    public synchronized String sentCode(String phone, String type) {
        return verifyCodes.get(phone + "/" + type);
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) return user;
        }
        return null;
    }

    /** A paid order or a top-up by the operator: adds coins to the balance. */
    public synchronized void credit(String userId, double coins) {
        user(userId).balance += coins;
    }

    /**
     * A reviewer's decision on an auth submission (type 1 video, 2 school, 3 company): status 2
     * passed, -1 failed. The user hears of it through custom notification 6003.
     */
    public synchronized void reviewAuth(String userId, int type, boolean pass) {
        User user = user(userId);
        Map<String, Object> auth = user.auths.get(type);
        if (auth == null) throw new IllegalStateException("no auth of type " + type);
        int status = pass ? 2 : -1;
        auth.put("status", status);
        if (type == 1) user.videoAuth = status;
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", type);
        notice.put("status", status);
        ImBridge.notify(SYSTEM_ACCOUNT, userId, 6003, notice);
    }

    /** Ends the user's session on the server: its token answers 401, and IM hears 6002. */
    public synchronized void kickOut(String userId, String title, String content) {
        User user = user(userId);
        user.authorization = null;
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("title", title);
        notice.put("content", content);
        ImBridge.notify(SYSTEM_ACCOUNT, userId, 6002, notice);
    }

    /** Publishes a new app version: checkVersion offers it to older version codes. */
    public synchronized void publishVersion(int versionCode, String versionName, String url) {
        latestVersionCode = versionCode;
        latestVersion = new LinkedHashMap<>();
        latestVersion.put("versionName", versionName);
        latestVersion.put("url", url);
    }

    /** Puts a file where the server serves it (files/NAME), as an operator uploads a package; returns its URL. */
    public synchronized String putFile(String name, String contentType, byte[] bytes) {
        files.put(name, new Stored(contentType, bytes));
        return baseUrl + "files/" + name;
    }

    /** A user that is paid VIP (the billing side confirmed the order). */
    public synchronized void setVip(String userId, int vipType) {
        user(userId).vipType = vipType;
    }

    synchronized Stored file(String id) {
        return files.get(id);
    }

    synchronized boolean authorizationValid(String authorization) {
        if (authorization == null || authorization.isEmpty()) return true;
        for (User user : users.values()) {
            if (authorization.equals(user.authorization)) return true;
        }
        return false;
    }

    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    // ---- catalogues ----

    private void seedCatalogues() {
        option(1, "北京大学", "清华大学", "复旦大学", "浙江大学", "南京大学", "武汉大学", "中山大学");
        option(2, "腾讯", "阿里巴巴", "百度", "华为", "网易", "小米");
        option(3, "看电影", "吃饭", "逛街", "旅行", "运动", "喝咖啡");
        option(4, "5万以下", "5-10万", "10-20万", "20-50万", "50万以上");
        option(5, "互联网", "金融", "教育", "医疗", "制造业");
        option(6, "工程师", "设计师", "教师", "医生", "销售");
        option(7, "音乐", "阅读", "摄影", "健身", "美食", "游戏", "电影");
        option(8, "温柔", "开朗", "安静", "幽默", "细心", "独立");
        banner("会员特权", "vip");
        banner("表白有礼", "express");
        theme("日常");
        theme("美食");
        theme("旅行");
        theme("运动");
        present("玫瑰", 1);
        present("巧克力", 5);
        present("钻戒", 52);
        recharge(1, "6元", 6, 6, 0);
        recharge(2, "30元", 30, 30, 0);
        recharge(3, "98元", 98, 98, 0);
        recharge(4, "普通会员", 30, 0, 1);
        recharge(5, "黄金会员", 68, 0, 2);
        recharge(6, "钻石会员", 168, 0, 3);
        inviteTier(1, 1, "普通会员");
        inviteTier(2, 2, "黄金会员");
        inviteTier(3, 3, "钻石会员");
        putFile("invite-bg", "image/png", png(0xF5C242));
    }

    private void option(int type, String... descriptions) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String description : descriptions) {
            list.add(related(type * 100 + list.size() + 1, description));
        }
        options.put(type, list);
    }

    private static Map<String, Object> related(int id, String description) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("description", description);
        return info;
    }

    private void banner(String title, String page) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("title", title);
        banner.put("imageUrl", baseUrl + "files/banner-" + (banners.size() + 1));
        banner.put("contentUrl", baseUrl + "page/" + page);
        banners.add(banner);
    }

    private void theme(String title) {
        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("id", themes.size() + 1);
        theme.put("title", title);
        themes.add(theme);
    }

    private void present(String name, int price) {
        Map<String, Object> present = new LinkedHashMap<>();
        present.put("id", presents.size() + 1);
        present.put("name", name);
        present.put("icon", baseUrl + "files/present-" + (presents.size() + 1));
        present.put("effect", putFile("effect-" + (presents.size() + 1) + ".zip", "application/zip", effectZip()));
        present.put("price", price);
        presents.add(present);
    }

    private void inviteTier(int vipType, int num, String title) {
        Map<String, Object> tier = new LinkedHashMap<>();
        tier.put("vipType", vipType);
        tier.put("num", num);
        tier.put("desc", "邀请" + num + "位好友注册，即可兑换" + title);
        tier.put("shareDesc", "扫码注册，送你" + title);
        inviteTiers.add(tier);
    }

    /** A picture of one colour, as an operator uploads it. */
    private static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 36; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", bytes);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A gift's effect as the app plays it: a zip of PNG frames 0001.png, 0002.png. */
    private static byte[] effectZip() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                for (int frame = 1; frame <= 2; frame++) {
                    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    image.setRGB(frame, frame, 0xE91E63);
                    zip.putNextEntry(new java.util.zip.ZipEntry("000" + frame + ".png"));
                    javax.imageio.ImageIO.write(image, "png", zip);
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void recharge(int id, String title, double price, double value, int vipType) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("title", title);
        item.put("description", vipType > 0 ? "一个月" : value + "金币");
        item.put("price", price);
        item.put("value", value);
        item.put("freeNum", 0);
        item.put("isFirst", 0);
        item.put("isRec", id == 2 ? 1 : 0);
        item.put("vipType", vipType);
        rechargeItems.add(item);
    }

    // ---- endpoints ----

    private void on(String path, Endpoint endpoint) {
        endpoints.put("/find" + path, endpoint);
    }

    private void registerEndpoints() {
        // user
        on("/user/getVerifyCode", this::getVerifyCode);
        on("/user/register", this::register);
        on("/user/login", this::login);
        on("/user/thirdLogin", this::thirdLogin);
        on("/user/resetPassword", this::resetPassword);
        on("/user/updatePosition", this::updatePosition);
        on("/user/getOwnInfo", r -> userInfo(me(r)));
        on("/user/updateIntimacy", this::updateIntimacy);
        on("/user/updateUserInfo", this::updateUserInfo);
        on("/user/uploadAvatar", this::uploadAvatar);
        on("/user/uploadAlbum", this::uploadAlbum);
        on("/user/getAlbum", r -> user(r.need("targetId")).album);
        on("/user/deleteAlbumImage", this::deleteAlbumImage);
        on("/user/updateAddress", this::updateAddress);
        on("/user/getAddress", r -> me(r).address);
        on("/user/submitAuth", this::submitAuth);
        on("/user/getAuthInfo", r -> authStatus(me(r)));
        on("/user/getUserHomeInfo", this::getUserHomeInfo);
        // misc
        on("/user/share", this::share);
        on("/user/getRelatedInfo", r -> optionList(r.getInt("type", 0), null));
        on("/user/searchRelatedInfo", r -> optionList(r.getInt("type", 0), r.get("content")));
        on("/findx/getBannerList", r -> banners);
        on("/user/tip-off", this::tipOff);
        on("/user/getUsersByIds", this::getUsersByIds);
        on("/system/checkVersion", this::checkVersion);
        // concern
        on("/findx/getRecommendUsers", this::getRecommendUsers);
        on("/findx/uploadBrowsedUsers", this::uploadBrowsedUsers);
        on("/findx/needRebuildRecommend", this::needRebuildRecommend);
        on("/findx/addConcern", this::addConcern);
        on("/findx/removeConcern", this::removeConcern);
        on("/findx/getConcerns", r -> pageC(matchItems(me(r), likesOf(me(r).userId)), r));
        on("/findx/getFans", r -> pageC(matchItems(me(r), fansOf(me(r).userId)), r));
        on("/findx/getFriends", r -> pageC(matchItems(me(r), pairsOf(me(r).userId)), r));
        on("/findx/getMatchState", r -> matchState(me(r).userId, user(r.need("friendId")).userId));
        // dynamic
        on("/dynamic/getDynamicThemes", r -> themes);
        on("/dynamic/getConcernDynamics", this::getConcernDynamics);
        on("/dynamic/getUserDynamics", this::getUserDynamics);
        on("/dynamic/publishPictureDynamic", this::publishPictureDynamic);
        on("/dynamic/publishVideoDynamic", this::publishVideoDynamic);
        on("/dynamic/deleteDynamic", this::deleteDynamic);
        on("/dynamic/praiseDynamic", r -> praise(r, true));
        on("/dynamic/cancelPraise", r -> praise(r, false));
        on("/dynamic/commentDynamic", this::commentDynamic);
        on("/dynamic/getDynamicComments", this::getDynamicComments);
        on("/dynamic/deleteComment", this::deleteComment);
        // expression
        on("/findx/express/express", this::express);
        on("/findx/express/acceptExpression", r -> answerExpression(r, true));
        on("/findx/express/denyExpression", r -> answerExpression(r, false));
        on("/findx/express/getReceiveExpressions", r -> expressionPage(r, true));
        on("/findx/express/getSendExpressions", r -> expressionPage(r, false));
        on("/findx/express/getWaitingExpressionCount", this::waitingExpressionCount);
        // billing
        on("/billing/recharge/items", r -> coinItems());
        on("/billing/exchange/coinRoleList", r -> coinRoles());
        on("/billing/exchange/coin", this::exchangeCoin);
        on("/billing/account", r -> billInfo(me(r)));
        on("/billing/recharge/VIPItems", r -> vipItems());
        on("/user/vip/vipExchange", this::vipExchange);
        on("/user/vip/inviteInfo", r -> vipInviteInfo(me(r)));
        on("/billing/aliPay/sign", this::aliPaySign);
        on("/billing/wechatPay/prepay", this::wechatPrepay);
        on("/billing/present/list", r -> presents);
        on("/billing/present/send", this::sendPresent);
        on("/billing/present/presentRecords", this::presentRecords);
    }

    // ---- user ----

    private Object getVerifyCode(Req r) {
        String phone = r.need("phone");
        String type = r.get("type") == null ? "0" : r.get("type");
        if ("0".equals(type) && userByPhone(phone) != null) throw new ApiError(2009, "手机号已注册");
        if ("2".equals(type) && userByPhone(phone) == null) throw new ApiError(2004, "用户不存在");
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone + "/" + type, code);
        return "";
    }

    private void useCode(String phone, String type, String code) {
        String sent = verifyCodes.get(phone + "/" + type);
        if (sent == null || !sent.equals(code)) throw new ApiError(2008, "验证码错误");
        verifyCodes.remove(phone + "/" + type);
    }

    private Object register(Req r) {
        String phone = r.need("phone");
        String password = r.need("password");
        if (userByPhone(phone) != null) throw new ApiError(2009, "手机号已注册");
        useCode(phone, "0", r.get("checkCode"));
        User user = newUser();
        user.phone = phone;
        user.passwordMd5 = password;
        startSession(user);
        return userInfo(user);
    }

    private Object login(Req r) {
        String account = r.need("account");
        String timeStamp = r.get("timeStamp") != null ? r.get("timeStamp") : r.timeStampHeader;
        User user = userByPhone(account);
        if (user == null || user.passwordMd5 == null) throw new ApiError(2004, "用户不存在");
        String expected = md5(user.passwordMd5 + timeStamp);
        if (!expected.equalsIgnoreCase(r.need("password"))) throw new ApiError(2002, "手机号或密码错误");
        startSession(user);
        return userInfo(user);
    }

    private Object thirdLogin(Req r) {
        String openId = r.get("type") + ":" + r.need("openId");
        User user = null;
        for (User u : users.values()) {
            if (openId.equals(u.openId)) user = u;
        }
        if (user == null) {
            user = newUser();
            user.openId = openId;
            putIfGiven(user, "nickname", r.get("nickname"));
            putIfGiven(user, "gender", r.get("gender"));
            user.avatar = r.get("avatar");
        }
        startSession(user);
        return userInfo(user);
    }

    private Object resetPassword(Req r) {
        String phone = r.need("phone");
        User user = userByPhone(phone);
        if (user == null) throw new ApiError(2004, "用户不存在");
        useCode(phone, "2", r.get("checkCode"));
        user.passwordMd5 = r.need("password");
        return "";
    }

    private Object updatePosition(Req r) {
        User user = me(r);
        user.lng = parseDouble(r.get("lng"));
        user.lat = parseDouble(r.get("lat"));
        user.city = r.get("city");
        return "";
    }

    private Object updateIntimacy(Req r) {
        String key = me(r).userId + "/" + user(r.need("friendId")).userId;
        Integer now = intimacy.get(key);
        intimacy.put(key, (now == null ? 0 : now) + r.getInt("value", 0));
        return "";
    }

    private Object updateUserInfo(Req r) {
        User user = me(r);
        for (Map.Entry<String, String> field : r.form.entrySet()) {
            if (!"userId".equals(field.getKey())) user.profile.put(field.getKey(), field.getValue());
        }
        ImBridge.putUser(user.userId, user.profile.get("nickname"), user.avatar);
        return userInfo(user);
    }

    private Object uploadAvatar(Req r) {
        User user = me(r);
        Map<String, Object> photo = photo(store(file(r, "avatar")));
        photo.put("isCover", true);
        for (Map<String, Object> old : user.album) old.put("isCover", false);
        user.album.add(0, photo);
        user.avatar = (String) photo.get("url");
        ImBridge.putUser(user.userId, user.profile.get("nickname"), user.avatar);
        return photo;
    }

    private Object uploadAlbum(Req r) {
        User user = me(r);
        Map<String, Object> photo = photo(store(file(r, "image")));
        user.album.add(photo);
        return photo;
    }

    private Map<String, Object> photo(String url) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", String.valueOf(++nextId));
        photo.put("isCover", false);
        photo.put("url", url);
        photo.put("checkStatus", 1);
        return photo;
    }

    private Object deleteAlbumImage(Req r) {
        User user = me(r);
        String id = r.need("imageId");
        boolean removed = user.album.removeIf(p -> id.equals(p.get("id")));
        if (!removed) throw new ApiError(1002, "图片不存在");
        return "";
    }

    private Object updateAddress(Req r) {
        User user = me(r);
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("id", user.address == null ? String.valueOf(++nextId) : user.address.get("id"));
        address.put("address", r.get("address"));
        address.put("recipient", r.get("recipient"));
        address.put("phone", r.get("phone"));
        user.address = address;
        return "";
    }

    private Object submitAuth(Req r) {
        User user = me(r);
        int type = r.getInt("type", 0);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("type", type);
        auth.put("status", 1);
        String image = r.files.containsKey("image") ? store(r.files.get("image")) : null;
        if (type == 1) {
            if (image == null || !r.files.containsKey("video")) throw new ApiError(1001, "缺少图片或视频");
            auth.put("video", store(r.files.get("video")));
            user.videoAuth = 1;
        } else if (type == 2) {
            if (image == null) throw new ApiError(1001, "缺少图片");
            auth.put("university", r.need("university"));
        } else if (type == 3) {
            auth.put("company", r.need("company"));
            auth.put("email", r.get("email"));
        } else {
            throw new ApiError(1001, "认证类型错误");
        }
        auth.put("image", image);
        user.auths.put(type, auth);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("avatar", user.avatar);
        result.put("imageUrl", image);
        return result;
    }

    private Map<String, Object> authStatus(User user) {
        Map<String, Object> status = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> auth : user.auths.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", auth.get("type"));
            item.put("status", auth.get("status"));
            list.add(item);
        }
        status.put("authProgress", authProgress(user));
        status.put("authStatusList", list);
        Map<String, Object> school = passedAuth(user, 2);
        Map<String, Object> company = passedAuth(user, 3);
        status.put("university", school == null ? null : school.get("university"));
        status.put("education", school == null ? null : user.profile.get("education"));
        status.put("company", company == null ? null : company.get("company"));
        status.put("title", company == null ? null : user.profile.get("title"));
        return status;
    }

    private static Map<String, Object> passedAuth(User user, int type) {
        Map<String, Object> auth = user.auths.get(type);
        return auth != null && Integer.valueOf(2).equals(auth.get("status")) ? auth : null;
    }

    private static int authProgress(User user) {
        int passed = 0;
        for (int type = 1; type <= 3; type++) {
            if (passedAuth(user, type) != null) passed++;
        }
        return passed == 3 ? 100 : passed * 33;
    }

    private Object getUserHomeInfo(Req r) {
        User me = me(r);
        User target = user(r.need("targetId"));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("userId", target.userId);
        detail.put("nickname", target.profile.get("nickname"));
        detail.put("avatar", target.avatar);
        detail.put("gender", target.profile.get("gender"));
        detail.put("age", age(target));
        detail.put("constellation", constellation(target));
        detail.put("city", target.city);
        detail.put("hometown", hometown(target));
        detail.put("height", intField(target, "height"));
        detail.put("weight", intField(target, "weight"));
        detail.put("education", target.profile.get("education"));
        detail.put("userSign", target.profile.get("userSign"));
        detail.put("vipType", target.vipType);
        detail.put("pairStatus", matchState(me.userId, target.userId));
        detail.put("albumList", albumUrls(target));
        int count = 0;
        for (Dynamic d : dynamics) if (d.userId.equals(target.userId)) count++;
        detail.put("dynamic", count);
        detail.put("characterList", labels(target, "characters", 8));
        detail.put("interestList", labels(target, "interest", 7));
        detail.put("dateList", labels(target, "date", 3));
        List<Map<String, Object>> achieve = new ArrayList<>();
        achieve.add(achieve(passedAuth(target, 2) != null, target.profile.get("university"), target.profile.get("education")));
        achieve.add(achieve(passedAuth(target, 3) != null, target.profile.get("company"), target.profile.get("title")));
        detail.put("achieveEntityList", achieve);
        return detail;
    }

    private static Map<String, Object> achieve(boolean auth, String title, String subTitle) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("auth", auth);
        entry.put("title", title);
        entry.put("subTitle", subTitle);
        entry.put("icon", null);
        return entry;
    }

    // ---- misc ----

    private Object share(Req r) {
        me(r);
        User target = user(r.get("targetId") == null || r.get("targetId").isEmpty() ? r.need("userId") : r.get("targetId"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("url", baseUrl + "share/" + target.userId + "?type=" + r.get("type"));
        info.put("background", target.avatar);
        info.put("subTitle", target.profile.get("nickname"));
        info.put("desc", target.profile.get("userSign"));
        return info;
    }

    private List<Map<String, Object>> optionList(int type, String content) {
        List<Map<String, Object>> all = options.get(type);
        if (all == null) return new ArrayList<>();
        if (content == null || content.isEmpty()) return all;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> option : all) {
            if (((String) option.get("description")).contains(content)) found.add(option);
        }
        return found;
    }

    private Object tipOff(Req r) {
        Map<String, Object> tipOff = new LinkedHashMap<>();
        tipOff.put("userId", me(r).userId);
        tipOff.put("targetId", user(r.need("targetId")).userId);
        tipOff.put("reason", r.get("reason"));
        tipOffs.add(tipOff);
        return null;
    }

    private Object getUsersByIds(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : r.need("userIDs").split(",")) {
            User user = users.get(id.trim().toLowerCase());
            if (user != null) list.add(basicUser(user));
        }
        return list;
    }

    private Object checkVersion(Req r) {
        return latestVersion != null && latestVersionCode > r.getInt("versionCode", 0) ? latestVersion : null;
    }

    // ---- concern ----

    private Object getRecommendUsers(Req r) {
        User me = me(r);
        me.recommendDay = today();
        List<User> candidates = new ArrayList<>();
        Set<String> liked = likesOf(me.userId);
        for (User user : users.values()) {
            if (user == me || me.browsed.contains(user.userId) || liked.contains(user.userId)) continue;
            if (!profileComplete(user)) continue;
            String mine = me.profile.get("gender");
            if (mine != null && mine.equals(user.profile.get("gender"))) continue;
            candidates.add(user);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", slice(matchItems(me, candidates), r.getInt("page", 1)));
        page.put("pageSize", PAGE_SIZE);
        page.put("count", candidates.size());
        return page;
    }

    private Object uploadBrowsedUsers(Req r) {
        User me = me(r);
        for (String id : r.need("friendIds").split(",")) {
            if (!id.trim().isEmpty()) me.browsed.add(id.trim().toLowerCase());
        }
        return "";
    }

    private Object needRebuildRecommend(Req r) {
        // The recommendations are made again each day.
        return !today().equals(me(r).recommendDay);
    }

    private Object addConcern(Req r) {
        User me = me(r);
        User friend = user(r.need("friendId"));
        if (friend == me) throw new ApiError(1002, "不能喜欢自己");
        String day = today();
        if (!day.equals(me.likesDay)) {
            me.likesDay = day;
            me.likesToday = 0;
        }
        int limit = me.vipType > 0 ? VIP_DAILY_LIKES : DAILY_LIKES;
        Set<String> mine = likesOf(me.userId);
        if (!mine.contains(friend.userId)) {
            if (me.likesToday >= limit) throw new ApiError(9007, "今日喜欢次数已用完");
            me.likesToday++;
            mine.add(friend.userId);
            me.browsed.add(friend.userId);
            if (likesOf(friend.userId).contains(me.userId)) {
                pairsOf(me.userId).add(friend.userId);
                pairsOf(friend.userId).add(me.userId);
                ImBridge.notify(friend.userId, me.userId, 9002, basicUser(friend));
                ImBridge.notify(me.userId, friend.userId, 9002, basicUser(me));
            } else {
                ImBridge.notify(me.userId, friend.userId, 9001, basicUser(me));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("pairStatus", pairsOf(me.userId).contains(friend.userId) ? 1 : 0);
        result.put("restLoveCount", Math.max(0, limit - me.likesToday));
        return result;
    }

    private Object removeConcern(Req r) {
        User me = me(r);
        User friend = user(r.need("friendId"));
        boolean had = likesOf(me.userId).remove(friend.userId);
        pairsOf(me.userId).remove(friend.userId);
        pairsOf(friend.userId).remove(me.userId);
        return had ? 1 : 0;
    }

    /** 0 nothing, 1 I like them, 2 they like me, 3 paired. */
    private int matchState(String me, String other) {
        if (pairsOf(me).contains(other)) return 3;
        if (likesOf(me).contains(other)) return 1;
        if (likesOf(other).contains(me)) return 2;
        return 0;
    }

    private Set<String> likesOf(String userId) {
        return likes.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Set<String> pairsOf(String userId) {
        return pairs.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Users who like this user and are not paired with them yet. */
    private Set<String> fansOf(String userId) {
        Set<String> fans = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> entry : likes.entrySet()) {
            if (entry.getValue().contains(userId) && !pairsOf(userId).contains(entry.getKey())) fans.add(entry.getKey());
        }
        return fans;
    }

    private List<Map<String, Object>> matchItems(User me, Iterable<?> usersOrIds) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object o : usersOrIds) {
            User user = o instanceof User ? (User) o : users.get((String) o);
            if (user != null) items.add(matchItem(me, user));
        }
        return items;
    }

    private Map<String, Object> matchItem(User me, User user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("userId", user.userId);
        item.put("nickname", user.profile.get("nickname"));
        item.put("userSign", user.profile.get("userSign"));
        item.put("age", age(user));
        item.put("videoAuth", user.videoAuth);
        item.put("gender", user.profile.get("gender"));
        List<String> album = albumUrls(user);
        if (album.isEmpty() && user.avatar != null) album.add(user.avatar);
        item.put("albumList", album);
        item.put("companyAbbr", passedAuth(user, 3) == null ? null : user.profile.get("company"));
        item.put("universityAbbr", passedAuth(user, 2) == null ? null : user.profile.get("university"));
        item.put("title", user.profile.get("title"));
        item.put("vocation", user.profile.get("vocation"));
        item.put("industry", user.profile.get("industry"));
        item.put("education", user.profile.get("education"));
        item.put("vipType", user.vipType);
        item.put("auth", String.valueOf(authProgress(user)));
        item.put("characterList", labels(user, "characters", 8));
        item.put("interestList", labels(user, "interest", 7));
        item.put("dateList", labels(user, "date", 3));
        for (String friend : pairsOf(me.userId)) {
            if (pairsOf(user.userId).contains(friend)) {
                Map<String, Object> same = new LinkedHashMap<>();
                User f = users.get(friend);
                same.put("userId", f.userId);
                same.put("avatar", f.avatar);
                same.put("url", f.avatar);
                item.put("sameFriend", same);
                break;
            }
        }
        return item;
    }

    private Map<String, Object> pageC(List<?> all, Req r) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", slice(all, r.getInt("page", 1)));
        page.put("pageSize", PAGE_SIZE);
        page.put("count", all.size());
        return page;
    }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ---- dynamic ----

    private Object getConcernDynamics(Req r) {
        User me = me(r);
        Set<String> authors = new HashSet<>(likesOf(me.userId));
        authors.add(me.userId);
        return dynamicPage(me, authors, r.getInt("page", 1));
    }

    private Object getUserDynamics(Req r) {
        User me = me(r);
        return dynamicPage(me, new HashSet<>(Arrays.asList(user(r.need("targetId")).userId)), r.getInt("page", 1));
    }

    private Map<String, Object> dynamicPage(User me, Set<String> authors, int page) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = dynamics.get(i);
            if (authors.contains(d.userId)) list.add(dynamicItem(me, d));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", slice(list, page));
        result.put("pageSize", PAGE_SIZE);
        result.put("count", list.size());
        return result;
    }

    /** A dynamic of the user with the request's text and theme, made now. */
    private Dynamic newDynamic(User me, Req r) {
        Dynamic d = new Dynamic();
        d.id = String.valueOf(++nextId);
        d.userId = me.userId;
        d.content = r.get("content");
        d.themeId = r.getInt("themeId", -1);
        d.theme = r.get("theme");
        d.createTime = now();
        return d;
    }

    private Object publishPictureDynamic(Req r) {
        User me = me(r);
        Dynamic d = newDynamic(me, r);
        for (Map.Entry<String, Upload> file : r.files.entrySet()) {
            if (!file.getKey().startsWith("pictures")) continue;
            Map<String, Object> pic = new LinkedHashMap<>();
            pic.put("id", String.valueOf(++nextId));
            pic.put("url", store(file.getValue()));
            d.pictures.add(pic);
        }
        if ((d.content == null || d.content.isEmpty()) && d.pictures.isEmpty()) throw new ApiError(1001, "内容为空");
        dynamics.add(d);
        return dynamicItem(me, d);
    }

    private Object publishVideoDynamic(Req r) {
        User me = me(r);
        Upload video = r.files.get("video");
        Upload cover = r.files.get("cover");
        if (video == null || video.bytes.length == 0) throw new ApiError(1001, "缺少参数 video");
        if (cover == null || cover.bytes.length == 0) throw new ApiError(1001, "缺少参数 cover");
        Dynamic d = newDynamic(me, r);
        d.video = new LinkedHashMap<>();
        d.video.put("url", store(video));
        d.video.put("coverUrl", store(cover));
        d.video.put("width", r.get("width"));
        d.video.put("height", r.get("height"));
        dynamics.add(d);
        return dynamicItem(me, d);
    }

    private Object deleteDynamic(Req r) {
        User me = me(r);
        Dynamic d = dynamic(r.need("dynamicId"));
        if (!d.userId.equals(me.userId)) throw new ApiError(1003, "只能删除自己的动态");
        dynamics.remove(d);
        return dynamicItem(me, d);
    }

    private Object praise(Req r, boolean praise) {
        User me = me(r);
        Dynamic d = dynamic(r.need("dynamicId"));
        if (praise) d.praisedBy.add(me.userId);
        else d.praisedBy.remove(me.userId);
        return "";
    }

    private Object commentDynamic(Req r) {
        User me = me(r);
        Dynamic d = dynamic(r.need("dynamicId"));
        Comment c = new Comment();
        c.id = String.valueOf(++nextId);
        c.userId = me.userId;
        c.content = r.need("content");
        c.type = r.getInt("type", 0);
        c.parentId = r.get("parentCommentId");
        c.targetId = r.get("targetCommentId");
        if (c.type == 1 && comment(d, c.targetId) == null) throw new ApiError(1002, "评论不存在");
        d.comments.add(c);
        return commentInfo(d, c);
    }

    private Object getDynamicComments(Req r) {
        Dynamic d = dynamic(r.need("dynamicId"));
        String parent = r.get("parentCommentId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : d.comments) {
            if (parent == null || parent.equals(c.parentId)) list.add(commentInfo(d, c));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", slice(list, r.getInt("page", 1)));
        page.put("pageSize", PAGE_SIZE);
        return page;
    }

    private Object deleteComment(Req r) {
        User me = me(r);
        String id = r.need("commentId");
        for (Dynamic d : dynamics) {
            Comment c = comment(d, id);
            if (c == null) continue;
            // The comment's author or the dynamic's author may delete it.
            if (!me.userId.equals(c.userId) && !me.userId.equals(d.userId)) throw new ApiError(1003, "不能删除别人的评论");
            d.comments.remove(c);
            return "";
        }
        throw new ApiError(1002, "评论不存在");
    }

    private static Comment comment(Dynamic d, String id) {
        for (Comment c : d.comments) if (c.id.equals(id)) return c;
        return null;
    }

    private Map<String, Object> commentInfo(Dynamic d, Comment c) {
        User author = users.get(c.userId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", c.id);
        info.put("userId", c.userId);
        info.put("nickname", author.profile.get("nickname"));
        info.put("avatar", author.avatar);
        info.put("content", c.content);
        info.put("type", c.type);
        Comment target = c.type == 1 ? comment(d, c.targetId) : null;
        info.put("targetComment", target == null ? null : commentInfo(d, target));
        return info;
    }

    private Dynamic dynamic(String id) {
        for (Dynamic d : dynamics) if (d.id.equals(id)) return d;
        throw new ApiError(1002, "动态不存在");
    }

    private Map<String, Object> dynamicItem(User me, Dynamic d) {
        User author = users.get(d.userId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", d.id);
        item.put("userId", d.userId);
        item.put("nickname", author.profile.get("nickname"));
        item.put("avatar", author.avatar);
        item.put("vipType", author.vipType);
        item.put("theme", d.theme);
        item.put("content", d.content);
        item.put("createTime", d.createTime);
        item.put("praiseCount", d.praisedBy.size());
        item.put("isPraised", d.praisedBy.contains(me.userId) ? 1 : 0);
        item.put("commentCount", d.comments.size());
        item.put("pictures", d.pictures);
        item.put("video", d.video);
        return item;
    }

    // ---- expression ----

    private Object express(Req r) {
        User me = me(r);
        User target = user(r.need("targetId"));
        int flowers = r.getInt("flowerCount", 0);
        if (flowers <= 0) throw new ApiError(1001, "鲜花数错误");
        expireOld();
        for (Expression e : expressions) {
            if (e.state == 0 && e.fromId.equals(me.userId) && e.toId.equals(target.userId)) {
                throw new ApiError(9002, "表白还在等待回复");
            }
        }
        double cost = flowers * FLOWER_PRICE;
        if (me.balance < cost) throw new ApiError(2016, "余额不足");
        me.balance -= cost;
        Expression e = new Expression();
        e.id = String.valueOf(++nextId);
        e.fromId = me.userId;
        e.toId = target.userId;
        e.flowerCount = flowers;
        e.content = r.get("content");
        e.createdAt = System.currentTimeMillis();
        e.createTime = now();
        expressions.add(e);
        ImBridge.notify(me.userId, target.userId, 10001, professItem(e, me));
        return "";
    }

    private Object answerExpression(Req r, boolean accept) {
        User me = me(r);
        String id = r.need("expressionId");
        expireOld();
        Expression found = null;
        for (Expression e : expressions) {
            // The app may send the expression's id or its sender's user id.
            if (e.state == 0 && e.toId.equals(me.userId) && (e.id.equals(id) || e.fromId.equalsIgnoreCase(id))) found = e;
        }
        if (found == null) throw new ApiError(9004, "表白不存在或已过期");
        User from = users.get(found.fromId);
        if (accept) {
            found.state = 1;
            me.flowerNum += found.flowerCount;
            me.historyIncome += found.flowerCount * FLOWER_PRICE;
        } else {
            found.state = 2;
            from.balance += found.flowerCount * FLOWER_PRICE;
        }
        return "";
    }

    private Object expressionPage(Req r, boolean received) {
        User me = me(r);
        expireOld();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = expressions.size() - 1; i >= 0; i--) {
            Expression e = expressions.get(i);
            if (received && e.toId.equals(me.userId)) list.add(professItem(e, users.get(e.fromId)));
            if (!received && e.fromId.equals(me.userId)) list.add(professItem(e, users.get(e.toId)));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", slice(list, r.getInt("page", 1)));
        page.put("pageSize", PAGE_SIZE);
        return page;
    }

    private Object waitingExpressionCount(Req r) {
        User me = me(r);
        expireOld();
        int count = 0;
        for (Expression e : expressions) if (e.state == 0 && e.toId.equals(me.userId)) count++;
        return count;
    }

    /** Expressions left unanswered past their time expire, and the sender gets the coins back. */
    private void expireOld() {
        long now = System.currentTimeMillis();
        for (Expression e : expressions) {
            if (e.state == 0 && now - e.createdAt >= EXPRESSION_SECONDS * 1000L) {
                e.state = 3;
                users.get(e.fromId).balance += e.flowerCount * FLOWER_PRICE;
            }
        }
    }

    private Map<String, Object> professItem(Expression e, User other) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", e.id);
        item.put("createTime", e.createTime);
        item.put("content", e.content);
        item.put("state", e.state);
        item.put("flowerCount", e.flowerCount);
        item.put("user", basicUser(other));
        long left = EXPRESSION_SECONDS - (System.currentTimeMillis() - e.createdAt) / 1000L;
        item.put("expireIn", e.state == 0 ? (int) Math.max(0, left) : 0);
        return item;
    }

    // ---- billing ----

    private Map<String, Object> billInfo(User user) {
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("balance", user.balance);
        bill.put("flowerNum", user.flowerNum);
        bill.put("historyIncome", user.historyIncome);
        bill.put("presentNum", user.presentNum);
        bill.put("shell", user.shell);
        return bill;
    }

    /** The coin packs: the VIP tiers are sold through VIPItems. */
    private List<Map<String, Object>> coinItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : rechargeItems) if ((Integer) item.get("vipType") == 0) list.add(item);
        return list;
    }

    /** Exchange rules: shells for coins. */
    private List<Map<String, Object>> coinRoles() {
        List<Map<String, Object>> list = new ArrayList<>();
        int[][] roles = {{10, 100}, {50, 500}};
        for (int[] role : roles) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", String.valueOf(list.size() + 1));
            info.put("coin", role[0]);
            info.put("shell", role[1]);
            list.add(info);
        }
        return list;
    }

    private Object exchangeCoin(Req r) {
        User me = me(r);
        Map<String, Object> role = null;
        for (Map<String, Object> i : coinRoles()) if (i.get("id").equals(r.get("roleId"))) role = i;
        if (role == null) throw new ApiError(1002, "兑换规则不存在");
        if (me.shell < (Integer) role.get("shell")) throw new ApiError(2016, "贝壳不足");
        me.shell -= (Integer) role.get("shell");
        me.balance += (Integer) role.get("coin");
        return "";
    }

    private List<Map<String, Object>> vipItems() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] privileges = {
                {"每日喜欢更多", "每天可喜欢 " + VIP_DAILY_LIKES + " 人"},
                {"专属标识", "昵称旁显示会员图标"},
                {"优先推荐", "更多人看到你"}};
        for (Map<String, Object> item : rechargeItems) {
            int vipType = (Integer) item.get("vipType");
            if (vipType == 0) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", item.get("id"));
            info.put("title", item.get("price") + "元/月");
            info.put("vipType", vipType);
            List<Map<String, Object>> vipList = new ArrayList<>();
            for (int i = 0; i < vipType; i++) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("icon", null);
                p.put("title", privileges[i][0]);
                p.put("description", privileges[i][1]);
                p.put("banner", baseUrl + "files/vip-" + vipType + "-" + i);
                vipList.add(p);
            }
            info.put("vipPrivileges", vipList);
            list.add(info);
        }
        return list;
    }

    private Object vipExchange(Req r) {
        User me = me(r);
        int vipType = r.getInt("vipType", 1);
        int cost = 0;
        for (Map<String, Object> tier : inviteTiers) if ((Integer) tier.get("vipType") == vipType) cost = (Integer) tier.get("num");
        if (me.vipVouchers <= 0 || me.vipVouchers < cost) throw new ApiError(2016, "会员抵用券不足");
        me.vipVouchers -= cost;
        me.vipVouchersUsed += cost;
        me.vipType = Math.max(me.vipType, vipType);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", me.userId);
        info.put("remainNum", me.vipVouchers);
        info.put("historyNum", me.vipVouchersUsed);
        return info;
    }

    private Map<String, Object> vipInviteInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("remainNum", user.vipVouchers);
        info.put("historyNum", user.vipVouchersUsed);
        info.put("shareUrl", baseUrl + "invite/" + user.userId);
        info.put("shareBgImgUrl", baseUrl + "files/invite-bg");
        info.put("infoList", inviteTiers);
        return info;
    }

    /** Makes an order that stays unpaid: no payment service confirms it here. */
    private Map<String, Object> order(User user, int itemId, String channel) {
        Map<String, Object> item = null;
        for (Map<String, Object> i : rechargeItems) if ((Integer) i.get("id") == itemId) item = i;
        if (item == null) throw new ApiError(1002, "商品不存在");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", "FM" + (++nextId));
        order.put("userId", user.userId);
        order.put("itemId", itemId);
        order.put("channel", channel);
        order.put("paid", false);
        orders.add(order);
        return order;
    }

    private Object aliPaySign(Req r) {
        Map<String, Object> order = order(me(r), r.getInt("itemId", 0), "alipay");
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("aliPaySign", "out_trade_no=" + order.get("orderId") + "&total_amount=" + r.get("amount") + "&sign=" + md5(String.valueOf(order)));
        return sign;
    }

    private Object wechatPrepay(Req r) {
        Map<String, Object> order = order(me(r), r.getInt("itemId", 0), "wechat");
        Map<String, Object> pay = new LinkedHashMap<>();
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        pay.put("appId", "");
        pay.put("partnerId", "");
        pay.put("prepayId", "wx" + order.get("orderId"));
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", nonce);
        pay.put("timeStamp", time);
        pay.put("sign", md5(order.get("orderId") + nonce + time));
        return pay;
    }

    private Object sendPresent(Req r) {
        User me = me(r);
        User acceptor = user(r.need("acceptorId"));
        int presentId = r.getInt("presentId", 0);
        Map<String, Object> present = null;
        for (Map<String, Object> p : presents) if ((Integer) p.get("id") == presentId) present = p;
        if (present == null) throw new ApiError(1002, "礼物不存在");
        int price = (Integer) present.get("price");
        if (me.balance < price) throw new ApiError(2016, "余额不足");
        me.balance -= price;
        acceptor.presentNum++;
        acceptor.historyIncome += price;
        acceptor.shell += price;
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("presentId", presentId);
        record.put("name", present.get("name"));
        record.put("icon", present.get("icon"));
        record.put("effect", present.get("effect"));
        record.put("price", price);
        record.put("presentNum", 1);
        record.put("fromId", me.userId);
        record.put("acceptorId", acceptor.userId);
        presentRecords.add(record);
        ImBridge.notify(me.userId, acceptor.userId, 1000, record);
        Map<String, Object> result = new LinkedHashMap<>(record);
        result.put("balance", me.balance);
        return result;
    }

    private Object presentRecords(Req r) {
        User me = me(r);
        String from = user(r.need("fromId")).userId;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> record : presentRecords) {
            if (from.equals(record.get("fromId")) && me.userId.equals(record.get("acceptorId"))) list.add(record);
        }
        return list;
    }

    // ---- helpers ----

    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(++nextId);
        user.registeredAt = System.currentTimeMillis();
        users.put(user.userId, user);
        return user;
    }

    /** A login: a new Authorization for the app's requests and a new IM token. */
    private void startSession(User user) {
        user.authorization = UUID.randomUUID().toString().replace("-", "");
        user.token = UUID.randomUUID().toString().replace("-", "");
        ImBridge.registerAccount(user.userId, user.token);
        ImBridge.putUser(user.userId, user.profile.get("nickname"), user.avatar);
    }

    public User user(String userId) {
        User user = userId == null ? null : users.get(userId.trim().toLowerCase());
        if (user == null) throw new ApiError(2004, "用户不存在");
        return user;
    }

    private User me(Req r) {
        return user(r.need("userId"));
    }

    private static void putIfGiven(User user, String key, String value) {
        if (value != null && !value.isEmpty()) user.profile.put(key, value);
    }

    private static Upload file(Req r, String name) {
        Upload upload = r.files.get(name);
        if (upload == null) throw new ApiError(1001, "缺少文件 " + name);
        return upload;
    }

    private String store(Upload upload) {
        String id = (++nextId) + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, new Stored(upload.contentType, upload.bytes));
        return baseUrl + "files/" + id;
    }

    private static List<String> albumUrls(User user) {
        List<String> urls = new ArrayList<>();
        for (Map<String, Object> photo : user.album) urls.add((String) photo.get("url"));
        return urls;
    }

    private static boolean profileComplete(User user) {
        return notEmpty(user.profile.get("nickname")) && notEmpty(user.profile.get("gender"))
                && notEmpty(user.profile.get("birthday")) && notEmpty(user.profile.get("hobby"));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("account", user.userId);
        // The number shown to people as the user's ID.
        info.put("userCode", user.userId);
        info.put("token", user.token);
        info.put("authorization", user.authorization);
        info.put("phone", user.phone);
        info.put("avatar", user.avatar);
        info.put("city", user.city);
        info.put("age", age(user));
        info.put("constellation", constellation(user));
        info.put("hometown", hometown(user));
        info.put("height", intField(user, "height"));
        info.put("weight", intField(user, "weight"));
        for (String key : new String[]{"nickname", "gender", "birthday", "userSign", "hobby", "characters", "interest",
                "date", "company", "title", "annualIncome", "university", "education", "vocation", "industry"}) {
            info.put(key, user.profile.get(key));
        }
        info.put("companyId", intField(user, "companyId"));
        info.put("annualIncomeId", intField(user, "annualIncomeId"));
        info.put("universityId", intField(user, "universityId"));
        info.put("characterList", labels(user, "characters", 8));
        info.put("interestList", labels(user, "interest", 7));
        info.put("dateList", labels(user, "date", 3));
        info.put("address", user.address == null ? null : (String) user.address.get("address"));
        info.put("videoAuth", user.videoAuth);
        info.put("authProgress", authProgress(user));
        info.put("infoProgress", infoProgress(user));
        info.put("vipType", user.vipType);
        return info;
    }

    private static int infoProgress(User user) {
        String[] keys = {"nickname", "gender", "birthday", "hobby", "userSign", "characters", "interest", "date",
                "education", "vocation"};
        int filled = user.avatar == null ? 0 : 1;
        for (String key : keys) if (notEmpty(user.profile.get(key))) filled++;
        return filled * 100 / (keys.length + 1);
    }

    /** The option entries whose ids the profile field holds ("3,7"). */
    private List<Map<String, Object>> labels(User user, String key, int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        String ids = user.profile.get(key);
        if (!notEmpty(ids)) return list;
        for (String id : ids.split(",")) {
            for (Map<String, Object> option : options.get(type)) {
                if (String.valueOf(option.get("id")).equals(id.trim())) list.add(option);
            }
        }
        return list;
    }

    private static int intField(User user, String key) {
        try {
            return Integer.parseInt(user.profile.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String hometown(User user) {
        String province = user.profile.get("province");
        String town = user.profile.get("town");
        if (province == null && town == null) return null;
        return (province == null ? "" : province) + (town == null ? "" : town);
    }

    private static Calendar birthday(User user) {
        String birthday = user.profile.get("birthday");
        if (!notEmpty(birthday) || birthday.length() < 10) return null;
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday.substring(0, 10)));
            return c;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static int age(User user) {
        Calendar birth = birthday(user);
        if (birth == null) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return Math.max(0, age);
    }

    private static String constellation(User user) {
        Calendar birth = birthday(user);
        if (birth == null) return null;
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        int month = birth.get(Calendar.MONTH);
        return birth.get(Calendar.DAY_OF_MONTH) < starts[month] ? names[month] : names[month + 1];
    }

    Map<String, Object> basicUser(User user) {
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("userId", user.userId);
        basic.put("nickname", user.profile.get("nickname"));
        basic.put("avatar", user.avatar);
        basic.put("vipType", user.vipType);
        return basic;
    }

    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Lower-case hex md5 of the UTF-8 text, as the app's Md5Utils makes it. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
