// Part of the stand-in for the app's server (which cannot be had): the web pages the app opens in
// its web screens (common/MyWebActivity, MySecondWebActivity), each a small HTML page answered to a
// GET: the agreements (MyParms.USER_AGREEMENT, PRIVACY_POLICY), the rules page (ACTIVITY_RULES, the
// site root with its #/activityRules route) and the pages other replies link to under h5/ (lottery,
// own brand, store task and sales, member upgrade). A page's text is computed from the query
// (userId, storeNo) and the state. Their scripts would call the app through the "android" bridge;
// no script runs under Robolectric, so tests make those calls.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Pages {
    private Pages() {
    }

    static boolean has(String path) {
        switch (path) {
            case "/":
            case "/shop/registration.html":
            case "/shop/privacy.html":
            case "/h5/lotto.html":
            case "/h5/ownBrand":
            case "/h5/store/task":
            case "/h5/store/sell":
            case "/h5/member/open":
                return true;
            default:
                return false;
        }
    }

    /** The page at path (one that has() knows) for the query string (raw, may be null). */
    static byte[] html(State s, String path, String rawQuery) {
        Map<String, String> q = query(rawQuery);
        User u = null;
        for (User x : s.usersByPhone.values()) {
            if (x.customerNo.equals(q.get("userId"))) {
                u = x;
            }
        }
        String who = u == null ? "" : "<p id=\"user\">" + esc(u.nickname) + "，您好</p>";
        Catalogue.Store st = s.catalogue.stores.get(q.getOrDefault("storeNo", ""));
        String store = st == null ? "<p>店铺不存在</p>" : "<p id=\"store\">" + esc(st.storeName) + "</p>";
        String title;
        StringBuilder body = new StringBuilder();
        switch (path) {
            case "/shop/registration.html":
                title = "用户协议";
                body.append("<p>欢迎使用本商城。注册即表示您同意本协议。</p>")
                    .append("<p><a href=\"/shop/privacy.html\">隐私政策</a></p>");
                break;
            case "/shop/privacy.html":
                title = "隐私政策";
                body.append("<p>我们仅为提供服务收集您的手机号与收货地址。</p>")
                    .append("<p><a href=\"/shop/registration.html\">用户协议</a></p>");
                break;
            case "/":
                title = "活动规则";
                body.append("<p>每位用户每个活动限领一次；优惠券在有效期内下单可用。</p>");
                break;
            case "/h5/lotto.html":
                title = "幸运抽奖";
                body.append(who).append("<p>完成任务即可获得抽奖机会。</p>");
                break;
            case "/h5/ownBrand":
                title = "自营品牌";
                body.append(who).append("<ul>");
                for (Product p : s.onSaleProducts()) {
                    if (p.ownBrand) {
                        body.append("<li data-spu=\"").append(esc(p.spuNo)).append("\">").append(esc(p.title))
                            .append(" ￥").append(p.priceSales).append("</li>");
                    }
                }
                body.append("</ul>");
                break;
            case "/h5/store/task":
                title = "店铺任务";
                body.append(store).append(who);
                break;
            case "/h5/store/sell":
                title = "销售明细";
                body.append(store).append(who);
                break;
            default:
                title = "开通会员";
                body.append(who).append(u == null ? "" : u.memberType > 0 ? "<p>您已是会员</p>" : "<p>开通会员，享会员价</p>");
                break;
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
            + title + "</h1>" + body + "</body></html>";
        return page.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
