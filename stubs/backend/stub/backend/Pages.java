// Replacement for the app's own backend: the web pages the app opens (/m/...) and WeChat and Alipay payment orders for the recharge and VIP pages.
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import stub.backend.BackendServer.ApiError;
import stub.backend.BackendServer.Raw;
import stub.backend.BackendServer.Req;
import stub.backend.Store.Account;

final class Pages {
    private static final String WX_APP_ID = "wx5e1d7a3c9b0f2468";
    private static final String WX_PARTNER_ID = "1900001234";
    private static final String ALIPAY_APP_ID = "2021000100000001";
    private final BackendServer server;
    private final Store st;
    private final String signKey = Store.token(16);

    Pages(BackendServer server) {
        this.server = server;
        this.st = server.store;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Raw html(String title, String body) {
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}a.btn{display:block;margin:10px 0;"
                + "padding:12px;border-radius:6px;background:#fe525a;color:#fff;text-decoration:none;text-align:center}"
                + "table{border-collapse:collapse;width:100%}td,th{border:1px solid #ddd;padding:6px}</style></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
        return new Raw(200, "text/html;charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    Object page(Req r) {
        String sidArg = r.sid == null ? "" : "&sid=" + r.sid;
        switch (r.path) {
            case "/m/users/agreement":
                return html("用户协议", "<p>欢迎使用本应用。注册即表示你同意遵守本协议。</p>"
                        + "<p>1. 用户应提供真实、合法的注册资料，并对账号下的全部行为负责。</p>"
                        + "<p>2. 禁止发布违法、色情、骚扰、诈骗等内容，违者将被封禁。</p>"
                        + "<p>3. 钻石为虚拟道具，用于礼物、通话与消息，一经使用不予退还。</p>"
                        + "<p>4. 主播收益按" + Store.DIAMONDS_PER_CNY + "钻石=1元结算，满10元可申请提现。</p>");
            case "/m/users/privacy":
                return html("隐私政策", "<p>我们仅收集提供服务所必需的信息：手机号、资料、相册、位置（用于附近的人）。</p>"
                        + "<p>你的联系方式默认不公开，仅在你允许且对方付费查看时展示。</p>"
                        + "<p>你可以随时在设置中隐藏联系方式、礼物榜与排行榜。</p>");
            case "/m/about/help":
                return html("帮助中心", "<p><b>如何充值钻石？</b> 我的 → 钻石 → 选择套餐，使用微信或支付宝支付。</p>"
                        + "<p><b>通话如何计费？</b> 接通后按主播设置的价格每分钟扣费，不足一分钟按一分钟计。</p>"
                        + "<p><b>如何成为主播？</b> 绑定手机号、完善资料、上传4张照片、实名认证和视频认证后提交申请。</p>"
                        + "<p><b>客服电话：</b>" + esc(st.serviceMobile) + "</p>");
            case "/m/users/level":
                return level(r);
            case "/m/products/vip":
            case "/m/products/diamond":
                return products(r, r.path.endsWith("vip"), sidArg);
            case "/m/payments/result":
            case "/m/payments/success":
                return result(r);
            default:
                return new Raw(404, "text/html;charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Raw level(Req r) {
        StringBuilder sb = new StringBuilder();
        Account me = r.me;
        if (me != null) {
            sb.append("<p>魅力值 ").append(me.charm).append("，魅力等级 Lv").append(Store.level(me.charm)).append("</p>");
            sb.append("<p>财富值 ").append(me.fortune).append("，财富等级 Lv").append(Store.level(me.fortune)).append("</p>");
        }
        sb.append("<table><tr><th>等级</th><th>所需数值</th></tr>");
        for (int i = 0; i < Store.LEVELS.length; i++) {
            sb.append("<tr><td>Lv").append(i).append("</td><td>").append(Store.LEVELS[i]).append("</td></tr>");
        }
        sb.append("</table><p>收到礼物、通话收入计入魅力值；送礼、通话消费计入财富值。</p>");
        return html("等级说明", sb.toString());
    }

    private Raw products(Req r, boolean vip, String sidArg) {
        Account me = r.me;
        if (me == null) {
            return html(vip ? "开通VIP" : "钻石充值", "<p>请先登录</p>");
        }
        StringBuilder sb = new StringBuilder();
        if (vip) {
            sb.append("<p>").append(me.isVip() ? "VIP有效期至 " + new java.text.SimpleDateFormat("yyyy-MM-dd")
                    .format(me.vipExpireAt * 1000) : "你还不是VIP会员").append("</p>");
            sb.append("<p>VIP特权：查看联系方式、只接收VIP消息的主播也可私聊、专属标识。</p>");
        } else {
            sb.append("<p>当前余额：<b>").append(me.diamond).append("</b> 钻石</p>");
        }
        for (Store.Product p : st.products.values()) {
            if ((p.vipDays > 0) != vip) {
                continue;
            }
            for (String[] way : new String[][]{{"weixin_sdk", "微信支付"}, {"alipay_sdk", "支付宝支付"}}) {
                sb.append("<a class=\"btn\" href=\"").append(st.base).append("/api/payments/create?payment_type=").append(way[0])
                        .append("&product_id=").append(p.id).append(sidArg).append("\">").append(esc(p.name)).append(" ￥")
                        .append(String.format(Locale.US, "%.2f", p.cents / 100.0)).append(" ").append(way[1]).append("</a>");
            }
        }
        return html(vip ? "开通VIP" : "钻石充值", sb.toString());
    }

    private Raw result(Req r) {
        Store.Payment p = st.payments.get(r.p("payment_id"));
        if (p == null) {
            return html("支付结果", "<p>订单不存在</p>");
        }
        Store.Product prod = st.products.get(p.productId);
        String status = p.status.equals("paid") ? "支付成功" : "尚未支付";
        return html("支付结果", "<p>订单号：" + esc(p.id) + "</p><p>商品：" + esc(prod.name) + "</p><p>状态：" + status
                + "</p><a class=\"btn\" href=\"" + st.base + "/m/products/" + (prod.vipDays > 0 ? "vip" : "diamond")
                + "?action_type=back_app\">返回</a>");
    }

    /** GET of a payment link from the recharge/VIP page: a WeChat Pay or Alipay order (PaymentsP). */
    Object createPayment(Req r) {
        Account me = Api.me(r);
        String type = r.p("payment_type");
        boolean alipay = type.equals("alipay_sdk");
        if (!alipay && !type.equals("weixin") && !type.equals("weixin_sdk")) {
            throw new ApiError(-1, "暂不支持该支付方式");
        }
        Store.Product prod = st.products.get(r.p("product_id"));
        if (prod == null) {
            throw new ApiError(-1, "商品不存在");
        }
        Store.Payment p = new Store.Payment();
        p.id = "P" + Store.now() + Store.digits(6);
        p.type = type;
        p.productId = prod.id;
        p.userId = me.id;
        st.payments.put(p.id, p);
        JSONObject o = new JSONObject(true);
        if (alipay) {
            // The order string is signed with an MD5 keyed by a random per-server key and carries
            // only app_id, out_trade_no, subject and total_amount. Alipay's app-pay order strings
            // also carry fields such as method, charset, sign_type and biz_content, and are signed
            // with RSA2 using the merchant's private key. The Alipay SDK therefore cannot accept
            // this one.
            String order = "app_id=" + ALIPAY_APP_ID + "&out_trade_no=" + p.id
                    + "&subject=" + prod.name + "&total_amount=" + String.format(Locale.US, "%.2f", prod.cents / 100.0);
            o.put("order_str", order + "&sign=" + BackendServer.md5((order + "&key=" + signKey).getBytes(StandardCharsets.UTF_8)));
        } else {
            // The prepay id is random here, not one returned by WeChat Pay's unified order call.
            // The sign uses the same random per-server key, not a merchant API key. The WeChat SDK
            // cannot complete a real payment with these values.
            String prepay = "wx" + Store.token(14);
            String nonce = Store.token(8);
            String ts = String.valueOf(Store.now());
            String signBase = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + signKey;
            o.put("appid", WX_APP_ID);
            o.put("partnerid", WX_PARTNER_ID);
            o.put("prepayid", prepay);
            o.put("noncestr", nonce);
            o.put("timestamp", ts);
            o.put("package_value", "Sign=WXPay");
            o.put("sign", BackendServer.md5(signBase.getBytes(StandardCharsets.UTF_8)));
        }
        o.put("payment_id", p.id);
        o.put("result_url", st.base + "/m/payments/result?payment_id=" + p.id);
        return o;
    }

    /** The payment provider confirms the member's latest unpaid order: diamonds or VIP days are credited. */
    boolean completeLastPayment(Account u) {
        if (u == null) {
            return false;
        }
        Store.Payment last = null;
        for (Store.Payment p : st.payments.values()) {
            if (p.userId == u.id && p.status.equals("unpaid")) {
                last = p;
            }
        }
        if (last == null) {
            return false;
        }
        last.status = "paid";
        Store.Product prod = st.products.get(last.productId);
        if (prod.vipDays > 0) {
            u.vipExpireAt = Math.max(u.vipExpireAt, Store.now()) + prod.vipDays * 86400L;
            server.api.sendChat(st.system, u, "notify/normal",
                    Api.notice("VIP开通成功", "你的VIP会员已开通" + prod.vipDays + "天", st.base + "/m/products/vip"), "open_vip");
        } else {
            u.diamond += prod.diamonds;
        }
        return true;
    }
}
