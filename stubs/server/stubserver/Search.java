// Stand-in for the app's server (which cannot be had): product and store search (SearchActivity,
// SearchCommuneActivity, ProductSearchActivity), matching keywords against the catalogue.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Search {
    /** MyParms.PRODUCT_SEARCH */
    static final String PRODUCT_SEARCH = "shop/product/search/page/list/inquiry";
    /** MyParms.STORE_SEARCH */
    static final String STORE_SEARCH = "shop/store/search/page/list/inquiry";

    private Search() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(PRODUCT_SEARCH, Search::products);
        actions.put(STORE_SEARCH, Search::stores);
    }

    private static String keyword(Req r, String key) {
        String k = r.str(key);
        if (k.isEmpty() || "null".equals(k)) {
            throw ApiError.fail("请输入关键字");
        }
        return k.toLowerCase(Locale.ROOT);
    }

    /** Every whitespace-separated word of the keyword occurs in the text. */
    private static boolean matches(String text, String keyword) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String word : keyword.split("\\s+")) {
            if (!word.isEmpty() && !t.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static double number(Req r, String key) {
        Object v = r.body.get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Body: searchKeywork, page {pageNum, orderBy}, optionally storeNo (that store only), storeLevel
     * (stores of that level), selfBuyType + productSource (commune lists), searchOwnBrand 1 (own
     * brand only), minPrice/maxPrice (lowest SKU price within the range). The keyword is matched
     * against title, spec line, brand and category names. Reply: dataList of SkuBean rows.
     */
    static JSONObject products(Req r) {
        State s = r.state;
        String keyword = keyword(r, "searchKeywork");
        Catalogue.Store store = Browse.storeOrNull(r);
        int mask = store == null ? Browse.levelBit(r.str("storeLevel")) : 0;
        boolean ownOnly = r.integer("searchOwnBrand", 0) == 1;
        double min = number(r, "minPrice");
        double max = number(r, "maxPrice");
        if (max > 0 && max <= min) {
            throw ApiError.fail("最低价不能高于或等于最高价");
        }
        List<Product> list = new ArrayList<>();
        for (Product p : s.onSaleProducts()) {
            Catalogue.Extra e = s.catalogue.extra(p);
            Category top = s.categories.get(p.categoryNo);
            Category sub = s.categories.get(e.subCategoryNo);
            String text = p.title + " " + p.info + " " + e.brandName + " " + (top == null ? "" : top.categoryName)
                + " " + (sub == null ? "" : sub.categoryName);
            double price = s.catalogue.minPrice(p);
            boolean keep = matches(text, keyword)
                && (store == null || store.spuNos.contains(p.spuNo))
                && (mask == 0 || Browse.soldAtLevel(s, p, mask))
                && (!ownOnly || p.ownBrand)
                && Browse.sourceMatches(r, p)
                && (max <= 0 || (price >= min && price <= max));
            if (keep) {
                list.add(p);
            }
        }
        Browse.sort(s, list, Browse.orderBy(r));
        return Browse.dataList(r, list);
    }

    /**
     * Body: storeName (keyword), page. Matches store name and owner names. Reply: dataList of
     * BusinessBean (shopNo, shopName, shopUrl, shopOwner, levelName, wechatId ...).
     */
    static JSONObject stores(Req r) {
        State s = r.state;
        String keyword = keyword(r, "storeName");
        List<Catalogue.Store> found = new ArrayList<>();
        for (Catalogue.Store st : s.catalogue.stores.values()) {
            if (matches(st.name(s) + " " + st.ownerName + " " + st.ownerNickname, keyword)) {
                found.add(st);
            }
        }
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            Catalogue.Store st = found.get(i);
            int sales = 0;
            int stars = 0;
            int reviews = 0;
            for (String spuNo : st.spuNos) {
                Product p = s.products.get(spuNo);
                sales += p == null ? 0 : p.numSales;
                for (Catalogue.Comment c : s.catalogue.commentsOf(spuNo)) {
                    stars += c.stars;
                    reviews++;
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("shopNo", st.storeNo);
            o.put("shopName", st.name(s));
            o.put("shopUrl", s.imageUrl("nav/store-" + st.storeNo));
            o.put("shopOwner", st.ownerName);
            o.put("orderCount", String.valueOf(sales));
            o.put("waitOrderCount", Browse.waitingOrders(s, st));
            o.put("status", 1);
            o.put("levelVal", reviews == 0 ? "5.0" : String.format("%.1f", stars / (double) reviews));
            o.put("levelName", st.levelName());
            o.put("storeSource", 5);
            o.put("customerUrl", s.imageUrl("p/owner-" + st.storeNo));
            o.put("customerNickname", st.ownerNickname);
            o.put("wechatId", st.wechatId);
            o.put("storeLevel", st.levelName());
            o.put("storeIdentity", st.selfSustainment ? 1 : 2);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, found.size()));
        return reply;
    }
}
