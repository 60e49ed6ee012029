// Stand-in for the app's server (which cannot be had): My shares (MyShareActivity), read from the
// products the signed-in user shared (CUSTOMER_SHARE, kept in Catalogue.shares). Views and orders
// through a shared link are not tracked, so browseNum and placeNum stay 0.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shares {
    /** MyParms.SHARE_INFO */
    static final String SHARE_INFO = "shop/customer/share/info";
    /** MyParms.SHARE_LIST */
    static final String SHARE_LIST = "shop/customer/share/productList";

    private Shares() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(SHARE_INFO, Shares::info);
        actions.put(SHARE_LIST, Shares::list);
    }

    private static Map<String, Long> sharesOf(Req r, User u) {
        Map<String, Long> mine = r.state.catalogue.shares.get(u.customerNo);
        return mine == null ? new LinkedHashMap<>() : mine;
    }

    private static JSONObject counts(int shareNum) {
        JSONObject o = new JSONObject(true);
        o.put("shareNum", shareNum);
        o.put("browseNum", 0);
        o.put("placeNum", 0);
        return o;
    }

    /** Reply todayShare and toMonthShare (all so far): products shared today / in all. */
    static JSONObject info(Req r) {
        User u = r.user();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(r.state.now());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int today = 0;
        Map<String, Long> mine = sharesOf(r, u);
        for (long at : mine.values()) {
            today += at >= day.getTimeInMillis() ? 1 : 0;
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("todayShare", counts(today));
        reply.put("toMonthShare", counts(mine.size()));
        return reply;
    }

    /** Body: page. Reply dataList: the shared products (ShareProductBean), latest share first. */
    static JSONObject list(Req r) {
        User u = r.user();
        State s = r.state;
        List<String> spuNos = new ArrayList<>(sharesOf(r, u).keySet());
        Collections.reverse(spuNos);
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(spuNos.size(), from + size); i++) {
            Product p = s.products.get(spuNos.get(i));
            if (p == null) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("productNo", p.spuNo);
            o.put("productTitle", p.title);
            o.put("productImg", s.imageUrl("p/" + p.spuNo));
            o.put("sourceType", 1);
            o.put("salePrice", s.catalogue.minPrice(p));
            o.put("haveStatus", p.onSale() && s.catalogue.stockOf(p) > 0 ? 1 : 0);
            o.put("channel", 1);
            o.put("browseNum", 0);
            o.put("shareNum", 1);
            o.put("placeNum", 0);
            o.put("merchantType", 1);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, spuNos.size()));
        return reply;
    }
}
