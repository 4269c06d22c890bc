// Replacement for the app's own backend: the in-memory state (accounts, sessions, social graph, media, chats, calls, money) and its JSON views.
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/**
 * Everything the server knows. All access happens while holding the Store's monitor.
 */
public final class Store {
    static final String BUCKET = "app-media";
    static final int MAX_ALBUM = 8;
    static final int CONTACT_PRICE = 50;
    static final int DIAMONDS_PER_CNY = 10;
    static final long[] LEVELS = {0, 100, 500, 1000, 3000, 6000, 10000, 20000, 50000, 100000};

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A member. Public fields so tests can read and adjust what the server holds. */
    public static final class Account {
        public final int id;
        public String mobile = "";
        public String nickname = "";
        public int sex = -1;                 // the app's values: 1 male, 0 female; -1 unset
        public String age = "";
        public String avatarUrl = "";
        public String provinceId = "";
        public String cityId = "";
        public String height = "";
        public String marriage = "";
        public String occupation = "";
        public String personalTags = "";
        public String monologue = "";
        public String weixin = "";
        public String qq = "";
        public String authedMobile = "";
        public String weixinNickname = "";
        public boolean hiddenContact, hiddenGift, hiddenRank, hiddenDialogVideo;
        public boolean doNotDisturb;
        public int clientStatus = 1;
        public String pushToken = "";
        public long diamond;                 // spendable balance
        public long profit;                  // earned diamonds not yet withdrawn
        public long charm;
        public long fortune;
        public long vipExpireAt;             // seconds
        public int userType;                 // 1 = certified anchor
        public int anchorAuth = -1;          // -1 none, 0 in review, 1 passed, 2 refused
        public int idcardAuth = -1;
        public int videoAuth = -1;
        public String videoUrl = "";
        public int dialogPrice;
        public int chatPrice;
        public int onlyVipChat;
        public int receiveOnlineNotify = 1;
        public int chatAssistant;
        public Double latitude, longitude;
        public long createdAt = now();
        public long lastActiveAt = now();
        String passwordHash = "";
        String openid = "";
        long followersSeenAt;
        long visitorsSeenAt;
        List<String> idcardImages = new ArrayList<>();

        Account(int id) {
            this.id = id;
        }

        public boolean isVip() {
            return vipExpireAt > now();
        }

        public boolean isProfileComplete() {
            return sex >= 0 && !nickname.isEmpty() && !age.isEmpty();
        }
    }

    static final class Session {
        String sid;
        String device;
        int userId;
        int clientStatus = 1;
    }

    static final class Sms {
        String token, mobile, code, type;
        long expiresAt;
        boolean used;
    }

    static final class Visit {
        int visitor, visited;
        long at;
    }

    static final class Feed {
        int id, userId;
        String content = "", city = "", fileType = "", videoUrl = "", videoImageUrl = "";
        List<String> images = new ArrayList<>();
        long createdAt = now();
        int feedAuth;                        // 0 in review, 1 passed
        Set<Integer> likes = new HashSet<>();
        long plays;
    }

    static final class Album {
        int id, userId;
        String url;
        int fileAuth;                        // 0 in review, 1 passed
    }

    static final class Chat {
        long id, seq;
        int sender, receiver;
        String contentType, content, action = "create", description = "";
        long createdAt = now();
        boolean read, delivered;
        Set<Integer> deletedBy = new HashSet<>();
    }

    static final class Dialog {
        int id;
        int sender, receiver;                // receiver 0 while a list/flash request is unanswered
        String mode = "full";                // full, list (anchor invitation), flash (random match)
        String state = "call";               // call, accept, reject, cancel, timeout, close
        String from = "", channelNo = "", description = "";
        int price, payer, payee, timeout = 30;
        long createdAt = now(), acceptedAt, billingFrom, closedAt, minutesBilled, amount;
        boolean lowBalanceWarned;
        Set<Integer> candidates = new HashSet<>();
        Set<Integer> joined = new HashSet<>();
        Set<Integer> hiddenFor = new HashSet<>();
        List<String> logs = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        Ledger ledger;
        int star;
        String comment = "", commentOptions = "";
        boolean commented;
        ScheduledFuture<?> timer;

        long duration() {
            long start = billingFrom != 0 ? billingFrom : acceptedAt;
            if (start == 0) {
                return 0;
            }
            return Math.max(0, (closedAt != 0 ? closedAt : now()) - start);
        }
    }

    static final class GiftDef {
        int id, price;
        String name;
        int rgb;
    }

    static final class GiftRecord {
        int id, giftId, num, sender, receiver;
        long diamond, at = now();
    }

    static final class Ask {
        int id, giftId, num, asker, target;
        long at = now();
        boolean done;
    }

    /** One movement of diamonds from a payer to an earner (gift, call, chat, contact). */
    static final class Ledger {
        int payer, earner, num;
        String kind, giftName = "", contactType = "", description = "";
        long diamond, at = now();
    }

    static final class Withdrawal {
        int userId, status;
        String alipay, name;
        double amount;
        long diamond, at = now();
    }

    static final class Product {
        String id, name;
        int cents, diamonds, vipDays;
    }

    static final class Payment {
        String id, type, productId, status = "unpaid";
        int userId;
        long at = now();
        List<String> errors = new ArrayList<>();
    }

    static final class Assistant {
        int id, userId, duration, auth;
        String contentType, content;
        int used;
    }

    static final class Complaint {
        int reporter, target, type;
        String content;
        List<String> images = new ArrayList<>();
        long at = now();
    }

    static final class Blob {
        String key, type;
        byte[] bytes;
        int owner;
    }

    static final class Grant {
        String key, keyId, secret, token;
        int userId;
        long expiresAt;
    }

    static final class SoftVersion {
        int code;
        String name, feature, file;
        boolean force;
        byte[] apk;
        long at = now();
    }

    // ---- state ----
    final Map<Integer, Account> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Map<Integer, LinkedHashMap<Integer, Long>> follows = new HashMap<>();
    final Map<Integer, LinkedHashMap<Integer, Long>> blacks = new HashMap<>();
    final List<Visit> visits = new ArrayList<>();
    final Map<Integer, Feed> feeds = new LinkedHashMap<>();
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final Map<Integer, Dialog> dialogs = new LinkedHashMap<>();
    final Map<Integer, GiftDef> gifts = new LinkedHashMap<>();
    final List<GiftRecord> giftRecords = new ArrayList<>();
    final Map<Integer, Ask> asks = new HashMap<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<Integer, Assistant> assistants = new LinkedHashMap<>();
    final List<Complaint> complaints = new ArrayList<>();
    final Set<String> closedNotices = new HashSet<>();
    final Set<String> contactUnlocks = new HashSet<>();
    final Map<String, Blob> blobs = new HashMap<>();
    final Map<String, Grant> grants = new HashMap<>();
    final List<SoftVersion> versions = new ArrayList<>();
    final Map<String, String> devices = new HashMap<>();
    final List<String[]> banners = new ArrayList<>();
    final Map<String, String[]> provinces = new LinkedHashMap<>();   // id -> {name, city ids...}
    final Map<String, String> cityNames = new HashMap<>();
    final Map<String, List<String>> options = new LinkedHashMap<>();
    final Map<Integer, String> commentOptions = new LinkedHashMap<>();
    final List<String> greetings = new ArrayList<>();
    int reviewVersionCode = -1;
    String serviceMobile = "400-820-0000";

    private int nextUser = 100001, nextFeed = 1, nextAlbum = 1, nextDialog = 1, nextGiftRecord = 1, nextAsk = 1,
            nextAssistant = 1;
    private long nextChat = 1;

    String base;
    /** Sender of system notices (user_type 2); never listed. */
    final Account system = new Account(10000);

    Store() {
        system.nickname = "系统通知";
        system.userType = 2;
        users.put(system.id, system);
        region("11", "北京", "1101", "北京市");
        region("12", "天津", "1201", "天津市");
        region("31", "上海", "3101", "上海市");
        region("50", "重庆", "5001", "重庆市");
        region("32", "江苏", "3201", "南京", "3202", "无锡", "3205", "苏州");
        region("33", "浙江", "3301", "杭州", "3302", "宁波", "3303", "温州");
        region("35", "福建", "3501", "福州", "3502", "厦门", "3505", "泉州");
        region("37", "山东", "3701", "济南", "3702", "青岛");
        region("42", "湖北", "4201", "武汉", "4205", "宜昌");
        region("44", "广东", "4401", "广州", "4403", "深圳", "4406", "佛山", "4419", "东莞");
        region("51", "四川", "5101", "成都", "5107", "绵阳");
        region("61", "陕西", "6101", "西安");

        List<String> ages = new ArrayList<>();
        for (int a = 18; a <= 60; a++) {
            ages.add(String.valueOf(a));
        }
        options.put("age", ages);
        List<String> heights = new ArrayList<>();
        for (int h = 150; h <= 200; h++) {
            heights.add(h + "cm");
        }
        options.put("height", heights);
        options.put("marriage", list("未婚", "离异", "已婚", "保密"));
        options.put("occupation", list("学生", "教师", "医生", "IT", "金融", "销售", "设计", "自由职业", "公务员", "其他"));
        options.put("personal_tag", list("温柔", "活泼", "幽默", "高冷", "文艺", "运动", "吃货", "旅行", "音乐", "电影"));
        options.put("dialog_price_diamond_per_minute", list("10", "20", "30", "40", "50", "60", "80", "100"));
        options.put("chat_price_diamond", list("0", "1", "2", "5", "10"));

        gift(1, "玫瑰", 1, 0xE53950);
        gift(2, "棒棒糖", 5, 0xF6A623);
        gift(3, "香水", 20, 0xB16CEA);
        gift(4, "钻戒", 99, 0x4FC3F7);
        gift(5, "跑车", 520, 0x26A69A);
        gift(6, "城堡", 1314, 0xFF7043);

        product("diamond_60", "60钻石", 600, 60, 0);
        product("diamond_300", "300钻石", 3000, 300, 0);
        product("diamond_980", "980钻石", 9800, 980, 0);
        product("diamond_1980", "1980钻石", 19800, 1980, 0);
        product("vip_30", "VIP 1个月", 3000, 0, 30);
        product("vip_90", "VIP 3个月", 7800, 0, 90);
        product("vip_365", "VIP 12个月", 23800, 0, 365);

        banners.add(new String[]{"/static/banner/1.png", "/m/products/vip"});
        banners.add(new String[]{"/static/banner/2.png", "/m/products/diamond"});
        banners.add(new String[]{"/static/banner/3.png", "app://users/radar"});

        String[] co = {"声音好听", "很有耐心", "聊得开心", "幽默风趣", "温柔体贴", "态度冷淡"};
        for (int i = 0; i < co.length; i++) {
            commentOptions.put(i + 1, co[i]);
        }
        greetings.addAll(list("你好呀，很高兴认识你~", "看了你的资料，想和你聊聊", "嗨，在忙吗？", "Hi，可以交个朋友吗？"));
    }

    private static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String s : items) {
            l.add(s);
        }
        return l;
    }

    private void region(String id, String name, String... cities) {
        String[] entry = new String[1 + cities.length / 2];
        entry[0] = name;
        for (int i = 0; i < cities.length; i += 2) {
            entry[1 + i / 2] = cities[i];
            cityNames.put(cities[i], cities[i + 1]);
        }
        provinces.put(id, entry);
    }

    private void gift(int id, String name, int price, int rgb) {
        GiftDef g = new GiftDef();
        g.id = id;
        g.name = name;
        g.price = price;
        g.rgb = rgb;
        gifts.put(id, g);
    }

    private void product(String id, String name, int cents, int diamonds, int vipDays) {
        Product p = new Product();
        p.id = id;
        p.name = name;
        p.cents = cents;
        p.diamonds = diamonds;
        p.vipDays = vipDays;
        products.put(id, p);
    }

    // ---- ids, time, randomness ----
    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Account newAccount() {
        Account a = new Account(nextUser++);
        users.put(a.id, a);
        return a;
    }

    int feedId() {
        return nextFeed++;
    }

    int albumId() {
        return nextAlbum++;
    }

    /** Call ids stay unique across the servers of one process, as a real server's stay across app runs. */
    private static final java.util.concurrent.atomic.AtomicInteger DIALOG_IDS = new java.util.concurrent.atomic.AtomicInteger();

    int dialogId() {
        return DIALOG_IDS.incrementAndGet();
    }

    int giftRecordId() {
        return nextGiftRecord++;
    }

    int askId() {
        return nextAsk++;
    }

    int assistantId() {
        return nextAssistant++;
    }

    long chatId() {
        return nextChat++;
    }

    Account user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    Account byMobile(String mobile) {
        for (Account a : users.values()) {
            if (mobile.equals(a.mobile) || mobile.equals(a.authedMobile)) {
                return a;
            }
        }
        return null;
    }

    // ---- social graph ----
    static boolean has(Map<Integer, LinkedHashMap<Integer, Long>> rel, int from, int to) {
        LinkedHashMap<Integer, Long> m = rel.get(from);
        return m != null && m.containsKey(to);
    }

    static void put(Map<Integer, LinkedHashMap<Integer, Long>> rel, int from, int to) {
        LinkedHashMap<Integer, Long> m = rel.get(from);
        if (m == null) {
            m = new LinkedHashMap<>();
            rel.put(from, m);
        }
        m.remove(to);
        m.put(to, now());
    }

    static void remove(Map<Integer, LinkedHashMap<Integer, Long>> rel, int from, int to) {
        LinkedHashMap<Integer, Long> m = rel.get(from);
        if (m != null) {
            m.remove(to);
        }
    }

    boolean blocked(int a, int b) {
        return has(blacks, a, b) || has(blacks, b, a);
    }

    List<Integer> followersOf(int id) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(id)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    int followingCount(int id) {
        LinkedHashMap<Integer, Long> m = follows.get(id);
        return m == null ? 0 : m.size();
    }

    int friendCount(int id) {
        int n = 0;
        LinkedHashMap<Integer, Long> m = follows.get(id);
        if (m != null) {
            for (Integer other : m.keySet()) {
                if (has(follows, other, id)) {
                    n++;
                }
            }
        }
        return n;
    }

    int visitorCount(int id) {
        Set<Integer> s = new HashSet<>();
        for (Visit v : visits) {
            if (v.visited == id) {
                s.add(v.visitor);
            }
        }
        return s.size();
    }

    boolean busy(int userId) {
        for (Dialog d : dialogs.values()) {
            boolean ringing = d.state.equals("call") && (d.mode.equals("full") || d.mode.equals("flash"));
            if ((d.state.equals("accept") || ringing) && (d.sender == userId || d.receiver == userId)) {
                return true;
            }
        }
        return false;
    }

    // ---- money ----
    Ledger pay(Account payer, Account earner, long diamond, String kind) {
        payer.diamond -= diamond;
        payer.fortune += diamond;
        earner.profit += diamond;
        earner.charm += diamond;
        Ledger l = new Ledger();
        l.payer = payer.id;
        l.earner = earner.id;
        l.diamond = diamond;
        l.kind = kind;
        ledger.add(l);
        return l;
    }

    static int level(long value) {
        int lv = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            if (value >= LEVELS[i]) {
                lv = i;
            }
        }
        return lv;
    }

    static long periodStart(String period) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if ("week".equals(period)) {
            int dow = c.get(Calendar.DAY_OF_WEEK);
            int back = (dow + 5) % 7;        // days since Monday
            c.add(Calendar.DAY_OF_MONTH, -back);
        } else if ("month".equals(period)) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis() / 1000L;
    }

    /** Start and end (seconds) of the given month, or of the current month when either is empty. */
    static long[] monthRange(String year, String month) {
        Calendar c = Calendar.getInstance();
        try {
            if (year != null && !year.isEmpty() && month != null && !month.isEmpty()) {
                c.set(Calendar.YEAR, Integer.parseInt(year));
                c.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            }
        } catch (NumberFormatException ignored) {
        }
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long from = c.getTimeInMillis() / 1000L;
        c.add(Calendar.MONTH, 1);
        return new long[]{from, c.getTimeInMillis() / 1000L};
    }

    // ---- media ----
    String mediaUrl(String key) {
        return base + "/" + BUCKET + "/" + key;
    }

    /** The object key an uploaded file is referred to by ("key" or "key?HxW"), or null if nothing was stored there. */
    Blob blobOf(String ref) {
        if (ref == null) {
            return null;
        }
        String key = ref.trim();
        int q = key.indexOf('?');
        if (q >= 0) {
            key = key.substring(0, q);
        }
        if (key.startsWith(base + "/" + BUCKET + "/")) {
            key = key.substring((base + "/" + BUCKET + "/").length());
        }
        return blobs.get(key);
    }

    // ---- JSON views ----
    String provinceName(String id) {
        String[] p = provinces.get(id);
        return p == null ? "" : p[0];
    }

    String cityName(String id) {
        String n = cityNames.get(id);
        return n == null ? "" : n;
    }

    int onlineStatus(Account u, boolean connected) {
        if (u.doNotDisturb) {
            return 3;
        }
        if (busy(u.id)) {
            return 1;
        }
        return connected ? 0 : 2;
    }

    static String onlineText(int status) {
        switch (status) {
            case 0:
                return "在线";
            case 1:
                return "在聊";
            case 3:
                return "勿扰";
            default:
                return "休息";
        }
    }

    static String authText(int auth) {
        switch (auth) {
            case 0:
                return "审核中";
            case 1:
                return "已认证";
            case 2:
                return "未通过";
            default:
                return "未认证";
        }
    }

    static int ageInt(String age) {
        try {
            return Integer.parseInt(age.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The shape of ChatUserDM (chat sender/receiver, gift sender): numeric id. */
    JSONObject brief(Account u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("nickname", u.nickname);
        o.put("avatar_url", u.avatarUrl);
        o.put("sex", u.sex);
        o.put("age", ageInt(u.age));
        o.put("level", u.sex == 1 ? level(u.fortune) : level(u.charm));
        return o;
    }

    /** A User as lists show it, seen by viewer (may be null). */
    JSONObject userItem(Account u, Account viewer, boolean connected) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(u.id));
        o.put("uid", String.valueOf(u.id));
        o.put("nickname", u.nickname);
        o.put("avatar_url", u.avatarUrl);
        o.put("age", u.age);
        o.put("sex", u.sex);
        o.put("monologue", u.monologue);
        o.put("personal_tags", u.personalTags);
        o.put("province_id", u.provinceId);
        o.put("province_name", provinceName(u.provinceId));
        o.put("city_id", u.cityId);
        o.put("city_name", cityName(u.cityId));
        o.put("height", u.height);
        o.put("marriage", u.marriage);
        o.put("occupation", u.occupation);
        o.put("charm", u.charm);
        o.put("fortune", u.fortune);
        o.put("charm_level", level(u.charm));
        o.put("fortune_level", level(u.fortune));
        o.put("user_type", u.userType);
        o.put("vip", u.isVip());
        o.put("dialog_price_diamond_per_minute", u.dialogPrice);
        o.put("chat_price_diamond", u.chatPrice);
        int st = onlineStatus(u, connected);
        o.put("online_status", st);
        o.put("online_status_text", onlineText(st));
        o.put("idcard_auth", u.idcardAuth);
        o.put("idcard_auth_text", authText(u.idcardAuth));
        o.put("video_auth", u.videoAuth);
        o.put("video_auth_text", authText(u.videoAuth));
        o.put("anchor_auth", u.anchorAuth);
        o.put("cover_url", coverOf(u));
        o.put("following", viewer != null && has(follows, viewer.id, u.id));
        o.put("blacking", viewer != null && has(blacks, viewer.id, u.id));
        o.put("blacked", viewer != null && has(blacks, u.id, viewer.id));
        o.put("distance", distance(viewer, u));
        o.put("is_profile_complete", u.isProfileComplete());
        return o;
    }

    String coverOf(Account u) {
        for (Album a : albums.values()) {
            if (a.userId == u.id && a.fileAuth == 1) {
                return a.url;
            }
        }
        return u.avatarUrl;
    }

    static double km(Account a, Account b) {
        double r = 6371.0;
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    String distance(Account viewer, Account u) {
        if (viewer == null || viewer == u || viewer.latitude == null || u.latitude == null) {
            return "";
        }
        double d = km(viewer, u);
        return d < 1 ? Math.max(10, Math.round(d * 1000 / 10) * 10) + "m" : String.format(Locale.US, "%.1fkm", d);
    }

    JSONArray albumsOf(Account u, boolean all) {
        JSONArray arr = new JSONArray();
        for (Album a : albums.values()) {
            if (a.userId == u.id && (all || a.fileAuth == 1)) {
                arr.add(albumJson(a));
            }
        }
        return arr;
    }

    static JSONObject albumJson(Album a) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(a.id));
        o.put("image_url", a.url);
        o.put("file_auth", a.fileAuth);
        return o;
    }

    /** Gifts a user received (or, for men, sent), summed per gift. */
    JSONArray userGifts(Account u) {
        Map<Integer, Integer> nums = new LinkedHashMap<>();
        for (GiftRecord g : giftRecords) {
            if ((u.sex == 1 ? g.sender : g.receiver) == u.id) {
                Integer n = nums.get(g.giftId);
                nums.put(g.giftId, (n == null ? 0 : n) + g.num);
            }
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<Integer, Integer> e : nums.entrySet()) {
            JSONObject o = giftJson(gifts.get(e.getKey()));
            o.put("num", e.getValue());
            arr.add(o);
        }
        return arr;
    }

    JSONObject giftJson(GiftDef g) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(g.id));
        o.put("name", g.name);
        o.put("image_url", base + "/static/gift/" + g.id + ".png");
        o.put("price", g.price);
        o.put("highlight", g.price >= 520 ? 1 : 0);
        return o;
    }

    JSONArray balances(Account u) {
        JSONArray arr = new JSONArray();
        JSONObject d = new JSONObject(true);
        d.put("type", "DIAMOND");
        d.put("name", "钻石");
        d.put("icon_url", base + "/static/icon/diamond.png");
        d.put("amount", String.valueOf(u.diamond));
        d.put("day", 0);
        d.put("charge_url", base + "/m/products/diamond");
        arr.add(d);
        JSONObject v = new JSONObject(true);
        v.put("type", "VIP");
        v.put("name", "VIP会员");
        v.put("icon_url", base + "/static/icon/vip.png");
        long left = u.vipExpireAt - now();
        int days = left > 0 ? (int) ((left + 86399) / 86400) : 0;
        v.put("amount", u.isVip() ? "已开通" : "未开通");
        v.put("day", days);
        v.put("charge_url", base + "/m/products/vip");
        arr.add(v);
        return arr;
    }

    /** The logged-in member's own full profile. */
    JSONObject selfProfile(Account u, boolean connected) {
        JSONObject o = userItem(u, null, connected);
        o.remove("following");
        o.remove("blacking");
        o.remove("blacked");
        o.put("mobile", u.mobile);
        o.put("authed_mobile", u.authedMobile);
        o.put("weixin", u.weixin);
        o.put("qq", u.qq);
        o.put("weixin_nickname", u.weixinNickname);
        o.put("video_url", u.videoUrl);
        o.put("diamond", String.valueOf(u.diamond));
        o.put("balances", balances(u));
        o.put("vip_expire_at", u.vipExpireAt);
        o.put("vip_remind", u.isVip() && u.vipExpireAt - now() < 3 * 86400);
        o.put("hidden_contact", u.hiddenContact);
        o.put("hidden_gift", u.hiddenGift);
        o.put("hidden_rank", u.hiddenRank);
        o.put("hidden_dialog_video", u.hiddenDialogVideo);
        o.put("only_vip_chat", u.onlyVipChat);
        o.put("next_step", u.isProfileComplete() ? "" : "complete_profile");
        o.put("follower_num", followersOf(u.id).size());
        o.put("follow_num", followingCount(u.id));
        o.put("friend_num", friendCount(u.id));
        o.put("visitor_num", visitorCount(u.id));
        boolean newFollower = false;
        for (Integer f : followersOf(u.id)) {
            if (follows.get(f).get(u.id) > u.followersSeenAt) {
                newFollower = true;
            }
        }
        boolean newVisitor = false;
        for (Visit v : visits) {
            if (v.visited == u.id && v.at > u.visitorsSeenAt) {
                newVisitor = true;
            }
        }
        o.put("new_follower", newFollower);
        o.put("new_visitor", newVisitor);
        JSONArray al = albumsOf(u, true);
        o.put("albums", al);
        o.put("album_num", al.size());
        o.put("max_album_num", MAX_ALBUM);
        o.put("user_gifts", userGifts(u));
        o.put("personal_tag_options", options.get("personal_tag"));
        o.put("can_view_contact", true);
        return o;
    }

    /** Another member's profile as viewer sees it. */
    JSONObject otherProfile(Account u, Account viewer, boolean connected) {
        JSONObject o = userItem(u, viewer, connected);
        JSONArray al = albumsOf(u, false);
        o.put("albums", al);
        o.put("album_num", al.size());
        o.put("max_album_num", MAX_ALBUM);
        o.put("user_gifts", u.hiddenGift ? new JSONArray() : userGifts(u));
        o.put("hidden_gift", u.hiddenGift);
        o.put("hidden_contact", u.hiddenContact);
        o.put("follower_num", followersOf(u.id).size());
        o.put("follow_num", followingCount(u.id));
        o.put("friend_num", friendCount(u.id));
        o.put("video_url", u.videoAuth == 1 ? u.videoUrl : "");
        boolean vip = viewer != null && viewer.isVip();
        o.put("can_view_contact", vip);
        o.put("view_contact_description", u.hiddenContact ? "对方未公开联系方式"
                : "VIP会员消耗" + CONTACT_PRICE + "钻石可查看联系方式");
        o.put("weixin", contactShown(u, viewer, "weixin", u.weixin));
        o.put("qq", contactShown(u, viewer, "qq", u.qq));
        o.put("mobile", contactShown(u, viewer, "mobile", u.mobile));
        if (u.userType == 1 && u.dialogPrice > 0) {
            o.put("dialog_tip", "接通后" + u.dialogPrice + "钻石/分钟");
            o.put("dialog_tip_duration", 3);
            o.put("dialog_tip_wait", 5);
        } else {
            o.put("dialog_tip", "");
        }
        return o;
    }

    String contactShown(Account u, Account viewer, String type, String value) {
        if (value.isEmpty() || u.hiddenContact) {
            return "";
        }
        if (viewer != null && contactUnlocks.contains(viewer.id + ":" + u.id + ":" + type)) {
            return value;
        }
        return value.length() <= 2 ? "****" : value.substring(0, 2) + "****";
    }

    /** ChatMsgDM / Chat JSON. */
    JSONObject chatJson(Chat c) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(c.id));
        o.put("seq", c.seq);
        o.put("action", c.action);
        o.put("content_type", c.contentType);
        o.put("content", c.content);
        o.put("created_at", c.createdAt);
        o.put("description", c.description);
        o.put("sender", brief(users.get(c.sender)));
        o.put("receiver", brief(users.get(c.receiver)));
        o.put("is_sound", c.contentType.endsWith("/normal"));
        o.put("prompts", c.contentType.endsWith("/normal"));   // the top tip shows for ordinary messages
        o.put("message_id", "");
        return o;
    }
}
