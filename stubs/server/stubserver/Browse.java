// Stand-in for the app's server (which cannot be had): browsing actions (categories, category and
// store product lists, the market tab's page and list, launch ad and curtain, brand areas, the
// self-buy commune, store pages), computed from the catalogue in State and Catalogue.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Browse {
    /** MyParms.CATEGORY_LIST */
    static final String CATEGORY_LIST = "shop/category/list/inquiry";
    /** MyParms.PRODUCT_LIST */
    static final String PRODUCT_LIST = "shop/product/page/list/inquiry";
    /** MyParms.SHOPHOME_DETAIL */
    static final String SHOPHOME_DETAIL = "shop/home/getShopHomeDetail";
    /** MyParms.HOME_LIST */
    static final String HOME_LIST = "shop/home/getShopHomeProductListPage";
    /** MyParms.LAUNCH_CONFIG */
    static final String LAUNCH_CONFIG = "shop/launch/config/inquiry";
    /** MyParms.SUSPEND_SHOW */
    static final String SUSPEND_SHOW = "shop/customer/config/suspend/inquiry";
    /** MyParms.BRAND_DETAIL */
    static final String BRAND_DETAIL = "shop/home/getBrandAreaDetail";
    /** MyParms.SELF_SUSTAINMENT */
    static final String SELF_SUSTAINMENT = "shop/customer/store/selfsustainment/detail/inquiry";
    /** MyParms.HOT_LIST */
    static final String HOT_LIST = "shop/hot/product/page/list/inquiry";
    /** MyParms.STORE_PRODUCT */
    static final String STORE_PRODUCT = "shop/store/product/inquiry";
    /** MyParms.STORE_INQUIRY */
    static final String STORE_INQUIRY = "shop/store/detail/inquiry";
    /** MyParms.PRODUCT_COUNT */
    static final String PRODUCT_COUNT = "shop/store/product/count/inquiry";
    /** MyParms.STORE_DETAIL */
    static final String STORE_DETAIL = "shop/customer/store/detail/inquiry";

    /** ClickToTarget types used by the market page links. */
    static final int SKIP_BRAND = 2;
    static final int SKIP_PRODUCT = 3;
    static final int SKIP_CATEGORY = 4;
    static final int SKIP_COMMUNE = 10;
    static final int SKIP_SAVINGS = 17;
    static final int SKIP_ALL_CATEGORIES = 19;

    /** productTypeLabel of a market tab: 0 all, 1 hot, 2 new, 3 own brand. */
    static final int LABEL_HOT = 1;
    static final int LABEL_NEW = 2;
    static final int LABEL_OWN = 3;

    private Browse() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(CATEGORY_LIST, Browse::categoryList);
        actions.put(PRODUCT_LIST, Browse::productList);
        actions.put(SHOPHOME_DETAIL, Browse::marketPage);
        actions.put(HOME_LIST, Browse::marketList);
        actions.put(LAUNCH_CONFIG, Browse::launchConfig);
        actions.put(SUSPEND_SHOW, Browse::curtain);
        actions.put(BRAND_DETAIL, Browse::brandDetail);
        actions.put(SELF_SUSTAINMENT, Browse::selfSustainment);
        actions.put(HOT_LIST, Browse::hotList);
        actions.put(STORE_PRODUCT, Browse::storeProducts);
        actions.put(STORE_INQUIRY, Browse::storeInquiry);
        actions.put(PRODUCT_COUNT, Browse::productCount);
        actions.put(STORE_DETAIL, Browse::storeDetail);
    }

    // ---------------------------------------------------------------- shared list helpers

    /** A product row (SkuBean) with the catalogue's source type, freight template and lowest price. */
    static JSONObject row(State s, Product p) {
        Catalogue.Extra e = s.catalogue.extra(p);
        JSONObject o = Home.sku(s, p);
        o.put("priceSales", s.catalogue.minPrice(p));
        o.put("status", p.onSale() ? 2 : 1);
        o.put("productSource", e.productSource);
        o.put("selfBuyType", e.productSource == 2 ? 1 : 2);
        o.put("templateNo", e.templateNo);
        o.put("haveStatus", s.catalogue.stockOf(p) > 0 ? 1 : 0);
        return o;
    }

    /**
     * A fresh copy of a JSON value, for a reply that carries the same content under two keys
     * (fastjson would write the second as a "$ref").
     */
    static Object copy(Object json) {
        return json == null ? null : JSON.parse(JSON.toJSONString(json));
    }

    /** Whether a product sits in a category, given as a top-level or a sub-category number. */
    static boolean inCategory(State s, Product p, String categoryNo) {
        return categoryNo.isEmpty() || p.categoryNo.equals(categoryNo)
            || s.catalogue.extra(p).subCategoryNo.equals(categoryNo);
    }

    /**
     * Sorts by page.orderBy, clauses like "attr.num_sales desc, spu.cod_pos desc": num_sales is
     * sales, min_sale the lowest SKU price, cod_pos the shop's own order (desc = as arranged),
     * dat_create the listing order (desc = newest). Unknown fields are ignored; the arranged order
     * breaks ties.
     */
    static void sort(State s, List<Product> list, String orderBy) {
        Comparator<Product> cmp = null;
        for (String clause : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] parts = clause.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String field = parts[0].substring(parts[0].lastIndexOf('.') + 1);
            boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            Comparator<Product> c;
            switch (field) {
                case "num_sales":
                    c = Comparator.comparingInt(p -> p.numSales);
                    break;
                case "min_sale":
                    c = Comparator.comparingDouble(p -> s.catalogue.minPrice(p));
                    break;
                case "cod_pos":
                    c = Comparator.comparingInt((Product p) -> p.productSort).reversed();
                    break;
                case "dat_create":
                    c = Comparator.comparingInt(p -> p.productSort);
                    break;
                default:
                    continue;
            }
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        Comparator<Product> arranged = Comparator.comparingInt(p -> p.productSort);
        list.sort(cmp == null ? arranged : cmp.thenComparing(arranged));
    }

    /** page.orderBy of the request, "" when absent. */
    static String orderBy(Req r) {
        JSONObject page = r.body.getJSONObject("page");
        return page == null || page.getString("orderBy") == null ? "" : page.getString("orderBy");
    }

    /** The requested page of rows. */
    static JSONArray page(Req r, List<Product> list) {
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            rows.add(row(r.state, list.get(i)));
        }
        return rows;
    }

    /** A paged list reply with the rows under dataList. */
    static JSONObject dataList(Req r, List<Product> list) {
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", page(r, list));
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    /** The store named by the request's storeNo (error when unknown, null when not given). */
    static Catalogue.Store storeOrNull(Req r) {
        String storeNo = r.str("storeNo");
        if (storeNo.isEmpty() || "null".equals(storeNo)) {
            return null;
        }
        Catalogue.Store st = r.state.catalogue.store(storeNo);
        if (st == null) {
            throw ApiError.fail("店铺不存在");
        }
        return st;
    }

    static Catalogue.Store store(Req r) {
        Catalogue.Store st = storeOrNull(r);
        if (st == null) {
            throw ApiError.fail("店铺编号不能为空");
        }
        return st;
    }

    /** storeLevel as the app sends it: a bit (1, 2, 4, 8) or "LV1".."LV4"; 0 when absent. */
    static int levelBit(String storeLevel) {
        String v = storeLevel.trim();
        if (v.isEmpty() || "null".equals(v)) {
            return 0;
        }
        try {
            if (v.toUpperCase().startsWith("LV")) {
                return 1 << (Integer.parseInt(v.substring(2)) - 1);
            }
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether a product is sold by some store whose level bit is in the mask. */
    static boolean soldAtLevel(State s, Product p, int mask) {
        for (Catalogue.Store st : s.catalogue.stores.values()) {
            if ((st.levelBit() & mask) != 0 && st.spuNos.contains(p.spuNo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The commune lists (a selfBuyType in the request) keep only products of the asked productSource:
     * group-buy products (2) for the commune, normal ones (1) for the savings page.
     */
    static boolean sourceMatches(Req r, Product p) {
        if (r.str("selfBuyType").isEmpty()) {
            return true;
        }
        int source = r.integer("productSource", 0);
        return source <= 0 || r.state.catalogue.extra(p).productSource == source;
    }

    // ---------------------------------------------------------------- categories

    /**
     * Body: parentCategoryNo ("" or absent for the top level), optionally storeLevel. Top level:
     * dataList of {categoryNo, categoryName} (ClassLeftBean / ClassBean), only categories with
     * products at that store level when one is given. Sub-level: dataList of ClassRightBean.
     */
    static JSONObject categoryList(Req r) {
        State s = r.state;
        String parent = r.str("parentCategoryNo");
        if ("null".equals(parent)) {
            parent = "";
        }
        JSONArray list = new JSONArray();
        if (parent.isEmpty()) {
            int mask = levelBit(r.str("storeLevel"));
            for (Category c : s.topCategories()) {
                boolean has = false;
                for (Product p : s.productsIn(c.categoryNo)) {
                    has |= mask == 0 || soldAtLevel(s, p, mask);
                }
                if (!has) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("categoryNo", c.categoryNo);
                o.put("categoryName", c.categoryName);
                o.put("categoryLevel", 0);
                list.add(o);
            }
        } else {
            Category top = s.categories.get(parent);
            if (top == null) {
                throw ApiError.fail("分类不存在");
            }
            List<Category> subs = new ArrayList<>();
            for (Category c : s.categories.values()) {
                if (c.parentCategoryNo.equals(parent)) {
                    subs.add(c);
                }
            }
            subs.sort(Comparator.comparingInt(c -> c.sort));
            for (Category c : subs) {
                JSONObject o = new JSONObject(true);
                o.put("categoryNo", c.categoryNo);
                o.put("categoryName", c.categoryName);
                o.put("categoryLevel", 1);
                o.put("parentCategoryNo", top.categoryNo);
                o.put("parentCategoryLevel", 0);
                o.put("parentCategoryName", top.categoryName);
                o.put("categoryUrl", s.imageUrl("nav/" + c.categoryNo));
                list.add(o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", list);
        return reply;
    }

    /**
     * Body: categoryNo (top or sub category; empty for everything), page {pageNum, pageSize,
     * orderBy}. Reply: dataList of SkuBean rows and categoryName.
     */
    static JSONObject productList(Req r) {
        State s = r.state;
        String categoryNo = r.str("categoryNo");
        if ("null".equals(categoryNo)) {
            categoryNo = "";
        }
        Category c = categoryNo.isEmpty() ? null : s.categories.get(categoryNo);
        if (!categoryNo.isEmpty() && c == null) {
            throw ApiError.fail("分类不存在");
        }
        List<Product> list = new ArrayList<>();
        for (Product p : s.onSaleProducts()) {
            if (inCategory(s, p, categoryNo)) {
                list.add(p);
            }
        }
        sort(s, list, orderBy(r));
        JSONObject reply = dataList(r, list);
        reply.put("categoryName", c == null ? "全部商品" : c.categoryName);
        return reply;
    }

    // ---------------------------------------------------------------- market tab

    private static JSONObject link(String img, String title, String subtitle, int skipType, String skipValue) {
        JSONObject o = new JSONObject(true);
        o.put("img", img);
        o.put("title", title);
        o.put("subtitle", subtitle);
        o.put("bgCls", "#FCFCFC");
        o.put("skipType", skipType);
        o.put("skipValue", skipValue);
        o.put("haveStatus", 1);
        return o;
    }

    private static List<Product> bySales(List<Product> list) {
        List<Product> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt((Product p) -> p.numSales).reversed()
            .thenComparingInt(p -> p.productSort));
        return sorted;
    }

    /** The tabs of the market list (TitleBean): all, hot, new, own brand, then each top category. */
    private static JSONArray marketTabs(State s) {
        JSONArray tabs = new JSONArray();
        String[][] labels = {{"精选", "0"}, {"热销", "1"}, {"新品", "2"}, {"自营", "3"}};
        for (String[] l : labels) {
            JSONObject t = new JSONObject(true);
            t.put("codName", l[0]);
            t.put("titlebarNo", "TB" + l[1]);
            t.put("productType", 1);
            t.put("productTypeLabel", Integer.parseInt(l[1]));
            t.put("productTypeCategory", "");
            t.put("productTypeBrand", "");
            tabs.add(t);
        }
        for (Category c : s.topCategories()) {
            JSONObject t = new JSONObject(true);
            t.put("codName", c.categoryName);
            t.put("titlebarNo", "TB" + c.categoryNo);
            t.put("productType", 2);
            t.put("productTypeLabel", 0);
            t.put("productTypeCategory", c.categoryNo);
            t.put("productTypeBrand", "");
            tabs.add(t);
        }
        return tabs;
    }

    /** The product behind the curtain notice: the best-selling new product. */
    private static Product curtainProduct(State s) {
        for (Product p : bySales(s.onSaleProducts())) {
            if (p.isNew) {
                return p;
            }
        }
        return null;
    }

    /**
     * The market tab page (MarketSurpriseFragment / IndexFragment), body displayType. The reply
     * carries it twice, as the two readers expect: "data" (slideImgList, navigationList and colours,
     * homeBanner, gridRecordList, limitTimeGroupBuyData, titlebarList, curtainData,
     * lottoMyPrizePrompt) and "body" (focusList, menuList, carouselList, activityInfoList,
     * groupList, titelList, productList of the first tab, boboboDialogVos).
     */
    static JSONObject marketPage(Req r) {
        State s = r.state;
        Catalogue cat = s.catalogue;
        JSONArray slides = new JSONArray();
        for (Product p : bySales(s.onSaleProducts())) {
            if (p.hot && slides.size() < 4) {
                slides.add(link(s.imageUrl("banner/market-" + p.spuNo), p.title, p.info, SKIP_PRODUCT, p.spuNo));
            }
        }
        JSONArray menu = new JSONArray();
        for (Category c : s.topCategories()) {
            menu.add(link(s.imageUrl("nav/" + c.categoryNo), c.categoryName, "", SKIP_CATEGORY, c.categoryNo));
        }
        menu.add(link(s.imageUrl("nav/all"), "全部分类", "", SKIP_ALL_CATEGORIES, ""));
        menu.add(Campaign.marketSkyWalker(s));
        JSONArray grid = new JSONArray();
        for (Catalogue.Brand b : cat.brands.values()) {
            grid.add(link(s.imageUrl("banner/grid-" + b.homeNo), b.title, b.subtitle, SKIP_BRAND, b.homeNo));
        }
        grid.add(link(s.imageUrl("banner/grid-commune"), "自购公社", "拼着买更划算", SKIP_COMMUNE, ""));
        grid.add(link(s.imageUrl("banner/grid-savings"), "自购省钱", "自己买也省钱", SKIP_SAVINGS, ""));

        Catalogue.Brand own = cat.brands.get("H01");
        JSONObject homeBanner = null;
        if (own != null) {
            homeBanner = new JSONObject(true);
            homeBanner.put("img", s.imageUrl("banner/quality-" + own.homeNo));
            homeBanner.put("title", own.title);
            homeBanner.put("bgCls", "#FFF3E0");
            homeBanner.put("skipType", SKIP_BRAND);
            homeBanner.put("skipValue", own.homeNo);
            homeBanner.put("activityId", own.homeNo);
        }

        JSONArray groups = new JSONArray();
        for (Product p : s.onSaleProducts()) {
            Catalogue.Extra e = cat.extra(p);
            if (e.productSource == 2 && e.groupEnds > s.now()) {
                JSONObject g = new JSONObject(true);
                g.put("productTitle", p.title);
                g.put("mainImageUrl", s.imageUrl("p/" + p.spuNo));
                g.put("spuNo", p.spuNo);
                g.put("priceSales", cat.minPrice(p));
                g.put("priceCost", p.priceCost);
                g.put("maxPeople", e.groupMax);
                g.put("attendPeople", e.groupJoined);
                g.put("deltaPeople", Math.max(0, e.groupMax - e.groupJoined));
                g.put("productMarketType", 3);
                groups.add(g);
            }
        }
        JSONObject groupBuy = new JSONObject(true);
        groupBuy.put("codBackgColor", "#FFF5F5");
        groupBuy.put("codFontColor", "#EB2C3E");
        groupBuy.put("limitTimeTitle", "限时拼团");
        groupBuy.put("limitTimeDataList", groups);

        JSONArray tabs = marketTabs(s);
        Product cp = curtainProduct(s);
        JSONObject curtain = null;
        if (cp != null) {
            curtain = new JSONObject(true);
            curtain.put("skipType", SKIP_PRODUCT);
            curtain.put("skipValue", cp.spuNo);
            curtain.put("codImg", s.imageUrl("banner/curtain-" + cp.spuNo));
        }

        JSONObject data = new JSONObject(true);
        data.put("slideImgList", slides);
        data.put("navigationList", menu);
        data.put("navigationBackgColor", "#FFFFFF");
        data.put("navigationFontColor", "#333333");
        data.put("gridBackgColor", "#FCFCFC");
        data.put("titleSpuBackgColorTab", "#FCFCFC");
        data.put("titleSpuFontColorPitch", "#F34040");
        data.put("titleSpuFontColorLeave", "#333333");
        data.put("titleSpuBackgColorList", "#F5F5F5");
        data.put("homeBanner", homeBanner);
        data.put("gridRecordList", grid);
        data.put("limitTimeGroupBuyData", groupBuy);
        data.put("titlebarList", tabs);
        data.put("curtainData", curtain);
        data.put("lottoMyPrizePrompt", 2);

        JSONObject body = new JSONObject(true);
        body.put("focusList", copy(slides));
        body.put("menuList", copy(menu));
        body.put("carouselList", copy(homeBanner));
        body.put("activityInfoList", copy(grid));
        body.put("groupList", copy(groups));
        body.put("titelList", copy(tabs));
        body.put("seckillList", Campaign.marketSeckills(s));
        body.put("bulletinResponse", Campaign.marketBulletin(s));
        JSONArray first = new JSONArray();
        for (Product p : tabProducts(s, 0, "", "")) {
            if (first.size() < 10) {
                first.add(row(s, p));
            }
        }
        body.put("productList", first);
        JSONObject dialogs = new JSONObject(true);
        dialogs.put("FreePassDlg", copy(curtain));
        body.put("boboboDialogVos", dialogs);

        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        reply.put("body", body);
        return reply;
    }

    /** On-sale products of a market or brand tab: label (0 all, by sales), category, brand area. */
    private static List<Product> tabProducts(State s, int label, String categoryNo, String homeNo) {
        Catalogue.Brand brand = homeNo.isEmpty() ? null : s.catalogue.brands.get(homeNo);
        List<Product> list = new ArrayList<>();
        for (Product p : s.onSaleProducts()) {
            boolean keep = inCategory(s, p, categoryNo)
                && (brand == null || brand.spuNos.contains(p.spuNo))
                && (label == 0 || (label == LABEL_HOT && p.hot) || (label == LABEL_NEW && p.isNew)
                    || (label == LABEL_OWN && p.ownBrand));
            if (keep) {
                list.add(p);
            }
        }
        if (label == 0 || label == LABEL_HOT) {
            return bySales(list);
        }
        list.sort(Comparator.comparingInt(p -> p.productSort));
        return list;
    }

    /**
     * Body: titlebarNo, productType, productTypeCategory, productTypeBrand, productTypeLabel, page.
     * Reply: the page of the tab's products under data (SkuBean array) and body.productList.
     */
    static JSONObject marketList(Req r) {
        State s = r.state;
        String categoryNo = r.str("productTypeCategory");
        String homeNo = r.str("productTypeBrand");
        if (!categoryNo.isEmpty() && !s.categories.containsKey(categoryNo)) {
            throw ApiError.fail("分类不存在");
        }
        if (!homeNo.isEmpty() && !s.catalogue.brands.containsKey(homeNo)) {
            throw ApiError.fail("品牌专区不存在");
        }
        List<Product> list = tabProducts(s, r.integer("productTypeLabel", 0), categoryNo, homeNo);
        JSONArray rows = page(r, list);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", rows);
        JSONObject body = new JSONObject(true);
        body.put("productList", copy(rows));
        reply.put("body", body);
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    /**
     * The launch ad for the next start: the best seller's banner. Reply data {ifDisplay, imgUrl}
     * (LaunchBean) and body.launchConfig {skipType, skipValue, codImg} (CurtainBean).
     */
    static JSONObject launchConfig(Req r) {
        State s = r.state;
        List<Product> top = bySales(s.onSaleProducts());
        JSONObject reply = Reply.ok("查询成功");
        if (top.isEmpty()) {
            return reply;
        }
        Product p = top.get(0);
        String img = s.imageUrl("banner/launch-" + p.spuNo);
        JSONObject data = new JSONObject(true);
        data.put("ifDisplay", true);
        data.put("imgUrl", img);
        JSONObject launch = new JSONObject(true);
        launch.put("skipType", SKIP_PRODUCT);
        launch.put("skipValue", p.spuNo);
        launch.put("codImg", img);
        JSONObject body = new JSONObject(true);
        body.put("launchConfig", launch);
        reply.put("data", data);
        reply.put("body", body);
        return reply;
    }

    /**
     * Body: terminal. suspendType 1 while there is a curtain notice the user has not closed
     * (MAINTENANCE without closePromptType), else 2. No lottery or equity pop-ups exist here.
     */
    static JSONObject curtain(Req r) {
        User u = r.userOrNull();
        boolean closed = u != null && u.closedPrompts.contains(Config.PROMPT_CURTAIN);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("suspendType", curtainProduct(r.state) != null && !closed ? 1 : 2);
        return reply;
    }

    // ---------------------------------------------------------------- brand area, commune

    /**
     * Body: homeNo. Data: title, slideImgList (the area's best sellers, title/subtitle) and
     * titlebarList (all, then one tab per category the area has).
     */
    static JSONObject brandDetail(Req r) {
        State s = r.state;
        String homeNo = r.str("homeNo");
        Catalogue.Brand b = homeNo.isEmpty() ? null : s.catalogue.brands.get(homeNo);
        if (b == null) {
            throw ApiError.fail("该品牌专区已结束");
        }
        List<Product> products = new ArrayList<>();
        for (String spuNo : b.spuNos) {
            Product p = s.products.get(spuNo);
            if (p != null && p.onSale()) {
                products.add(p);
            }
        }
        JSONArray slides = new JSONArray();
        for (Product p : bySales(products)) {
            if (slides.size() < 3) {
                slides.add(link(s.imageUrl("banner/brand-" + p.spuNo), p.title, p.info, SKIP_PRODUCT, p.spuNo));
            }
        }
        JSONArray tabs = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("codName", "全部");
        all.put("titlebarNo", b.homeNo + "-ALL");
        all.put("productType", 3);
        all.put("productTypeLabel", 0);
        all.put("productTypeCategory", "");
        all.put("productTypeBrand", b.homeNo);
        tabs.add(all);
        Set<String> cats = new LinkedHashSet<>();
        products.sort(Comparator.comparingInt(p -> p.productSort));
        for (Product p : products) {
            cats.add(p.categoryNo);
        }
        for (String c : cats) {
            Category cat = s.categories.get(c);
            JSONObject t = new JSONObject(true);
            t.put("codName", cat == null ? c : cat.categoryName);
            t.put("titlebarNo", b.homeNo + "-" + c);
            t.put("productType", 2);
            t.put("productTypeLabel", 0);
            t.put("productTypeCategory", c);
            t.put("productTypeBrand", b.homeNo);
            tabs.add(t);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", b.title);
        data.put("slideImgList", slides);
        data.put("titlebarList", tabs);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        return reply;
    }

    /** A store as StoreBean. */
    static JSONObject storeBean(State s, Catalogue.Store st) {
        int sales = 0;
        for (String spuNo : st.spuNos) {
            Product p = s.products.get(spuNo);
            sales += p == null ? 0 : p.numSales;
        }
        JSONObject o = new JSONObject(true);
        o.put("storeNo", st.storeNo);
        o.put("storeName", st.name(s));
        o.put("storeLevel", st.levelName());
        o.put("storeLevelVal", String.valueOf(st.levelBit()));
        o.put("bgImg", s.imageUrl("banner/store-" + st.storeNo));
        o.put("storeUrl", s.imageUrl("nav/store-" + st.storeNo));
        o.put("datCreate", Catalogue.date(st.createdAt, "yyyy-MM-dd"));
        o.put("wechatId", st.wechatId);
        o.put("numSales", sales);
        o.put("customerUrl", s.imageUrl("p/owner-" + st.storeNo));
        o.put("selfBuyType", st.selfSustainment ? 1 : 2);
        return o;
    }

    /**
     * Body: selfBuyType (1 commune, 2 savings), page. Reply: store (the platform's own store) and
     * categoryList, the top categories holding products of the matching productSource.
     */
    static JSONObject selfSustainment(Req r) {
        State s = r.state;
        Catalogue.Store st = s.catalogue.selfStore();
        if (st == null) {
            throw ApiError.fail("自营公社暂未开放");
        }
        int source = r.integer("selfBuyType", 1) == 1 ? 2 : 1;
        JSONArray cats = new JSONArray();
        for (Category c : s.topCategories()) {
            boolean has = false;
            for (Product p : s.productsIn(c.categoryNo)) {
                has |= st.spuNos.contains(p.spuNo) && s.catalogue.extra(p).productSource == source;
            }
            if (has) {
                JSONObject o = new JSONObject(true);
                o.put("categoryNo", c.categoryNo);
                o.put("categoryName", c.categoryName);
                cats.add(o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("store", storeBean(s, st));
        reply.put("categoryList", cats);
        return reply;
    }

    /** On-sale products of a store (or of all stores when none is named) in a category. */
    private static List<Product> storeList(Req r) {
        State s = r.state;
        Catalogue.Store st = storeOrNull(r);
        String categoryNo = r.str("categoryNo");
        if ("null".equals(categoryNo)) {
            categoryNo = "";
        }
        List<Product> list = new ArrayList<>();
        for (Product p : s.onSaleProducts()) {
            if ((st == null || st.spuNos.contains(p.spuNo)) && inCategory(s, p, categoryNo) && sourceMatches(r, p)) {
                list.add(p);
            }
        }
        return list;
    }

    /** Body: productSource, selfBuyType, storeNo, categoryNo, page. dataList: the store's best sellers. */
    static JSONObject hotList(Req r) {
        List<Product> list = bySales(storeList(r));
        return dataList(r, list);
    }

    /** Body: storeNo, categoryNo, page {orderBy}, optionally productSource/selfBuyType. dataList of rows. */
    static JSONObject storeProducts(Req r) {
        List<Product> list = storeList(r);
        sort(r.state, list, orderBy(r));
        return dataList(r, list);
    }

    /**
     * Body: storeNo. Data (ShopProfitBean): name, owner nickname, logo, level, orders waiting and the
     * owner's income (businessIncome) when the owner has an account here.
     */
    static JSONObject storeInquiry(Req r) {
        State s = r.state;
        Catalogue.Store st = store(r);
        User owner = st.ownerCustomerNo.isEmpty() ? null : s.userByCustomerNo(st.ownerCustomerNo);
        if (owner != null) {
            Wallet.sync(s, owner);
        }
        JSONObject d = new JSONObject(true);
        d.put("storeName", st.name(s));
        d.put("customerNickname", owner == null ? st.ownerNickname : owner.nickname);
        d.put("storeUrl", s.imageUrl("nav/store-" + st.storeNo));
        d.put("storeLevel", st.levelName());
        double total = owner == null ? 0 : owner.totalIncome;
        double recorded = owner == null ? 0 : owner.recordedIncome;
        double expected = owner == null ? 0 : owner.expectIncome;
        d.put("profitUnearned", expected);
        d.put("profitEarned", recorded);
        d.put("allProfit", total);
        d.put("waitOrderCount", waitingOrders(s, st));
        JSONObject income = new JSONObject(true);
        income.put("addIncome", total);
        income.put("sureIncome", recorded);
        income.put("predictIncome", expected);
        d.put("businessIncome", income);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** Paid orders placed with the store that wait to be shipped. */
    static int waitingOrders(State s, Catalogue.Store st) {
        int n = 0;
        for (Shopping.Order o : s.shopping.orders.values()) {
            n += st.storeNo.equals(o.storeNo) && o.status() == Shopping.TO_SHIP ? 1 : 0;
        }
        return n;
    }

    /** Body: storeNo. Top-level count: the store's products on sale. */
    static JSONObject productCount(Req r) {
        State s = r.state;
        Catalogue.Store st = store(r);
        int n = 0;
        for (String spuNo : st.spuNos) {
            Product p = s.products.get(spuNo);
            n += p != null && p.onSale() ? 1 : 0;
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("count", n);
        return reply;
    }

    /** Body: storeNo (ContactOwnerActivity) or storeNo and no (ContactXckActivity). Data: StoreBean. */
    static JSONObject storeDetail(Req r) {
        if (r.str("storeNo").isEmpty() && !r.str("no").isEmpty()) {
            r.body.put("storeNo", r.str("no"));
        }
        Catalogue.Store st = store(r);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", storeBean(r.state, st));
        return reply;
    }
}
