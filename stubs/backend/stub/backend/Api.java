// Replacement for the app's own backend: the /api endpoints (sessions, profiles, social, feeds, chat, calls, gifts, wallet, uploads).
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Handler;
import stub.backend.BackendServer.Part;
import stub.backend.BackendServer.Req;
import stub.backend.Store.Account;

/**
 * Each handler runs with the Store lock held and returns the body fields of a success envelope, or throws ApiError.
 */
final class Api {
    final Map<String, Handler> routes = new HashMap<>();
    private final BackendServer server;
    private final Store st;
    private final Push push;

    Api(BackendServer server) {
        this.server = server;
        this.st = server.store;
        this.push = server.push;
        sessions();
        profiles();
        social();
        media();
        chats();
        dialogs();
        gifts();
        wallet();
        system();
    }

    // ---- helpers ----

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    static Account me(Req r) {
        if (r.me == null) {
            throw new ApiError(BackendServer.NEED_LOGIN, "请先登录");
        }
        return r.me;
    }

    private Account other(Req r, String param) {
        Account a = st.user(r.p(param));
        if (a == null) {
            throw new ApiError(-1, "用户不存在");
        }
        return a;
    }

    private static JSONObject ok(String reason) {
        JSONObject o = new JSONObject(true);
        o.put("error_reason", reason);
        return o;
    }

    private boolean online(Account a) {
        return push.online(a.id);
    }

    private JSONObject item(Account u, Account viewer) {
        return st.userItem(u, viewer, online(u));
    }

    private String page(String path) {
        return st.base + path;
    }

    /** One page of a list: {key: [...], current_page, total_page, per_page}. */
    private static <T> JSONObject paged(Req r, List<T> all, String key, Function<T, Object> view) {
        int per = r.i("per_page", 20);
        if (per <= 0) {
            per = 20;
        }
        int total = Math.max(1, (all.size() + per - 1) / per);
        int page = Math.min(Math.max(1, r.i("page", 1)), total);
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) {
            arr.add(view.apply(all.get(i)));
        }
        JSONObject o = new JSONObject(true);
        o.put(key, arr);
        o.put("current_page", page);
        o.put("total_page", total);
        o.put("per_page", per);
        return o;
    }

    /** Members a viewer may see in lists: profile filled in, not the viewer, no block either way. */
    private List<Account> visibleTo(Account me) {
        List<Account> out = new ArrayList<>();
        for (Account a : st.users.values()) {
            if (a != me && a.userType != 2 && !a.nickname.isEmpty() && (me == null || !st.blocked(me.id, a.id))) {
                out.add(a);
            }
        }
        return out;
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private Store.Sms checkCode(Req r, String type, String mobile) {
        Store.Sms s = st.sms.get(r.p("sms_token"));
        if (s == null || s.used || !s.mobile.equals(mobile) || !s.type.equals(type) || s.expiresAt < Store.now()) {
            throw new ApiError(-1, "验证码已失效，请重新获取");
        }
        if (!s.code.equals(r.p("auth_code"))) {
            throw new ApiError(-1, "验证码错误");
        }
        s.used = true;
        return s;
    }

    /** Binds the member to the request's session (or a new one) and answers the member's profile with the sid. */
    private JSONObject login(Req r, Account a) {
        Store.Session s = r.session;
        if (s == null) {
            s = new Store.Session();
            s.sid = Store.token(16);
            st.sessions.put(s.sid, s);
        }
        if (s.userId != 0 && s.userId != a.id) {
            push.kick(s.sid);
        }
        s.userId = a.id;
        a.lastActiveAt = Store.now();
        r.sid = s.sid;
        JSONObject o = st.selfProfile(a, online(a));
        o.put("sid", s.sid);
        o.put("error_reason", "登录成功");
        return o;
    }

    // ---- devices, sessions, accounts ----

    private void sessions() {
        on("/api/devices/active", r -> {
            String device = Store.sha256(r.p("imei") + "|" + r.p("imsi") + "|" + r.p("mac") + "|" + r.p("hardware"));
            st.devices.put(device, r.p("hardware") + " " + r.p("width_height"));
            if (r.session != null) {
                return ok("");
            }
            Store.Session s = new Store.Session();
            s.sid = Store.token(16);
            s.device = device;
            st.sessions.put(s.sid, s);
            r.sid = s.sid;
            JSONObject o = ok("");
            o.put("sid", s.sid);
            return o;
        });
        on("/api/users/send_auth_code", r -> {
            String type = r.p("sms_type");
            String mobile = r.p("mobile");
            if (!mobile.matches("\\d{5,15}")) {
                throw new ApiError(-1, "请输入正确的手机号");
            }
            Account owner = st.byMobile(mobile);
            if (type.equals("register") && owner != null) {
                throw new ApiError(-1, "该手机号已注册，请直接登录");
            } else if (type.equals("password") && owner == null) {
                throw new ApiError(-1, "该手机号尚未注册");
            } else if (type.equals("auth_mobile")) {
                Account me = me(r);
                if (owner != null && owner != me) {
                    throw new ApiError(-1, "该手机号已绑定其他账号");
                }
            } else if (!type.equals("login") && !type.equals("register") && !type.equals("password")) {
                throw new ApiError(-1, "未知的验证码类型");
            }
            Store.Sms s = new Store.Sms();
            s.token = Store.token(12);
            s.mobile = mobile;
            s.code = Store.digits(6);
            s.type = type;
            s.expiresAt = Store.now() + 600;
            st.sms.put(s.token, s);
            st.lastCode.put(mobile, s.code);
            System.out.println("[backend] SMS to +" + (r.p("tel").isEmpty() ? "86" : r.p("tel")) + " " + mobile
                    + ": your " + type + " code is " + s.code);
            JSONObject o = ok("验证码已发送");
            o.put("sms_token", s.token);
            return o;
        });
        on("/api/users/mobile_login", r -> {
            String mobile = r.p("mobile");
            checkCode(r, "login", mobile);
            Account a = st.byMobile(mobile);
            if (a == null) {
                a = st.newAccount();
                a.mobile = mobile;
                a.authedMobile = mobile;
            }
            return login(r, a);
        });
        on("/api/users/register", r -> {
            String mobile = r.p("mobile");
            if (r.p("password").length() < 6) {
                throw new ApiError(-1, "密码至少6位");
            }
            checkCode(r, "register", mobile);
            if (st.byMobile(mobile) != null) {
                throw new ApiError(-1, "该手机号已注册，请直接登录");
            }
            Account a = st.newAccount();
            a.mobile = mobile;
            a.authedMobile = mobile;
            a.passwordHash = Store.sha256(a.id + ":" + r.p("password"));
            return login(r, a);
        });
        on("/api/users/reset_password", r -> {
            String mobile = r.p("mobile");
            if (r.p("password").length() < 6) {
                throw new ApiError(-1, "密码至少6位");
            }
            checkCode(r, "password", mobile);
            Account a = st.byMobile(mobile);
            if (a == null) {
                throw new ApiError(-1, "该手机号尚未注册");
            }
            a.passwordHash = Store.sha256(a.id + ":" + r.p("password"));
            return ok("密码已重置");
        });
        on("/api/users/third_auth", r -> {
            String third = r.p("third_name");
            String openid = r.p("openid").isEmpty() ? r.p("access_token") : r.p("openid");
            if (!"weixin".equals(third) || openid.isEmpty()) {
                throw new ApiError(-1, "授权失败，请重试");
            }
            Account a = null;
            for (Account u : st.users.values()) {
                if (openid.equals(u.openid)) {
                    a = u;
                }
            }
            if (a == null) {
                a = st.newAccount();
                a.openid = openid;
                a.weixinNickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
            }
            return login(r, a);
        });
        on("/api/users/logout", r -> {
            Store.Session s = new Store.Session();
            s.sid = Store.token(16);
            if (r.session != null) {
                s.device = r.session.device;
                st.sessions.remove(r.sid);
                push.kick(r.sid);
            }
            st.sessions.put(s.sid, s);
            r.sid = s.sid;
            JSONObject o = ok("已退出登录");
            o.put("sid", s.sid);
            return o;
        });
        on("/api/users/push_token", r -> {
            me(r).pushToken = r.p("push_token");
            return ok("");
        });
        on("/api/users/client_status", r -> {
            if (r.session == null) {
                throw new ApiError(BackendServer.NEED_LOGIN, "请先登录");
            }
            int status = r.i("client_status", 1);
            r.session.clientStatus = status;
            if (r.me != null) {
                r.me.clientStatus = status;
            }
            return ok("");
        });
        on("/api/users/auth_version", r -> {
            JSONObject o = ok("");
            o.put("is_auth_version", st.reviewVersionCode >= 0 && r.i("version_code", -2) == st.reviewVersionCode);
            return o;
        });
        on("/api/soft_versions/upgrade", r -> {
            int current = r.i("version_code", 0);
            Store.SoftVersion best = null;
            for (Store.SoftVersion v : st.versions) {
                if (v.code > current && (best == null || v.code > best.code)) {
                    best = v;
                }
            }
            if (best == null) {
                JSONObject o = ok("已是最新版本");
                o.put("file_url", "");
                o.put("has_new_version", false);
                return o;
            }
            JSONObject o = ok("发现新版本 " + best.name);
            o.put("id", best.code);
            o.put("file_url", best.file);
            o.put("version_name", best.name);
            o.put("version_code", String.valueOf(best.code));
            o.put("feature", best.feature);
            o.put("platform", "android");
            o.put("force_update", best.force ? 1 : 0);
            o.put("updated_at", best.at);
            o.put("created_at_text", new java.text.SimpleDateFormat("yyyy-MM-dd").format(best.at * 1000));
            o.put("has_new_version", true);
            o.put("size", String.valueOf(best.apk.length));
            o.put("package_size_text", String.format(Locale.US, "%.1fM", best.apk.length / 1048576.0));
            o.put("md5", BackendServer.md5(best.apk).toLowerCase());
            return o;
        });
        on("/api/ws", r -> {
            Account me = me(r);
            JSONObject o = ok("");
            o.put("ws_client_url", push.urlFor(r.sid));
            o.put("icomet_url", "");
            me.lastActiveAt = Store.now();
            return o;
        });
        on("/api/ws/ack", r -> {
            // an unknown id was acknowledged before: the client retries until it sees error 0
            push.ack(r.p("frame"));
            return ok("");
        });
        on("/upload/prepare", r -> {
            Account me = me(r);
            String name = r.p("filename");
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
            if (!ext.matches("\\.[a-z0-9]{1,5}")) {
                ext = "";
            }
            Store.Grant g = new Store.Grant();
            g.key = "u" + me.id + "/" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
                    + "/" + Store.token(8) + ext;
            g.keyId = "STS." + Store.token(8);
            g.secret = Store.token(16);
            g.token = Store.token(24);
            g.userId = me.id;
            g.expiresAt = Store.now() + 3600;
            st.grants.put(g.key, g);
            JSONObject o = ok("");
            o.put("endpoint", st.base);
            o.put("access_key_id", g.keyId);
            o.put("access_key_secret", g.secret);
            o.put("security_token", g.token);
            o.put("bucket", Store.BUCKET);
            o.put("upload_filename", g.key);
            return o;
        });
    }

    // ---- profiles, settings, verification ----

    private void profiles() {
        on("/api/users/profile", r -> {
            Account me = me(r);
            String id = r.p("user_id");
            if (id.isEmpty() || id.equals(String.valueOf(me.id))) {
                return st.selfProfile(me, online(me));
            }
            Account u = other(r, "user_id");
            Store.Visit v = new Store.Visit();
            v.visitor = me.id;
            v.visited = u.id;
            v.at = Store.now();
            st.visits.add(v);
            return st.otherProfile(u, me, online(u));
        });
        on("/api/users/update", r -> {
            Account me = me(r);
            if (r.has("sex")) {
                int sex = r.i("sex", -1);
                if (sex != 1 && sex != 0) {
                    throw new ApiError(-1, "请选择性别");
                }
                me.sex = sex;
            }
            if (r.has("nickname")) {
                String n = r.p("nickname");
                if (n.isEmpty() || n.length() > 16) {
                    throw new ApiError(-1, "昵称长度为1-16个字");
                }
                me.nickname = n;
            }
            if (r.has("age")) {
                int age = Store.ageInt(r.p("age"));
                if (age < 18 || age > 99) {
                    throw new ApiError(-1, "年龄需在18岁以上");
                }
                me.age = String.valueOf(age);
            }
            Part avatar = r.files.get("avatar");
            if (avatar != null) {
                if (avatar.bytes.length == 0) {
                    throw new ApiError(-1, "头像上传失败");
                }
                me.avatarUrl = st.mediaUrl(storeFile(me, "avatar", avatar));
            } else if (r.has("avatar")) {
                Store.Blob b = st.blobOf(r.p("avatar"));
                if (b != null) {
                    me.avatarUrl = st.mediaUrl(b.key);
                } else if (r.p("avatar").startsWith("http://") || r.p("avatar").startsWith("https://")) {
                    me.avatarUrl = r.p("avatar");
                } else {
                    throw new ApiError(-1, "头像上传失败");
                }
            }
            if (r.has("province_id")) {
                if (!st.provinces.containsKey(r.p("province_id"))) {
                    throw new ApiError(-1, "请选择正确的地区");
                }
                me.provinceId = r.p("province_id");
            }
            if (r.has("city_id")) {
                if (st.cityName(r.p("city_id")).isEmpty()) {
                    throw new ApiError(-1, "请选择正确的地区");
                }
                me.cityId = r.p("city_id");
            }
            if (r.has("height")) {
                me.height = r.p("height");
            }
            if (r.has("marriage")) {
                me.marriage = r.p("marriage");
            }
            if (r.has("occupation")) {
                me.occupation = r.p("occupation");
            }
            if (r.has("personal_tags")) {
                me.personalTags = r.p("personal_tags");
            }
            if (r.has("monologue")) {
                me.monologue = r.p("monologue");
            }
            if (r.has("mobile")) {
                me.mobile = r.p("mobile");
            }
            if (r.has("weixin")) {
                me.weixin = r.p("weixin");
            }
            if (r.has("qq")) {
                me.qq = r.p("qq");
            }
            if (r.has("hidden_contact")) {
                me.hiddenContact = flag(r.p("hidden_contact"));
            }
            if (r.has("hidden_gift")) {
                me.hiddenGift = flag(r.p("hidden_gift"));
            }
            if (r.has("hidden_rank")) {
                me.hiddenRank = flag(r.p("hidden_rank"));
            }
            if (r.has("hidden_dialog_video")) {
                me.hiddenDialogVideo = flag(r.p("hidden_dialog_video"));
            }
            if (r.has("online_status")) {
                me.doNotDisturb = r.i("online_status", 0) == 3;
            }
            JSONObject o = st.selfProfile(me, online(me));
            o.put("error_reason", "保存成功");
            return o;
        });
        on("/api/users/options", r -> {
            List<String> l = st.options.get(r.p("option_type"));
            if (l == null) {
                throw new ApiError(-1, "未知的选项类型");
            }
            JSONObject o = ok("");
            o.put("list", l);
            return o;
        });
        on("/api/provinces", r -> {
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, String[]> p : st.provinces.entrySet()) {
                JSONObject po = new JSONObject(true);
                po.put("id", p.getKey());
                po.put("name", p.getValue()[0]);
                JSONArray cities = new JSONArray();
                for (int i = 1; i < p.getValue().length; i++) {
                    JSONObject c = new JSONObject(true);
                    c.put("id", p.getValue()[i]);
                    c.put("name", st.cityName(p.getValue()[i]));
                    cities.add(c);
                }
                po.put("cities", cities);
                arr.add(po);
            }
            JSONObject o = ok("");
            o.put("provinces", arr);
            return o;
        });
        on("/api/users/about", r -> {
            JSONObject o = ok("");
            o.put("service_mobile", st.serviceMobile);
            return o;
        });
        on("/api/users/contact_auth", r -> {
            Account me = me(r);
            String third = r.p("third_name");
            if (third.equals("weixin")) {
                String openid = r.p("openid").isEmpty() ? r.p("access_token") : r.p("openid");
                if (openid.isEmpty()) {
                    throw new ApiError(-1, "授权失败，请重试");
                }
                for (Account u : st.users.values()) {
                    if (u != me && openid.equals(u.openid)) {
                        throw new ApiError(-1, "该微信已绑定其他账号");
                    }
                }
                me.openid = openid;
                me.weixinNickname = "微信用户" + openid.substring(Math.max(0, openid.length() - 4));
            } else {
                String mobile = r.p("mobile");
                checkCode(r, "auth_mobile", mobile);
                Account owner = st.byMobile(mobile);
                if (owner != null && owner != me) {
                    throw new ApiError(-1, "该手机号已绑定其他账号");
                }
                me.authedMobile = mobile;
                if (me.mobile.isEmpty()) {
                    me.mobile = mobile;
                }
            }
            JSONObject o = st.selfProfile(me, online(me));
            o.put("error_reason", "绑定成功");
            return o;
        });
        on("/api/users/contact", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            String type = r.p("contact_type");
            String value = type.equals("weixin") ? u.weixin : type.equals("qq") ? u.qq : type.equals("mobile") ? u.mobile : null;
            if (value == null) {
                throw new ApiError(-1, "未知的联系方式");
            }
            if (u.hiddenContact || value.isEmpty()) {
                throw new ApiError(-1, "对方未公开该联系方式");
            }
            String unlock = me.id + ":" + u.id + ":" + type;
            if (!st.contactUnlocks.contains(unlock) && u != me) {
                if (!me.isVip()) {
                    throw new ApiError(-401, "开通VIP会员后才能查看联系方式，是否开通？", page("/m/products/vip"));
                }
                if (!"1".equals(r.p("fee"))) {
                    throw new ApiError(-402, "查看联系方式需要消耗" + Store.CONTACT_PRICE + "钻石，确定查看吗？");
                }
                if (me.diamond < Store.CONTACT_PRICE) {
                    throw new ApiError(-1, "钻石余额不足，请先充值", page("/m/products/diamond"));
                }
                Store.Ledger l = st.pay(me, u, Store.CONTACT_PRICE, "contact");
                l.contactType = type;
                l.description = me.nickname + "查看了你的联系方式";
                st.contactUnlocks.add(unlock);
            }
            JSONObject o = ok("");
            o.put("id", String.valueOf(u.id));
            o.put(type, value);
            o.put("diamond", String.valueOf(me.diamond));
            return o;
        });
        on("/api/users/properties", r -> {
            Account me = me(r);
            JSONObject o = ok("");
            o.put("dialog_price_diamond_per_minute", me.dialogPrice);
            o.put("chat_price_diamond", me.chatPrice);
            o.put("only_vip_chat", me.onlyVipChat);
            o.put("receive_online_notify", me.receiveOnlineNotify);
            o.put("chat_assistant", me.chatAssistant);
            return o;
        });
        on("/api/users/update_properties", r -> {
            Account me = me(r);
            if ((r.has("dialog_price_diamond_per_minute") || r.has("chat_price_diamond")) && me.userType != 1) {
                throw new ApiError(-1, "认证主播才能设置价格");
            }
            if (r.has("dialog_price_diamond_per_minute")) {
                if (!st.options.get("dialog_price_diamond_per_minute").contains(r.p("dialog_price_diamond_per_minute"))) {
                    throw new ApiError(-1, "价格不在可选范围内");
                }
                me.dialogPrice = r.i("dialog_price_diamond_per_minute", me.dialogPrice);
            }
            if (r.has("chat_price_diamond")) {
                if (!st.options.get("chat_price_diamond").contains(r.p("chat_price_diamond"))) {
                    throw new ApiError(-1, "价格不在可选范围内");
                }
                me.chatPrice = r.i("chat_price_diamond", me.chatPrice);
            }
            if (r.has("only_vip_chat")) {
                me.onlyVipChat = r.i("only_vip_chat", 0) == 1 ? 1 : 0;
            }
            if (r.has("receive_online_notify")) {
                me.receiveOnlineNotify = r.i("receive_online_notify", 0) == 1 ? 1 : 0;
            }
            if (r.has("chat_assistant")) {
                me.chatAssistant = r.i("chat_assistant", 0) == 1 ? 1 : 0;
            }
            return ok("设置成功");
        });
        on("/api/users/id_card", r -> {
            Account me = me(r);
            if (r.post()) {
                Part hold = r.files.get("hold_face_image");
                Part face = r.files.get("face_image");
                if (hold == null || face == null || hold.bytes.length == 0 || face.bytes.length == 0) {
                    throw new ApiError(-1, "请上传手持身份证照片和身份证正面照片");
                }
                if (me.idcardAuth == 1) {
                    throw new ApiError(-1, "您已通过实名认证");
                }
                me.idcardImages.clear();
                me.idcardImages.add(storeFile(me, "idcard", hold));
                me.idcardImages.add(storeFile(me, "idcard", face));
                me.idcardAuth = 0;
            }
            JSONObject o = ok(r.post() ? "提交成功，请等待审核" : "");
            o.put("auth", me.idcardAuth);
            o.put("auth_text", Store.authText(me.idcardAuth));
            o.put("description", me.idcardAuth == 0 ? "资料已提交，预计24小时内完成审核"
                    : me.idcardAuth == 1 ? "您已通过实名认证"
                    : me.idcardAuth == 2 ? "认证未通过，请重新提交" : "请上传手持身份证照片和身份证正面照片");
            return o;
        });
        on("/api/users/video_auth", r -> {
            Account me = me(r);
            Store.Blob b = st.blobOf(r.p("video_oss_url"));
            if (b == null) {
                throw new ApiError(-1, "视频未上传成功，请重试");
            }
            me.videoUrl = st.mediaUrl(b.key);
            me.videoAuth = 0;
            JSONObject o = st.selfProfile(me, online(me));
            o.put("error_reason", "提交成功，请等待审核");
            return o;
        });
        on("/api/users/anchor_auth", r -> {
            Account me = me(r);
            if (me.userType == 1) {
                throw new ApiError(-1, "您已是认证主播");
            }
            if (me.anchorAuth == 0) {
                throw new ApiError(-1, "资料已提交，正在审核中");
            }
            int approved = 0;
            for (Store.Album a : st.albums.values()) {
                if (a.userId == me.id && a.fileAuth == 1) {
                    approved++;
                }
            }
            if (me.authedMobile.isEmpty()) {
                throw new ApiError(-1, "请先绑定手机号");
            } else if (!me.isProfileComplete()) {
                throw new ApiError(-1, "请先完善资料");
            } else if (approved < 4) {
                throw new ApiError(-1, "请至少上传4张审核通过的相册照片");
            } else if (me.idcardAuth != 1) {
                throw new ApiError(-1, "请先完成实名认证");
            } else if (me.videoAuth != 1) {
                throw new ApiError(-1, "请先完成视频认证");
            }
            me.anchorAuth = 0;
            return ok("申请已提交，请等待审核");
        });
    }

    private String storeFile(Account me, String kind, Part p) {
        String ext = p.filename != null && p.filename.lastIndexOf('.') >= 0
                ? p.filename.substring(p.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = ".jpg";
        }
        Store.Blob b = new Store.Blob();
        b.key = kind + "/" + me.id + "/" + Store.token(8) + ext;
        b.bytes = p.bytes;
        b.type = p.type;
        b.owner = me.id;
        st.blobs.put(b.key, b);
        return b.key;
    }

    /** What the moderators do for a member: everything waiting for review passes. */
    void moderate(Account u) {
        if (u == null) {
            return;
        }
        for (Store.Album a : st.albums.values()) {
            if (a.userId == u.id && a.fileAuth == 0) {
                a.fileAuth = 1;
            }
        }
        for (Store.Feed f : st.feeds.values()) {
            if (f.userId == u.id && f.feedAuth == 0) {
                f.feedAuth = 1;
            }
        }
        for (Store.Assistant a : st.assistants.values()) {
            if (a.userId == u.id && a.auth == 0) {
                a.auth = 1;
            }
        }
        if (u.idcardAuth == 0) {
            u.idcardAuth = 1;
        }
        if (u.videoAuth == 0) {
            u.videoAuth = 1;
        }
        if (u.anchorAuth == 0) {
            u.anchorAuth = 1;
            u.userType = 1;
            if (u.dialogPrice == 0) {
                u.dialogPrice = Integer.parseInt(st.options.get("dialog_price_diamond_per_minute").get(0));
            }
            sendChat(st.system, u, "notify/normal", notice("认证通过", "恭喜你成为认证主播，快去设置通话价格吧", "app://main"), "open_vip");
        }
    }

    // ---- social graph and lists ----

    private void social() {
        on("/api/friends/follow", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            if (u == me) {
                throw new ApiError(-1, "不能关注自己");
            }
            if (Store.has(st.blacks, u.id, me.id)) {
                throw new ApiError(-1, "对方已将你拉黑，无法关注");
            }
            if (Store.has(st.blacks, me.id, u.id)) {
                throw new ApiError(-1, "你已将对方拉黑，请先移出黑名单");
            }
            if (!Store.has(st.follows, me.id, u.id)) {
                Store.put(st.follows, me.id, u.id);
            }
            return ok("关注成功");
        });
        on("/api/friends/unfollow", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            Store.remove(st.follows, me.id, u.id);
            return ok("已取消关注");
        });
        on("/api/friends/black", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            if (u == me) {
                throw new ApiError(-1, "不能拉黑自己");
            }
            Store.put(st.blacks, me.id, u.id);
            Store.remove(st.follows, me.id, u.id);
            Store.remove(st.follows, u.id, me.id);
            return ok("已加入黑名单");
        });
        on("/api/friends/unblack", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            if (!Store.has(st.blacks, me.id, u.id)) {
                throw new ApiError(-1, "对方不在黑名单中");
            }
            Store.remove(st.blacks, me.id, u.id);
            return ok("已移出黑名单");
        });
        on("/api/friends", r -> {
            final Account me = me(r);
            int type = r.i("follow_type", 0);
            final Map<Integer, Long> at = new LinkedHashMap<>();
            if (type == 1) {
                for (Integer f : st.followersOf(me.id)) {
                    at.put(f, st.follows.get(f).get(me.id));
                }
                me.followersSeenAt = Store.now();
            } else {
                LinkedHashMap<Integer, Long> mine = st.follows.get(me.id);
                if (mine != null) {
                    for (Map.Entry<Integer, Long> e : mine.entrySet()) {
                        if (type != 2 || Store.has(st.follows, e.getKey(), me.id)) {
                            at.put(e.getKey(), e.getValue());
                        }
                    }
                }
            }
            List<Integer> ids = new ArrayList<>(at.keySet());
            Collections.sort(ids, (a, b) -> Long.compare(at.get(b), at.get(a)));
            return paged(r, ids, "users", id -> {
                JSONObject o = item(st.users.get(id), me);
                o.put("follow_at", at.get(id));
                return o;
            });
        });
        on("/api/friends/blacks", r -> {
            final Account me = me(r);
            final LinkedHashMap<Integer, Long> mine = st.blacks.get(me.id);
            List<Integer> ids = mine == null ? new ArrayList<Integer>() : new ArrayList<>(mine.keySet());
            Collections.reverse(ids);
            return paged(r, ids, "users", id -> {
                JSONObject o = item(st.users.get(id), me);
                o.put("follow_at", mine.get(id));
                return o;
            });
        });
        on("/api/users/visitors", r -> {
            final Account me = me(r);
            Account whose = r.p("user_id").isEmpty() ? me : other(r, "user_id");
            final Map<Integer, Long> last = new LinkedHashMap<>();
            for (Store.Visit v : st.visits) {
                if (v.visited == whose.id && !st.blocked(me.id, v.visitor)) {
                    last.put(v.visitor, v.at);
                }
            }
            if (whose == me) {
                me.visitorsSeenAt = Store.now();
            }
            List<Integer> ids = new ArrayList<>(last.keySet());
            Collections.sort(ids, (a, b) -> Long.compare(last.get(b), last.get(a)));
            return paged(r, ids, "users", id -> {
                JSONObject o = item(st.users.get(id), me);
                o.put("visit_at", last.get(id));
                return o;
            });
        });
        on("/api/users/recommend", r -> {
            final Account me = me(r);
            List<Account> l = visibleTo(me);
            Collections.sort(l, Comparator.<Account>comparingInt(a -> a.userType == 1 ? 0 : 1)
                    .thenComparingInt(a -> me.sex >= 0 && a.sex >= 0 && a.sex != me.sex ? 0 : 1)
                    .thenComparing(a -> -a.charm)
                    .thenComparing(a -> -a.id));
            return paged(r, l, "users", a -> item(a, me));
        });
        on("/api/users/newest", r -> {
            final Account me = me(r);
            List<Account> l = visibleTo(me);
            Collections.sort(l, Comparator.<Account>comparingLong(a -> -a.createdAt).thenComparing(a -> -a.id));
            return paged(r, l, "users", a -> item(a, me));
        });
        on("/api/users/near", r -> {
            final Account me = me(r);
            List<Account> l = visibleTo(me);
            Collections.sort(l, Comparator.<Account>comparingDouble(a -> nearness(me, a)).thenComparing(a -> -a.lastActiveAt));
            return paged(r, l, "users", a -> item(a, me));
        });
        on("/api/users/radar", r -> {
            final Account me = me(r);
            List<Account> l = new ArrayList<>();
            long since = Store.now() - 600;
            for (Account a : visibleTo(me)) {
                if (online(a) || a.lastActiveAt >= since) {
                    l.add(a);
                }
            }
            Collections.sort(l, Comparator.<Account>comparingInt(a -> online(a) ? 0 : 1).thenComparing(a -> -a.lastActiveAt));
            return paged(r, l, "users", a -> item(a, me));
        });
        on("/api/users/search", r -> {
            final Account me = me(r);
            String kw = r.p("keyword");
            List<Account> l = new ArrayList<>();
            for (Account a : visibleTo(me)) {
                if (kw.isEmpty() || a.nickname.contains(kw) || String.valueOf(a.id).equals(kw)) {
                    l.add(a);
                }
            }
            return paged(r, l, "users", a -> item(a, me));
        });
        on("/api/users/ranking", r -> {
            final Account me = me(r);
            final boolean charm = !"fortune".equals(r.p("rank_type"));
            long from = Store.periodStart(r.p("rank_period").isEmpty() ? "day" : r.p("rank_period"));
            final Map<Integer, Long> sums = new HashMap<>();
            for (Store.Ledger l : st.ledger) {
                if (l.at >= from) {
                    int who = charm ? l.earner : l.payer;
                    Long s = sums.get(who);
                    sums.put(who, (s == null ? 0 : s) + l.diamond);
                }
            }
            List<Account> l = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : sums.entrySet()) {
                Account a = st.users.get(e.getKey());
                if (e.getValue() > 0 && !a.hiddenRank) {
                    l.add(a);
                }
            }
            Collections.sort(l, Comparator.<Account>comparingLong(a -> -sums.get(a.id)).thenComparing(a -> a.id));
            int myRank = l.indexOf(me);
            JSONObject o = paged(r, l.size() > 50 ? l.subList(0, 50) : l, "users", a -> {
                JSONObject u = item(a, me);
                u.put("rank_value", sums.get(a.id));
                return u;
            });
            o.put("rank", myRank < 0 ? "未上榜" : String.valueOf(myRank + 1));
            return o;
        });
        on("/api/banners", r -> {
            JSONArray arr = new JSONArray();
            for (String[] b : st.banners) {
                JSONObject o = new JSONObject(true);
                o.put("image_url", st.base + b[0]);
                o.put("redirect_url", b[1].startsWith("/") ? st.base + b[1] : b[1]);
                arr.add(o);
            }
            JSONObject o = ok("");
            o.put("banners", arr);
            return o;
        });
        on("/api/users/complain", r -> {
            Account me = me(r);
            Account u = other(r, "user_id");
            int type = r.i("complain_type", 0);
            if (type < 1 || type > 4) {
                throw new ApiError(-1, "请选择举报类型");
            }
            Store.Complaint c = new Store.Complaint();
            c.reporter = me.id;
            c.target = u.id;
            c.type = type;
            c.content = r.p("content");
            for (String ref : r.p("file_oss_url").split(",")) {
                Store.Blob b = st.blobOf(ref);
                if (b != null) {
                    c.images.add(st.mediaUrl(b.key));
                }
            }
            st.complaints.add(c);
            if ("1".equals(r.p("black")) && u != me) {
                Store.put(st.blacks, me.id, u.id);
                Store.remove(st.follows, me.id, u.id);
                Store.remove(st.follows, u.id, me.id);
            }
            return ok("举报成功，我们会尽快处理");
        });
    }

    private static double nearness(Account me, Account a) {
        if (me.latitude != null && a.latitude != null) {
            return Store.km(me, a);
        }
        if (!me.cityId.isEmpty() && me.cityId.equals(a.cityId)) {
            return 100000;
        }
        if (!me.provinceId.isEmpty() && me.provinceId.equals(a.provinceId)) {
            return 200000;
        }
        return 300000;
    }

    // ---- feeds, albums, chat assistant ----

    private JSONObject feedJson(Store.Feed f, Account viewer) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(f.id));
        o.put("user", item(st.users.get(f.userId), viewer));
        o.put("content", f.content);
        o.put("image_urls", f.images);
        o.put("video_url", f.videoUrl);
        o.put("video_image_url", f.videoImageUrl);
        o.put("city_name", f.city);
        o.put("created_at", f.createdAt);
        o.put("status", 1);
        o.put("feed_auth", f.feedAuth);
        o.put("feed_auth_text", f.feedAuth == 1 ? "" : "审核中");
        o.put("like_num", String.valueOf(f.likes.size()));
        o.put("play_num", String.valueOf(f.plays));
        o.put("like", viewer != null && f.likes.contains(viewer.id));
        return o;
    }

    private Store.Feed feed(Req r, Account me) {
        Store.Feed f = st.feeds.get(r.i("id", -1));
        if (f == null || (f.feedAuth != 1 && f.userId != me.id)) {
            throw new ApiError(-1, "动态不存在或已删除");
        }
        return f;
    }

    private void media() {
        on("/api/users/feeds", r -> {
            final Account me = me(r);
            Account whose = r.p("user_id").isEmpty() ? me : other(r, "user_id");
            List<Store.Feed> l = new ArrayList<>();
            for (Store.Feed f : st.feeds.values()) {
                if (f.userId == whose.id && (f.feedAuth == 1 || whose == me)) {
                    l.add(0, f);
                }
            }
            return paged(r, l, "feeds", f -> feedJson(f, me));
        });
        on("/api/users/videos", r -> {
            final Account me = me(r);
            Account whose = r.p("user_id").isEmpty() ? null : other(r, "user_id");
            int max = r.i("max_feed_id", Integer.MAX_VALUE);
            List<Store.Feed> l = new ArrayList<>();
            int newest = 0;
            for (Store.Feed f : st.feeds.values()) {
                boolean mine = f.userId == me.id;
                if ("video".equals(f.fileType) && (f.feedAuth == 1 || mine) && (whose == null || f.userId == whose.id)
                        && !st.blocked(me.id, f.userId)) {
                    newest = Math.max(newest, f.id);
                    if (f.id <= max) {
                        l.add(0, f);
                    }
                }
            }
            JSONObject o = paged(r, l, "feeds", f -> feedJson(f, me));
            o.put("max_feed_id", String.valueOf(max == Integer.MAX_VALUE ? newest : max));
            return o;
        });
        on("/api/feeds/create", r -> {
            Account me = me(r);
            Store.Feed f = new Store.Feed();
            f.content = r.p("content");
            f.city = r.p("city");
            f.fileType = r.p("file_type");
            for (String ref : r.p("file_oss_url").split(",")) {
                if (ref.trim().isEmpty()) {
                    continue;
                }
                Store.Blob b = st.blobOf(ref);
                if (b == null) {
                    throw new ApiError(-1, "文件未上传成功，请重试");
                }
                if ("video".equals(f.fileType) && f.videoUrl.isEmpty()) {
                    f.videoUrl = st.mediaUrl(b.key);
                    f.videoImageUrl = f.videoUrl + "?x-oss-process=video/snapshot,t_1000,m_fast";
                } else {
                    f.images.add(st.mediaUrl(b.key));
                }
            }
            if (f.content.isEmpty() && f.images.isEmpty() && f.videoUrl.isEmpty()) {
                throw new ApiError(-1, "请输入内容或选择图片/视频");
            }
            f.id = st.feedId();
            f.userId = me.id;
            st.feeds.put(f.id, f);
            return ok("发布成功，审核通过后展示");
        });
        on("/api/feeds/delete", r -> {
            Account me = me(r);
            Store.Feed f = feed(r, me);
            if (f.userId != me.id) {
                throw new ApiError(-1, "只能删除自己的动态");
            }
            st.feeds.remove(f.id);
            return ok("删除成功");
        });
        on("/api/feeds/like", r -> {
            Account me = me(r);
            Store.Feed f = feed(r, me);
            f.likes.add(me.id);
            JSONObject o = ok("");
            o.put("like_num", String.valueOf(f.likes.size()));
            return o;
        });
        on("/api/feeds/unlike", r -> {
            Account me = me(r);
            Store.Feed f = feed(r, me);
            f.likes.remove(me.id);
            JSONObject o = ok("");
            o.put("like_num", String.valueOf(f.likes.size()));
            return o;
        });
        on("/api/feeds/play", r -> {
            Account me = me(r);
            Store.Feed f = feed(r, me);
            f.plays++;
            JSONObject o = ok("");
            o.put("play_num", String.valueOf(f.plays));
            return o;
        });
        on("/api/albums", r -> {
            Account me = me(r);
            Account whose = r.p("user_id").isEmpty() ? me : other(r, "user_id");
            JSONObject o = ok("");
            o.put("albums", st.albumsOf(whose, whose == me));
            return o;
        });
        on("/api/albums/create", r -> {
            Account me = me(r);
            Store.Blob b = st.blobOf(r.p("file_oss_url"));
            if (b == null) {
                throw new ApiError(-1, "图片未上传成功，请重试");
            }
            int n = 0;
            for (Store.Album a : st.albums.values()) {
                if (a.userId == me.id) {
                    n++;
                }
            }
            if (n >= Store.MAX_ALBUM) {
                throw new ApiError(-1, "相册最多" + Store.MAX_ALBUM + "张照片");
            }
            Store.Album a = new Store.Album();
            a.id = st.albumId();
            a.userId = me.id;
            a.url = st.mediaUrl(b.key);
            st.albums.put(a.id, a);
            JSONObject o = ok("上传成功，等待审核");
            JSONArray arr = new JSONArray();
            arr.add(Store.albumJson(a));
            o.put("albums", arr);
            return o;
        });
        on("/api/albums/delete", r -> {
            Account me = me(r);
            Store.Album a = st.albums.get(r.i("id", -1));
            if (a == null || a.userId != me.id) {
                throw new ApiError(-1, "照片不存在");
            }
            st.albums.remove(a.id);
            return ok("删除成功");
        });
        on("/api/assistant_messages", r -> {
            Account me = me(r);
            JSONArray arr = new JSONArray();
            for (Store.Assistant a : st.assistants.values()) {
                if (a.userId == me.id) {
                    arr.add(assistantJson(a));
                }
            }
            JSONObject o = ok("");
            o.put("assistant_messages", arr);
            o.put("current_page", 1);
            o.put("total_page", 1);
            o.put("per_page", Math.max(1, arr.size()));
            return o;
        });
        on("/api/assistant_messages/create", r -> {
            Account me = me(r);
            String type = r.p("content_type");
            Store.Assistant a = new Store.Assistant();
            a.contentType = type;
            if (type.equals("text/normal")) {
                a.content = r.p("content");
                if (a.content.isEmpty()) {
                    throw new ApiError(-1, "请输入内容");
                }
            } else if (type.equals("image/normal") || type.equals("audio/normal")) {
                Store.Blob b = st.blobOf(r.p("file_oss_url"));
                if (b == null) {
                    throw new ApiError(-1, "文件未上传成功，请重试");
                }
                a.content = st.mediaUrl(b.key);
                a.duration = r.i("duration", 0);
            } else {
                throw new ApiError(-1, "不支持的消息类型");
            }
            a.id = st.assistantId();
            a.userId = me.id;
            st.assistants.put(a.id, a);
            JSONObject o = assistantJson(a);
            o.put("error_reason", "添加成功，审核通过后生效");
            return o;
        });
        on("/api/assistant_messages/delete", r -> {
            Account me = me(r);
            Store.Assistant a = st.assistants.get(r.i("id", -1));
            if (a == null || a.userId != me.id) {
                throw new ApiError(-1, "消息不存在");
            }
            st.assistants.remove(a.id);
            return ok("删除成功");
        });
    }

    private static JSONObject assistantJson(Store.Assistant a) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(a.id));
        o.put("user_id", String.valueOf(a.userId));
        o.put("content_type", a.contentType);
        o.put("content", a.content);
        o.put("duration", a.duration);
        o.put("auth", a.auth);
        o.put("auth_text", a.auth == 1 ? "已通过" : "审核中");
        return o;
    }

    // ---- chat ----

    static String notice(String title, String body, String url) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("body", body);
        o.put("redirect_url", url);
        return o.toJSONString();
    }

    private static String text(String s) {
        JSONObject o = new JSONObject();
        o.put("content", s);
        return o.toJSONString();
    }

    /** Stores a chat item and delivers it over the push socket to its receiver. */
    Store.Chat sendChat(Account from, Account to, String contentType, String content, String action) {
        Store.Chat c = new Store.Chat();
        c.id = st.chatId();
        c.seq = c.id;
        c.sender = from.id;
        c.receiver = to.id;
        c.contentType = contentType;
        c.content = content;
        c.action = action;
        c.description = describe(contentType, content);
        st.chats.put(c.id, c);
        JSONArray arr = new JSONArray();
        arr.add(st.chatJson(c));
        push.send(to.id, "chat", "chats", arr);
        return c;
    }

    /** The moderators recall a chat item: it is kept as a tip, and its receiver gets a recall frame naming it. */
    void recallChat(Store.Chat c) {
        String tip = st.users.get(c.sender).nickname + "撤回了一条消息";
        c.contentType = "text/tip";
        c.content = text(tip);
        c.description = tip;
        Store.Chat recall = new Store.Chat();
        recall.id = st.chatId();
        recall.seq = recall.id;
        recall.sender = c.sender;
        recall.receiver = c.receiver;
        recall.contentType = c.contentType;
        recall.content = c.content;
        recall.action = "recall";
        recall.description = tip;
        JSONObject item = st.chatJson(recall);
        item.put("recall_chat_id", String.valueOf(c.id));
        JSONArray arr = new JSONArray();
        arr.add(item);
        push.send(c.receiver, "chat", "chats", arr);
    }

    private static String describe(String type, String content) {
        if (type.equals("text/normal") || type.equals("text/tip") || type.equals("dialog_video/tip")) {
            try {
                return JSONObject.parseObject(content).getString("content");
            } catch (RuntimeException e) {
                return content;
            }
        }
        if (type.startsWith("image/")) {
            return "[图片]";
        }
        if (type.startsWith("audio/")) {
            return "[语音]";
        }
        if (type.startsWith("gift/")) {
            return "[礼物]";
        }
        return "";
    }

    /** The content JSON of a text, image or audio message from the request's fields. */
    private String content(Req r, String type) {
        if (type.equals("text/normal")) {
            if (r.p("content").isEmpty()) {
                throw new ApiError(-1, "消息内容不能为空");
            }
            return text(r.p("content"));
        }
        Store.Blob b = st.blobOf(r.p("file_oss_url"));
        if (b == null) {
            throw new ApiError(-1, "文件未上传成功，请重试");
        }
        String url = st.mediaUrl(b.key);
        JSONObject o = new JSONObject(true);
        if (type.equals("image/normal")) {
            o.put("big_url", url);
            o.put("preview_url", url + "?x-oss-process=image/resize,w_300");
            o.put("size", r.p("size"));
            o.put("content_type", b.type);
        } else if (type.equals("audio/normal")) {
            o.put("audio_url", url);
            o.put("duration", (long) r.i("duration", 0));
            o.put("content", "");
        } else {
            throw new ApiError(-1, "不支持的消息类型");
        }
        return o.toJSONString();
    }

    private void chats() {
        on("/api/chats/create", r -> {
            Account me = me(r);
            Account to = other(r, "user_id");
            if (to == me) {
                throw new ApiError(-1, "不能给自己发消息");
            }
            if (Store.has(st.blacks, to.id, me.id)) {
                throw new ApiError(-1, "对方已将你拉黑，消息无法送达");
            }
            if (Store.has(st.blacks, me.id, to.id)) {
                throw new ApiError(-1, "你已将对方拉黑，请先移出黑名单");
            }
            if (to.userType == 1 && to.onlyVipChat == 1 && !me.isVip() && me.userType != 1) {
                throw new ApiError(-1, "对方只接收VIP会员的消息", page("/m/products/vip"));
            }
            String type = r.p("content_type");
            String content = content(r, type);
            boolean charge = to.userType == 1 && to.chatPrice > 0 && me.userType != 1;
            if (charge && me.diamond < to.chatPrice) {
                throw new ApiError(-1, "钻石余额不足，发送消息需要" + to.chatPrice + "钻石", page("/m/products/diamond"));
            }
            boolean firstContact = true;
            for (Store.Chat c : st.chats.values()) {
                if (c.sender == to.id && c.receiver == me.id) {
                    firstContact = false;
                }
            }
            if (charge) {
                Store.Ledger l = st.pay(me, to, to.chatPrice, "chat");
                l.description = me.nickname + "给你发了消息";
            }
            Store.Chat c = sendChat(me, to, type, content, "create");
            JSONObject o = st.chatJson(c);
            o.put("balance", st.balances(me).getJSONObject(0));
            if (firstContact && to.chatAssistant == 1 && !online(to)) {
                autoReply(to, me);
            }
            return o;
        });
        on("/api/chats/batch", r -> {
            Account me = me(r);
            if (me.userType != 1) {
                throw new ApiError(-1, "认证主播才能群发消息");
            }
            String type = r.p("content_type");
            String content = content(r, type);
            Set<Integer> to = new LinkedHashSet<>(st.followersOf(me.id));
            for (Store.Chat c : st.chats.values()) {
                to.add(c.sender == me.id ? c.receiver : c.receiver == me.id ? c.sender : me.id);
            }
            to.remove(me.id);
            to.remove(st.system.id);
            int n = 0;
            for (Integer id : to) {
                if (!st.blocked(me.id, id)) {
                    sendChat(me, st.users.get(id), type, content, "create");
                    n++;
                }
            }
            if (n == 0) {
                throw new ApiError(-1, "暂无可群发的用户");
            }
            return ok("已发送给" + n + "位用户");
        });
        on("/api/chats/read_receipt", r -> {
            Account me = me(r);
            Store.Chat last = null;
            for (String id : r.p("ids").split(",")) {
                try {
                    Store.Chat c = st.chats.get(Long.parseLong(id.trim()));
                    if (c != null && c.receiver == me.id && (last == null || c.seq > last.seq)) {
                        last = c;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            if (last == null) {
                throw new ApiError(-1, "消息不存在");
            }
            for (Store.Chat c : st.chats.values()) {
                if (c.sender == last.sender && c.receiver == me.id && c.seq <= last.seq) {
                    c.read = true;
                }
            }
            Store.Chat receipt = new Store.Chat();
            receipt.id = st.chatId();
            receipt.seq = last.seq;
            receipt.sender = me.id;
            receipt.receiver = last.sender;
            receipt.contentType = "text/tip";
            receipt.content = "";
            receipt.action = "read";
            JSONObject item = st.chatJson(receipt);
            item.put("read_chat_seq", last.seq);
            item.put("is_sound", false);
            JSONArray arr = new JSONArray();
            arr.add(item);
            push.send(last.sender, "chat", "chats", arr);
            return ok("");
        });
        on("/api/chats/delete", r -> {
            Account me = me(r);
            String uid = r.p("user_id");
            for (Store.Chat c : st.chats.values()) {
                boolean mine = c.sender == me.id || c.receiver == me.id;
                int peer = c.sender == me.id ? c.receiver : c.sender;
                if (mine && (uid.isEmpty() || String.valueOf(peer).equals(uid))) {
                    c.deletedBy.add(me.id);
                }
            }
            return ok("删除成功");
        });
        on("/api/chats/report", r -> {
            Account me = me(r);
            for (String id : r.p("ids").split(",")) {
                try {
                    Store.Chat c = st.chats.get(Long.parseLong(id.trim()));
                    if (c != null && c.receiver == me.id) {
                        c.delivered = true;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            return ok("");
        });
        on("/api/chats/ring", r -> {
            Account me = me(r);
            int n = 0;
            long dayStart = Store.periodStart("day");
            for (String id : r.p("user_ids").split(",")) {
                Account to = st.user(id);
                if (to == null || to == me || st.blocked(me.id, to.id)) {
                    continue;
                }
                boolean greeted = false;
                for (Store.Chat c : st.chats.values()) {
                    if (c.sender == me.id && c.receiver == to.id && c.createdAt >= dayStart) {
                        greeted = true;
                    }
                }
                if (!greeted) {
                    sendChat(me, to, "text/normal", text(st.greetings.get((to.id + n) % st.greetings.size())), "create");
                    n++;
                }
            }
            if (n == 0) {
                throw new ApiError(-1, "今天已经和他们打过招呼了");
            }
            return ok("已向" + n + "位用户打招呼");
        });
        on("/api/notices", r -> {
            Account me = me(r);
            String location = r.p("location");
            String type = "";
            String html = "";
            if (location.equals("box")) {
                if (me.authedMobile.isEmpty()) {
                    type = "mobile_auth";
                    html = "为了账号安全，请<a href=\"app://users/mobile_auth\">绑定手机号</a>";
                } else if (!me.isVip()) {
                    type = "vip";
                    html = "开通VIP，查看联系方式、优先推荐<a href=\"" + page("/m/products/vip") + "\">立即开通</a>";
                }
            } else if (location.equals("chat")) {
                Account peer = st.user(r.p("user_id"));
                if (peer != null && peer.userType == 1 && peer.chatPrice > 0 && me.userType != 1) {
                    type = "chat_price";
                    html = "与TA聊天每条消息消耗" + peer.chatPrice + "钻石，<a href=\"" + page("/m/products/diamond") + "\">去充值</a>";
                } else if (peer != null && r.i("open_notice", 0) == 0 && !talked(me, peer)) {
                    type = "greet";
                    html = "你们还没有聊过天，打个招呼吧";
                }
            }
            String key = me.id + ":" + location + ":" + type + ":" + r.p("user_id");
            if (type.isEmpty() || st.closedNotices.contains(key)) {
                type = "";
                html = "";
            }
            JSONObject o = ok("");
            o.put("content", html);
            o.put("notice_type", type);
            return o;
        });
        on("/api/notices/close", r -> {
            Account me = me(r);
            st.closedNotices.add(me.id + ":" + r.p("location") + ":" + r.p("notice_type") + ":" + r.p("user_id"));
            return ok("");
        });
    }

    /** Whether either member has written to the other. */
    private boolean talked(Account a, Account b) {
        for (Store.Chat c : st.chats.values()) {
            if ((c.sender == a.id && c.receiver == b.id) || (c.sender == b.id && c.receiver == a.id)) {
                return true;
            }
        }
        return false;
    }

    /** An anchor's assistant answers a first message with its next approved preset. */
    private void autoReply(Account anchor, Account to) {
        Store.Assistant pick = null;
        for (Store.Assistant a : st.assistants.values()) {
            if (a.userId == anchor.id && a.auth == 1 && (pick == null || a.used < pick.used)) {
                pick = a;
            }
        }
        if (pick == null) {
            return;
        }
        pick.used++;
        String content;
        if (pick.contentType.equals("text/normal")) {
            content = text(pick.content);
        } else {
            JSONObject o = new JSONObject(true);
            if (pick.contentType.equals("image/normal")) {
                o.put("big_url", pick.content);
                o.put("preview_url", pick.content);
            } else {
                o.put("audio_url", pick.content);
                o.put("duration", (long) pick.duration);
                o.put("content", "");
            }
            content = o.toJSONString();
        }
        sendChat(anchor, to, pick.contentType, content, "create");
    }

    // ---- calls ----

    private Store.Dialog dialog(Req r, String param) {
        Store.Dialog d = st.dialogs.get(r.i(param, -1));
        if (d == null) {
            throw new ApiError(-1, "通话不存在");
        }
        return d;
    }

    private static boolean party(Store.Dialog d, Account a) {
        return d.sender == a.id || d.receiver == a.id;
    }

    /**
     * Only the "006" prefix matches an Agora version-006 token. Unlike a token from Agora's token
     * builder, this is just a hash of the channel, the uid and the accept time. It carries no app
     * ID and is not signed with an app certificate.
     */
    private String agoraToken(Store.Dialog d, int uid) {
        return "006" + Store.sha256(d.channelNo + ":" + uid + ":" + d.acceptedAt).substring(0, 48);
    }

    /** The dialog as VoiceDialog, for viewer, carrying the given action. */
    private JSONObject dialogJson(Store.Dialog d, Account viewer, String action) {
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(d.id));
        o.put("status", d.state);
        o.put("action", action);
        o.put("mode", d.mode.equals("flash") ? (d.state.equals("accept") ? "full" : "list") : d.mode);
        o.put("channel_no", d.channelNo);
        o.put("token", d.channelNo.isEmpty() || viewer == null ? "" : agoraToken(d, viewer.id));
        o.put("description", d.description);
        o.put("dialog_price_diamond_per_minute", d.price);
        o.put("receiver_num", String.valueOf(d.candidates.size()));
        o.put("timeout", d.timeout);
        o.put("is_show_wait_time", d.state.equals("call"));
        o.put("is_vibrate", d.state.equals("call") && viewer != null && viewer.id != d.sender);
        o.put("is_show_tip", d.price > 0);
        o.put("backend_mode", d.state.equals("call") ? "full" : "");
        o.put("client_url", "app://dialogs/detail?id=" + d.id);
        Account s = st.users.get(d.sender);
        Account rc = d.receiver == 0 ? viewer : st.users.get(d.receiver);
        o.put("title", s.nickname);
        o.put("body", d.mode.equals("list") ? "邀请你语音聊天" : d.mode.equals("flash") ? "发起了速配" : "邀请你语音通话");
        o.put("sender", item(s, viewer));
        o.put("receiver", rc == null ? null : item(rc, viewer));
        return o;
    }

    private void sendDialog(int to, Store.Dialog d, String action) {
        JSONArray arr = new JSONArray();
        arr.add(dialogJson(d, st.users.get(to), action));
        push.send(to, "dialog", "dialogs", arr);
    }

    private void scheduleTimeout(final Store.Dialog d) {
        d.timer = server.timers.schedule(() -> {
            synchronized (st) {
                if (d.state.equals("call")) {
                    timeoutDialog(d);
                }
            }
        }, d.timeout, TimeUnit.SECONDS);
    }

    private void cancelTimer(Store.Dialog d) {
        if (d.timer != null) {
            d.timer.cancel(false);
            d.timer = null;
        }
    }

    void timeoutDialog(Store.Dialog d) {
        d.state = "timeout";
        d.closedAt = Store.now();
        if (d.mode.equals("full")) {
            d.description = "对方无应答";
            sendDialog(d.sender, d, "timeout");
            sendDialog(d.receiver, d, "timeout");
            callTip(d, "timeout", "未接听");
        } else if (d.mode.equals("list")) {
            d.description = "邀请已过期";
            for (Integer c : d.candidates) {
                sendDialog(c, d, "timeout");
            }
            sendDialog(d.sender, d, "timeout");
        } else {
            JSONObject n = new JSONObject(true);
            n.put("action", "flash_timeout");
            n.put("description", "暂时没有匹配到合适的主播，请稍后再试");
            n.put("receiver_id", String.valueOf(d.sender));
            n.put("redirect_url", "");
            push.send(d.sender, "notify", "notify", n);
            refreshFlashLists(d.candidates);
        }
        server.touch();
    }

    /** Anchors' grab lists: each gets all pending flash requests offered to it. */
    private void refreshFlashLists(Set<Integer> anchors) {
        for (Integer a : anchors) {
            Account anchor = st.users.get(a);
            JSONArray arr = new JSONArray();
            for (Store.Dialog d : st.dialogs.values()) {
                if (d.mode.equals("flash") && d.state.equals("call") && d.candidates.contains(a)) {
                    arr.add(dialogJson(d, anchor, "call"));
                }
            }
            push.send(a, "flash", "dialogs", arr);
        }
    }

    /** The call-record line both sides see in their chat. */
    private void callTip(Store.Dialog d, String action, String text) {
        if (d.receiver == 0) {
            return;
        }
        Account s = st.users.get(d.sender), rc = st.users.get(d.receiver);
        Store.Chat c = sendChat(s, rc, "dialog_video/tip", text(text), action);
        JSONArray arr = new JSONArray();
        arr.add(st.chatJson(c));
        push.send(s.id, "chat", "chats", arr);
    }

    private List<Account> availableAnchors(Account me) {
        List<Account> l = new ArrayList<>();
        for (Account a : st.users.values()) {
            if (a != me && a.userType == 1 && online(a) && !a.doNotDisturb && !st.busy(a.id) && !st.blocked(me.id, a.id)) {
                l.add(a);
            }
        }
        return l;
    }

    /** Charges the payer for each started minute; false (and the call closed) when the payer can't pay. */
    private boolean bill(Store.Dialog d, long at) {
        if (d.price <= 0 || !d.state.equals("accept")) {
            return true;
        }
        long start = d.billingFrom != 0 ? d.billingFrom : d.acceptedAt;
        long due = (Math.max(0, at - start) / 60) + 1;
        Account payer = st.users.get(d.payer), payee = st.users.get(d.payee);
        while (d.minutesBilled < due) {
            if (payer.diamond < d.price) {
                closeDialog(d, "余额不足，通话已结束", 0);
                return false;
            }
            if (d.ledger == null) {
                d.ledger = st.pay(payer, payee, d.price, "dialog");
                d.ledger.description = "与" + payer.nickname + "语音通话";
            } else {
                payer.diamond -= d.price;
                payer.fortune += d.price;
                payee.profit += d.price;
                payee.charm += d.price;
                d.ledger.diamond += d.price;
            }
            d.ledger.num = (int) (d.minutesBilled + 1);
            d.amount += d.price;
            d.minutesBilled++;
        }
        if (payer.diamond < d.price && !d.lowBalanceWarned) {
            d.lowBalanceWarned = true;
            JSONObject g = new JSONObject(true);
            g.put("content", "钻石余额不足1分钟，请及时充值");
            g.put("duration", 3);
            g.put("position", "dialog");
            push.send(payer.id, "system_guide", "system_guide", g);
        }
        return true;
    }

    /** Ends a connected call; the push goes to every party but the one who hung up (by: 0 = the server). */
    private void closeDialog(Store.Dialog d, String description, int by) {
        d.state = "close";
        d.closedAt = Store.now();
        d.description = description;
        cancelTimer(d);
        if (d.sender != by) {
            sendDialog(d.sender, d, "close");
        }
        if (d.receiver != 0 && d.receiver != by) {
            sendDialog(d.receiver, d, "close");
        }
        long s = d.duration();
        callTip(d, "close", String.format(Locale.US, "通话时长 %02d:%02d", s / 60, s % 60));
    }

    private JSONObject startCall(Account me, Account to, String from) {
        if (to == me) {
            throw new ApiError(-1, "不能呼叫自己");
        }
        if (st.blocked(me.id, to.id)) {
            throw new ApiError(-1, Store.has(st.blacks, me.id, to.id) ? "你已将对方拉黑" : "对方已将你拉黑，无法通话");
        }
        if (to.doNotDisturb) {
            throw new ApiError(-1, "对方开启了免打扰，请稍后再试");
        }
        if (to.hiddenDialogVideo) {
            throw new ApiError(-1, "对方暂不接受语音通话");
        }
        if (st.busy(me.id)) {
            throw new ApiError(-1, "你正在通话中");
        }
        if (st.busy(to.id)) {
            throw new ApiError(-1, "对方正在通话中，请稍后再试");
        }
        int price = to.userType == 1 ? to.dialogPrice : 0;
        if (price > 0 && me.diamond < price) {
            throw new ApiError(-1, "钻石余额不足，与TA通话需要" + price + "钻石/分钟", page("/m/products/diamond"));
        }
        Store.Dialog d = new Store.Dialog();
        d.id = st.dialogId();
        d.sender = me.id;
        d.receiver = to.id;
        d.payer = me.id;
        d.payee = to.id;
        d.price = price;
        d.from = from;
        st.dialogs.put(d.id, d);
        scheduleTimeout(d);
        sendDialog(to.id, d, "call");
        return dialogJson(d, me, "call");
    }

    private void dialogs() {
        on("/api/dialogs/call", r -> startCall(me(r), other(r, "receiver_id"), r.p("from")));
        on("/api/dialogs/callback", r -> {
            Account me = me(r);
            Store.Dialog old = dialog(r, "dialog_id");
            Account to = other(r, "user_id");
            if (!party(old, me) || !party(old, to)) {
                throw new ApiError(-1, "通话记录不存在");
            }
            return startCall(me, to, "callback");
        });
        on("/api/dialogs/response", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            boolean accept = "accept".equals(r.p("response_type"));
            if (!"accept".equals(r.p("response_type")) && !"reject".equals(r.p("response_type"))) {
                throw new ApiError(-1, "未知的操作");
            }
            boolean mine = d.mode.equals("full") ? d.receiver == me.id : d.candidates.contains(me.id);
            if (!mine) {
                throw new ApiError(-1, "通话不存在");
            }
            if (!d.state.equals("call")) {
                throw new ApiError(-1, d.state.equals("accept") ? "已被其他人接听" : "通话已结束");
            }
            if (!accept) {
                if (d.mode.equals("full")) {
                    d.state = "reject";
                    d.closedAt = Store.now();
                    d.description = "对方拒绝了你的通话请求";
                    cancelTimer(d);
                    sendDialog(d.sender, d, "reject");
                    callTip(d, "reject", "已拒绝");
                } else {
                    d.candidates.remove(me.id);
                    if (d.mode.equals("flash")) {
                        refreshFlashLists(Collections.singleton(me.id));
                    }
                }
                return dialogJson(d, me, "reject");
            }
            if (st.busy(me.id) && d.mode.equals("full") == false) {
                throw new ApiError(-1, "你正在通话中");
            }
            if (d.mode.equals("full")) {
                d.state = "accept";
                d.acceptedAt = Store.now();
                d.channelNo = "ch" + d.id + "_" + Store.token(4);
                cancelTimer(d);
                sendDialog(d.sender, d, "accept");
                guide(d);
                return dialogJson(d, me, "call");
            }
            Account anchor;
            Set<Integer> others = new HashSet<>(d.candidates);
            others.remove(me.id);
            if (d.mode.equals("list")) {
                anchor = st.users.get(d.sender);
                if (anchor.dialogPrice > 0 && me.diamond < anchor.dialogPrice) {
                    throw new ApiError(-1, "钻石余额不足，与TA通话需要" + anchor.dialogPrice + "钻石/分钟", page("/m/products/diamond"));
                }
                d.receiver = me.id;
                d.payer = me.id;
                d.payee = anchor.id;
                d.price = anchor.dialogPrice;
            } else {
                anchor = me;
                Account requester = st.users.get(d.sender);
                if (me.dialogPrice > 0 && requester.diamond < me.dialogPrice) {
                    throw new ApiError(-1, "对方钻石余额不足");
                }
                d.receiver = me.id;
                d.payer = requester.id;
                d.payee = me.id;
                d.price = me.dialogPrice;
            }
            d.state = "accept";
            d.acceptedAt = Store.now();
            d.channelNo = "ch" + d.id + "_" + Store.token(4);
            cancelTimer(d);
            String mode = d.mode;
            d.mode = "full";
            if (mode.equals("list")) {
                d.description = "邀请已被其他人接受";
                for (Integer c : others) {
                    JSONArray arr = new JSONArray();
                    JSONObject o = dialogJson(d, st.users.get(c), "cancel");
                    o.put("mode", "list");
                    arr.add(o);
                    push.send(c, "dialog", "dialogs", arr);
                }
                d.description = "";
                sendDialog(anchor.id, d, "accept");
            } else {
                sendDialog(d.sender, d, "accept");
                refreshFlashLists(others);
            }
            guide(d);
            d.candidates.clear();
            d.candidates.add(me.id);
            JSONObject o = dialogJson(d, me, "accept");
            Object s = o.get("sender");
            o.put("sender", o.get("receiver"));
            o.put("receiver", s);
            return o;
        });
        on("/api/dialogs/cancel", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (d.sender != me.id) {
                throw new ApiError(-1, "通话不存在");
            }
            if (!d.state.equals("call")) {
                return ok("");
            }
            d.state = "cancel";
            d.closedAt = Store.now();
            d.description = "对方已取消";
            cancelTimer(d);
            if (d.mode.equals("full")) {
                sendDialog(d.receiver, d, "cancel");
                callTip(d, "cancel", "已取消");
            } else if (d.mode.equals("list")) {
                for (Integer c : d.candidates) {
                    sendDialog(c, d, "cancel");
                }
            } else {
                refreshFlashLists(d.candidates);
            }
            return ok("已取消");
        });
        on("/api/dialogs/close", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me)) {
                throw new ApiError(-1, "通话不存在");
            }
            if (d.state.equals("accept")) {
                bill(d, Store.now());
                if (d.state.equals("accept")) {
                    closeDialog(d, "对方已挂断", me.id);
                }
            } else if (d.state.equals("call")) {
                cancelTimer(d);
                if ("timeout".equals(r.p("close_type"))) {
                    timeoutDialog(d);
                } else if (d.sender == me.id) {
                    d.state = "cancel";
                    d.closedAt = Store.now();
                    d.description = "对方已取消";
                    if (d.receiver != 0) {
                        sendDialog(d.receiver, d, "cancel");
                    }
                    callTip(d, "cancel", "已取消");
                } else {
                    d.state = "reject";
                    d.closedAt = Store.now();
                    d.description = "对方拒绝了你的通话请求";
                    sendDialog(d.sender, d, "reject");
                    callTip(d, "reject", "已拒绝");
                }
            }
            return ok("通话已结束");
        });
        on("/api/dialogs/report", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me)) {
                throw new ApiError(-1, "通话不存在");
            }
            if (!d.state.equals("accept")) {
                throw new ApiError(-1, "通话已结束");
            }
            if (!bill(d, Store.now())) {
                throw new ApiError(-1, "钻石余额不足，通话已结束");
            }
            return ok("");
        });
        on("/api/dialogs/channel_status", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me)) {
                throw new ApiError(-1, "通话不存在");
            }
            String action = r.p("action");
            Account who = r.p("uid").isEmpty() ? me : st.user(r.p("uid"));
            if (!action.equals("log") && (who == null || !party(d, who))) {
                throw new ApiError(-1, "不是本次通话的成员");
            }
            if (!r.p("channel_no").isEmpty() && !r.p("channel_no").equals(d.channelNo)) {
                throw new ApiError(-1, "频道不匹配");
            }
            if (action.equals("in")) {
                if (!d.state.equals("accept")) {
                    throw new ApiError(-1, "通话已结束");
                }
                d.joined.add(who.id);
                if (d.billingFrom == 0) {
                    d.billingFrom = Store.now();
                }
                bill(d, Store.now());
            } else if (action.equals("leave")) {
                d.joined.remove(who.id);
            } else if (action.equals("log")) {
                d.logs.add(me.id + ": " + r.p("data"));
            } else {
                throw new ApiError(-1, "未知的操作");
            }
            return ok("");
        });
        on("/api/dialogs/detail", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me) && !d.candidates.contains(me.id)) {
                throw new ApiError(-1, "通话不存在");
            }
            return dialogJson(d, me, d.state);
        });
        on("/api/dialogs/invite", r -> {
            Account me = me(r);
            if (me.userType != 1) {
                throw new ApiError(-1, "认证主播才能发起邀请");
            }
            if (st.busy(me.id)) {
                throw new ApiError(-1, "你正在通话中");
            }
            Store.Dialog d = new Store.Dialog();
            for (Account a : st.users.values()) {
                if (a != me && a.userType == 0 && online(a) && !a.doNotDisturb && !st.busy(a.id)
                        && !st.blocked(me.id, a.id) && !a.nickname.isEmpty()) {
                    d.candidates.add(a.id);
                }
            }
            if (d.candidates.isEmpty()) {
                throw new ApiError(-1, "当前没有在线用户，请稍后再试");
            }
            d.id = st.dialogId();
            d.mode = "list";
            d.timeout = 120;
            d.sender = me.id;
            d.payee = me.id;
            d.price = me.dialogPrice;
            st.dialogs.put(d.id, d);
            scheduleTimeout(d);
            for (Integer c : d.candidates) {
                sendDialog(c, d, "call");
            }
            JSONObject o = dialogJson(d, me, "call");
            o.put("error_reason", "已邀请" + d.candidates.size() + "位用户");
            return o;
        });
        on("/api/dialogs/flash", r -> {
            Account me = me(r);
            JSONObject o = ok("");
            o.put("current_user_num", String.valueOf(availableAnchors(me).size()));
            return o;
        });
        on("/api/dialogs/flash_call", r -> {
            Account me = me(r);
            if (st.busy(me.id)) {
                throw new ApiError(-1, "你正在通话中");
            }
            List<Account> anchors = availableAnchors(me);
            int cheapest = Integer.MAX_VALUE;
            for (Account a : anchors) {
                cheapest = Math.min(cheapest, a.dialogPrice);
            }
            if (!anchors.isEmpty() && cheapest > 0 && me.diamond < cheapest) {
                throw new ApiError(-1, "钻石余额不足，速配需要至少" + cheapest + "钻石", page("/m/products/diamond"));
            }
            Store.Dialog d = new Store.Dialog();
            d.id = st.dialogId();
            d.mode = "flash";
            d.sender = me.id;
            d.payer = me.id;
            for (Account a : anchors) {
                d.candidates.add(a.id);
            }
            st.dialogs.put(d.id, d);
            scheduleTimeout(d);
            refreshFlashLists(d.candidates);
            return dialogJson(d, me, "call");
        });
        on("/api/dialogs/flashes", r -> {
            Account me = me(r);
            JSONArray arr = new JSONArray();
            for (Store.Dialog d : st.dialogs.values()) {
                if (d.mode.equals("flash") && d.state.equals("call") && d.candidates.contains(me.id)) {
                    arr.add(dialogJson(d, me, "call"));
                }
            }
            JSONObject o = ok("");
            o.put("dialogs", arr);
            o.put("current_page", 1);
            o.put("total_page", 1);
            o.put("per_page", Math.max(1, arr.size()));
            return o;
        });
        on("/api/dialogs/histories", r -> {
            final Account me = me(r);
            List<Store.Dialog> l = new ArrayList<>();
            for (Store.Dialog d : st.dialogs.values()) {
                if (d.receiver != 0 && party(d, me) && !d.hiddenFor.contains(me.id) && !d.state.equals("call")) {
                    l.add(0, d);
                }
            }
            return paged(r, l, "dialogs", d -> record(d, me));
        });
        on("/api/dialogs/rejected", r -> {
            final Account me = me(r);
            List<Store.Dialog> l = new ArrayList<>();
            for (Store.Dialog d : st.dialogs.values()) {
                if (d.receiver == me.id && d.acceptedAt == 0 && !d.state.equals("call") && !d.hiddenFor.contains(me.id)) {
                    l.add(0, d);
                }
            }
            return paged(r, l, "dialogs", d -> record(d, me));
        });
        on("/api/dialogs/delete", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me)) {
                throw new ApiError(-1, "通话记录不存在");
            }
            d.hiddenFor.add(me.id);
            return ok("删除成功");
        });
        on("/api/dialogs/comment_options", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me) || d.receiver == 0) {
                throw new ApiError(-1, "通话不存在");
            }
            JSONArray arr = new JSONArray();
            for (Map.Entry<Integer, String> e : st.commentOptions.entrySet()) {
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(e.getKey()));
                o.put("content", e.getValue());
                arr.add(o);
            }
            Account peer = st.users.get(d.sender == me.id ? d.receiver : d.sender);
            JSONObject o = ok("");
            o.put("comment_options", arr);
            o.put("user", item(peer, me));
            o.put("amount_diamond", String.valueOf(d.amount));
            o.put("duration", d.duration());
            return o;
        });
        on("/api/dialogs/comment", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me) || d.receiver == 0 || d.acceptedAt == 0) {
                throw new ApiError(-1, "通话不存在");
            }
            if (d.commented) {
                throw new ApiError(-1, "已经评价过了");
            }
            int star = r.i("star", 0);
            if (star < 0 || star > 5) {
                throw new ApiError(-1, "评分为1-5星");
            }
            for (String id : r.p("comment_option_ids").split(",")) {
                if (!id.trim().isEmpty() && !st.commentOptions.containsKey(Store.ageInt(id))) {
                    throw new ApiError(-1, "评价选项不存在");
                }
            }
            d.star = star;
            d.comment = r.p("content");
            d.commentOptions = r.p("comment_option_ids");
            d.commented = true;
            return ok("评价成功");
        });
        on("/api/dialogs/click", r -> {
            Account me = me(r);
            Store.Dialog d = dialog(r, "id");
            if (!party(d, me)) {
                throw new ApiError(-1, "通话不存在");
            }
            d.clicks.add(me.id + ":" + r.p("action"));
            return ok("");
        });
    }

    private void guide(Store.Dialog d) {
        if (d.price > 0) {
            JSONObject g = new JSONObject(true);
            g.put("content", "通话中每分钟消耗" + d.price + "钻石");
            g.put("duration", 3);
            g.put("position", "dialog");
            push.send(d.payer, "system_guide", "system_guide", g);
        }
    }

    private JSONObject record(Store.Dialog d, Account me) {
        Account peer = st.users.get(d.sender == me.id ? d.receiver : d.sender);
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(d.id));
        o.put("sender", item(st.users.get(d.sender), me));
        o.put("receiver", item(st.users.get(d.receiver), me));
        o.put("created_at", d.createdAt);
        o.put("duration", d.duration());
        String desc;
        switch (d.state) {
            case "close":
                long s = d.duration();
                desc = String.format(Locale.US, "通话时长 %02d:%02d", s / 60, s % 60);
                break;
            case "reject":
                desc = d.receiver == me.id ? "已拒绝" : "对方已拒绝";
                break;
            case "cancel":
                desc = d.sender == me.id ? "已取消" : "未接来电";
                break;
            case "timeout":
                desc = d.sender == me.id ? "对方无应答" : "未接来电";
                break;
            default:
                desc = "通话中";
        }
        o.put("description", desc);
        o.put("tip", d.amount == 0 ? "" : (d.payer == me.id ? "-" : "+") + d.amount + "钻石");
        int status = st.onlineStatus(peer, online(peer));
        o.put("online_status", status);
        o.put("online_status_text", Store.onlineText(status));
        return o;
    }

    // ---- gifts ----

    private JSONObject giftRecordJson(Store.GiftRecord g) {
        JSONObject o = st.giftJson(st.gifts.get(g.giftId));
        o.put("num", g.num);
        o.put("created_at", g.at);
        o.put("diamond", String.valueOf(g.diamond));
        o.put("sender", st.brief(st.users.get(g.sender)));
        o.put("receiver", st.brief(st.users.get(g.receiver)));
        return o;
    }

    private void gifts() {
        on("/api/gifts", r -> {
            List<Store.GiftDef> l = new ArrayList<>(st.gifts.values());
            JSONObject o = paged(r, l, "gifts", st::giftJson);
            o.put("diamond", r.me == null ? "0" : String.valueOf(r.me.diamond));
            return o;
        });
        on("/api/gifts/send", r -> {
            Account me = me(r);
            Account to = other(r, "user_id");
            Store.GiftDef g = st.gifts.get(r.i("gift_id", -1));
            int num = r.i("num", 1);
            if (g == null) {
                throw new ApiError(-1, "礼物不存在");
            }
            if (to == me) {
                throw new ApiError(-1, "不能给自己送礼物");
            }
            if (num < 1) {
                throw new ApiError(-1, "请选择礼物数量");
            }
            if (st.blocked(me.id, to.id)) {
                throw new ApiError(-1, "对方已将你拉黑");
            }
            long cost = (long) g.price * num;
            if (me.diamond < cost) {
                throw new ApiError(-1, "钻石余额不足，请先充值", page("/m/products/diamond"));
            }
            Store.Ask ask = r.p("ask_gift_id").isEmpty() ? null : st.asks.get(r.i("ask_gift_id", -1));
            if (ask != null && ask.target == me.id && ask.asker == to.id) {
                ask.done = true;
            }
            Store.Ledger l = st.pay(me, to, cost, "gift");
            l.num = num;
            l.giftName = g.name;
            l.description = me.nickname + "送给你" + num + "个" + g.name;
            Store.GiftRecord rec = new Store.GiftRecord();
            rec.id = st.giftRecordId();
            rec.giftId = g.id;
            rec.num = num;
            rec.sender = me.id;
            rec.receiver = to.id;
            rec.diamond = cost;
            st.giftRecords.add(rec);
            JSONObject content = st.giftJson(g);
            content.put("num", num);
            content.put("content", "送给" + to.nickname + num + "个" + g.name);
            content.put("tip", "+" + cost + "魅力值");
            content.put("created_at", rec.at);
            String type = g.price >= 520 ? "gift/full" : "gift/list";
            Store.Chat c = sendChat(me, to, type, content.toJSONString(), "create");
            JSONArray echo = new JSONArray();
            echo.add(st.chatJson(c));
            push.send(me.id, "chat", "chats", echo);
            JSONObject o = st.giftJson(g);
            o.put("num", num);
            o.put("content", content.getString("content"));
            o.put("created_at", rec.at);
            o.put("diamond", String.valueOf(me.diamond));
            o.put("error_reason", "赠送成功");
            return o;
        });
        on("/api/gifts/ask", r -> {
            Account me = me(r);
            Account to = other(r, "user_id");
            Store.GiftDef g = st.gifts.get(r.i("gift_id", -1));
            if (g == null) {
                throw new ApiError(-1, "礼物不存在");
            }
            if (to == me || st.blocked(me.id, to.id)) {
                throw new ApiError(-1, "无法向对方索要礼物");
            }
            ask(me, to, g, Math.max(1, r.i("num", 1)), "");
            return ok("已向对方索要礼物");
        });
        on("/api/gifts/batch_ask", r -> {
            Account me = me(r);
            Store.GiftDef g = st.gifts.get(r.i("gift_id", -1));
            if (g == null) {
                throw new ApiError(-1, "礼物不存在");
            }
            if (me.userType != 1) {
                throw new ApiError(-1, "认证主播才能群发索要礼物");
            }
            Set<Integer> to = new LinkedHashSet<>(st.followersOf(me.id));
            for (Store.Chat c : st.chats.values()) {
                to.add(c.sender == me.id ? c.receiver : c.receiver == me.id ? c.sender : me.id);
            }
            to.remove(me.id);
            to.remove(st.system.id);
            int n = 0;
            for (Integer id : to) {
                if (!st.blocked(me.id, id)) {
                    ask(me, st.users.get(id), g, 1, r.p("content"));
                    n++;
                }
            }
            if (n == 0) {
                throw new ApiError(-1, "暂无可索要礼物的用户");
            }
            return ok("已向" + n + "位用户索要礼物");
        });
        on("/api/gifts/histories", r -> {
            Account me = me(r);
            Account whose = r.p("user_id").isEmpty() ? me : other(r, "user_id");
            String op = r.p("operate_type");
            if (whose != me && whose.hiddenGift) {
                throw new ApiError(-1, "对方隐藏了礼物记录");
            }
            List<Store.GiftRecord> l = new ArrayList<>();
            for (Store.GiftRecord g : st.giftRecords) {
                boolean sent = g.sender == whose.id, got = g.receiver == whose.id;
                if (op.equals("send") ? sent : op.equals("receive") ? got : (sent || got)) {
                    l.add(0, g);
                }
            }
            JSONObject o = paged(r, l, "gift_histories", this::giftRecordJson);
            o.put("diamond", String.valueOf(me.diamond));
            return o;
        });
    }

    private void ask(Account me, Account to, Store.GiftDef g, int num, String text) {
        Store.Ask a = new Store.Ask();
        a.id = st.askId();
        a.giftId = g.id;
        a.num = num;
        a.asker = me.id;
        a.target = to.id;
        st.asks.put(a.id, a);
        JSONObject gift = st.giftJson(g);
        gift.put("num", num);
        gift.put("ask_gift_id", String.valueOf(a.id));
        gift.put("content", text.isEmpty() ? me.nickname + "想要" + num + "个" + g.name : text);
        gift.put("created_at", a.at);
        gift.put("sender", st.brief(me));
        JSONObject payload = new JSONObject(true);
        payload.put("gift", gift);
        payload.put("sender", item(me, to));
        push.send(to.id, "ask_gift", "ask_gift", payload);
        sendChat(me, to, "gift/ask", gift.toJSONString(), "create");
    }

    // ---- wallet ----

    private void wallet() {
        on("/api/users/chat_balance", r -> {
            Account me = me(r);
            JSONObject o = st.balances(me).getJSONObject(0);
            o.put("error_reason", "");
            return o;
        });
        on("/api/users/diamond_profit", r -> {
            Account me = me(r);
            long[] month = Store.monthRange(null, null);
            long earned = 0, withdrawn = 0;
            for (Store.Ledger l : st.ledger) {
                if (l.earner == me.id && l.at >= month[0] && l.at < month[1]) {
                    earned += l.diamond;
                }
            }
            for (Store.Withdrawal w : st.withdrawals) {
                if (w.userId == me.id && w.at >= month[0] && w.at < month[1]) {
                    withdrawn += w.diamond;
                }
            }
            JSONObject o = ok("");
            o.put("id", String.valueOf(me.id));
            o.put("diamond_amount", String.valueOf(me.profit));
            o.put("current_month_diamond", String.valueOf(earned));
            o.put("current_month_withdraw_diamond", String.valueOf(withdrawn));
            o.put("cny_amount", cny(me.profit));
            o.put("diamond", String.valueOf(me.diamond));
            return o;
        });
        on("/api/users/can_withdraw", r -> {
            Account me = me(r);
            String why = withdrawBlocker(me);
            JSONObject o = ok(why == null ? "" : why);
            o.put("can_withdraw", why == null);
            return o;
        });
        on("/api/users/withdraw", r -> {
            Account me = me(r);
            String why = withdrawBlocker(me);
            if (why != null) {
                throw new ApiError(-1, why);
            }
            if (r.p("alipay").isEmpty() || r.p("name").isEmpty()) {
                throw new ApiError(-1, "请填写支付宝账号和真实姓名");
            }
            double amount;
            try {
                amount = Double.parseDouble(r.p("amount"));
            } catch (NumberFormatException e) {
                throw new ApiError(-1, "请输入正确的金额");
            }
            long diamonds = Math.round(amount * Store.DIAMONDS_PER_CNY);
            if (amount <= 0 || diamonds > me.profit) {
                throw new ApiError(-1, "可提现金额不足");
            }
            me.profit -= diamonds;
            Store.Withdrawal w = new Store.Withdrawal();
            w.userId = me.id;
            w.alipay = r.p("alipay");
            w.name = r.p("name");
            w.amount = diamonds / (double) Store.DIAMONDS_PER_CNY;
            w.diamond = diamonds;
            st.withdrawals.add(w);
            return ok("提现申请已提交，预计1-3个工作日到账");
        });
        on("/api/users/diamond_profit_histories", r -> {
            final Account me = me(r);
            long[] range = Store.monthRange(r.p("year"), r.p("month"));
            boolean filter = !r.p("year").isEmpty() && !r.p("month").isEmpty();
            List<Store.Ledger> l = new ArrayList<>();
            long sum = 0;
            for (Store.Ledger e : st.ledger) {
                if (e.earner == me.id && (!filter || (e.at >= range[0] && e.at < range[1]))) {
                    l.add(0, e);
                    if (e.at >= range[0] && e.at < range[1]) {
                        sum += e.diamond;
                    }
                }
            }
            JSONObject o = paged(r, l, "histories", e -> {
                JSONObject h = new JSONObject(true);
                h.put("diamond", "+" + e.diamond);
                h.put("status", 1);
                h.put("status_text", "已到账");
                h.put("operate_type", e.kind);
                h.put("sender_nickname", st.users.get(e.payer).nickname);
                h.put("num", String.valueOf(e.num));
                h.put("gift_name", e.giftName);
                h.put("created_at", e.at);
                h.put("contact_type", e.contactType);
                h.put("description", e.description);
                return h;
            });
            o.put("month_diamond", String.valueOf(sum));
            return o;
        });
        on("/api/users/withdraw_histories", r -> {
            Account me = me(r);
            long[] range = Store.monthRange(r.p("year"), r.p("month"));
            boolean filter = !r.p("year").isEmpty() && !r.p("month").isEmpty();
            List<Store.Withdrawal> l = new ArrayList<>();
            double sum = 0;
            for (Store.Withdrawal w : st.withdrawals) {
                if (w.userId == me.id && (!filter || (w.at >= range[0] && w.at < range[1]))) {
                    l.add(0, w);
                    if (w.at >= range[0] && w.at < range[1]) {
                        sum += w.amount;
                    }
                }
            }
            JSONObject o = paged(r, l, "histories", w -> {
                JSONObject h = new JSONObject(true);
                h.put("amount", String.format(Locale.US, "%.2f", w.amount));
                h.put("created_at", w.at);
                h.put("status", w.status);
                h.put("status_text", w.status == 0 ? "审核中" : w.status == 4 ? "已打款" : "处理中");
                return h;
            });
            o.put("month_amount", String.format(Locale.US, "%.2f", sum));
            return o;
        });
    }

    static String cny(long diamonds) {
        return String.format(Locale.US, "%.2f", diamonds / (double) Store.DIAMONDS_PER_CNY);
    }

    private static String withdrawBlocker(Account me) {
        if (me.authedMobile.isEmpty()) {
            return "请先绑定手机号";
        }
        if (me.profit < 10L * Store.DIAMONDS_PER_CNY) {
            return "可提现金额满10元才能提现";
        }
        return null;
    }

    // ---- payments reported by the app ----

    private void system() {
        on("/api/payments/error", r -> {
            Store.Payment p = st.payments.get(r.p("payment_id"));
            if (p == null) {
                throw new ApiError(-1, "订单不存在");
            }
            p.errors.add(r.p("payment_type") + " " + r.p("error_no") + " " + r.p("error_info"));
            return ok("");
        });
        on("/api/payments/create", r -> server.pages.createPayment(r));
    }
}
