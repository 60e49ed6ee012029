// Stand-in for the app's server (which cannot be had): product detail actions (detail, detail
// images, SKU by spec choice, recent group orders, favourites, comments), computed from the
// catalogue; favourites are kept per signed-in user.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Details {
    /** MyParms.PRODUCT_DETAIL */
    static final String PRODUCT_DETAIL = "shop/product/detail/inquiry";
    /** MyParms.PRODUCT_IMAGE */
    static final String PRODUCT_IMAGE = "shop/product/detailimage/inquiry";
    /** MyParms.SKU_NEW */
    static final String SKU_NEW = "shop/product/sku/condition/inquiry/new";
    /** MyParms.GROUP_WORK */
    static final String GROUP_WORK = "shop/customer/recent/hour/order/inquiry";
    /** MyParms.FAVORITE_ADD */
    static final String FAVORITE_ADD = "shop/favorite/addition";
    /** MyParms.FAVORITE_MAINTENANCE and MyParms.COLLECTION_DEL (one path). */
    static final String FAVORITE_MAINTENANCE = "shop/favorite/maintenance";
    /** MyParms.COLLECTION_LIST */
    static final String COLLECTION_LIST = "shop/favorite/page/list/inquiry";
    /** MyParms.COMMENT_LIST */
    static final String COMMENT_LIST = "shop/product/comment/page/list/inquiry";
    /** MyParms.CUSTOMER_SHARE */
    static final String CUSTOMER_SHARE = "shop/customer/share/product";
    /** MyParms.CREATE_SHAREIMG */
    static final String CREATE_SHAREIMG = "shop/wx/create/shareImg";

    /** commentQueryType of a comment tag: 1 good (4-5 stars), 2 middling or bad, 3 with pictures. */
    static final int COMMENTS_GOOD = 1;
    static final int COMMENTS_BAD = 2;
    static final int COMMENTS_PICTURES = 3;

    /** maintenanceType of FAVORITE_MAINTENANCE that removes a favourite. */
    static final int MAINTENANCE_CANCEL = 2;

    private static final long HOUR = 3600L * 1000;

    private Details() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(PRODUCT_DETAIL, Details::detail);
        actions.put(PRODUCT_IMAGE, Details::images);
        actions.put(SKU_NEW, Details::sku);
        actions.put(GROUP_WORK, Details::recentOrders);
        actions.put(FAVORITE_ADD, Details::addFavourite);
        actions.put(FAVORITE_MAINTENANCE, Details::removeFavourite);
        actions.put(COLLECTION_LIST, Details::favourites);
        actions.put(COMMENT_LIST, Details::comments);
        actions.put(CUSTOMER_SHARE, Details::share);
        actions.put(CREATE_SHAREIMG, Details::shareImage);
    }

    /** The product named by spuNo (error when missing or unknown). */
    private static Product product(Req r) {
        String spuNo = r.str("spuNo");
        if (spuNo.isEmpty() || "null".equals(spuNo)) {
            throw ApiError.fail("商品编号不能为空");
        }
        Product p = r.state.products.get(spuNo);
        if (p == null) {
            throw ApiError.fail("商品不存在");
        }
        return p;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /** specialSpec / attribute: [{keyName, vals:"a,b"}] as text. */
    static String specialSpec(Catalogue.Extra e) {
        JSONArray a = new JSONArray();
        for (Catalogue.SpecGroup g : e.specs) {
            JSONObject o = new JSONObject(true);
            o.put("keyName", g.keyName);
            o.put("vals", String.join(",", g.vals));
            a.add(o);
        }
        return a.toJSONString();
    }

    /** genericSpec: [{paramName, vals}] as text (brand, category, selling points, number). */
    private static String genericSpec(State s, Product p) {
        Catalogue.Extra e = s.catalogue.extra(p);
        Category sub = s.categories.get(e.subCategoryNo);
        Category top = s.categories.get(p.categoryNo);
        String[][] rows = {
            {"品牌", e.brandName},
            {"分类", (top == null ? "" : top.categoryName) + (sub == null ? "" : " / " + sub.categoryName)},
            {"卖点", p.info},
            {"编号", p.spuNo},
        };
        JSONArray a = new JSONArray();
        for (String[] row : rows) {
            JSONObject o = new JSONObject(true);
            o.put("paramName", row[0]);
            o.put("vals", row[1]);
            a.add(o);
        }
        return a.toJSONString();
    }

    private static String freightText(String templateNo, double amount, int quantity) {
        double f = Catalogue.freight(templateNo, amount, quantity);
        return f == 0 ? "免运费" : "运费¥" + money(f);
    }

    private static String serviceText(Catalogue.Extra e) {
        return ("T01".equals(e.templateNo) ? "满" + (int) Catalogue.FREE_FREIGHT_FROM + "元包邮 · " : "")
            + "7天无理由退货 · 正品保障";
    }

    private static JSONObject storeOfDetail(State s, Catalogue.Store st) {
        JSONObject o = new JSONObject(true);
        o.put("shopNo", st.storeNo);
        o.put("shopName", st.name(s));
        o.put("shopOwner", st.ownerName);
        o.put("shopUrl", s.imageUrl("nav/store-" + st.storeNo));
        o.put("customerUrl", s.imageUrl("p/owner-" + st.storeNo));
        o.put("wechatId", st.wechatId);
        o.put("customerNickname", st.ownerNickname);
        o.put("levelVal", st.levelName());
        return o;
    }

    private static JSONObject commentBean(State s, Catalogue.Comment c) {
        JSONObject o = new JSONObject(true);
        o.put("customerNickname", c.nickname);
        o.put("photoUrl", s.imageUrl(c.photoUrlKey));
        o.put("ownFeatStr", c.feat.replace(';', ' '));
        o.put("commentContent", c.content);
        o.put("datComment", Catalogue.date(c.at, "yyyy-MM-dd"));
        JSONArray imgs = new JSONArray();
        for (String k : c.imageKeys) {
            imgs.add(s.imageUrl(k));
        }
        o.put("commentImgs", imgs);
        o.put("replyContent", c.reply);
        return o;
    }

    private static boolean commentIn(Catalogue.Comment c, int type) {
        switch (type) {
            case COMMENTS_GOOD:
                return c.stars >= 4;
            case COMMENTS_BAD:
                return c.stars <= 3;
            case COMMENTS_PICTURES:
                return !c.imageKeys.isEmpty();
            default:
                return true;
        }
    }

    /** The tags over a product's comments: good, middling/bad and with pictures, each with its count. */
    private static JSONArray commentTags(List<Catalogue.Comment> all) {
        String[] names = {"好评", "中差评", "有图"};
        JSONArray tags = new JSONArray();
        for (int type = COMMENTS_GOOD; type <= COMMENTS_PICTURES; type++) {
            int n = 0;
            for (Catalogue.Comment c : all) {
                n += commentIn(c, type) ? 1 : 0;
            }
            if (n > 0) {
                JSONObject t = new JSONObject(true);
                t.put("commentTags", names[type - 1] + "(" + n + ")");
                t.put("commentQueryType", type);
                tags.add(t);
            }
        }
        return tags;
    }

    /**
     * Body: spuNo, optionally storeNo (the store the buyer came from, if it sells the product),
     * customerNo, selfBuyType/productSource. The detail (GoodsDetailsBean) goes under "data" with
     * productCommentData (PublicProductsDetailsActivity, ProductsDetailsActivity), under
     * "data.product" (SelfOwnedGoodsDetailsActivity) and at the top level with "attribute"
     * (CommuneProductsDetailsActivity). status 2 is on sale; collectionFlag is the signed-in user's.
     */
    static JSONObject detail(Req r) {
        State s = r.state;
        Catalogue cat = s.catalogue;
        Product p = product(r);
        Catalogue.Extra e = cat.extra(p);
        Catalogue.Store st = cat.store(r.str("storeNo"));
        if (st == null || !st.spuNos.contains(p.spuNo)) {
            st = cat.store(e.storeNo);
        }
        User u = r.userOrNull();
        Stores.viewed(s, u, st, p);
        int stock = cat.stockOf(p);
        double price = cat.minPrice(p);

        JSONObject d = new JSONObject(true);
        d.put("productNo", p.spuNo);
        d.put("productTitle", p.title);
        d.put("summary", p.info);
        d.put("productInfo", p.title + "，" + p.info + "。" + e.brandName + "品牌出品，" + serviceText(e) + "。");
        d.put("numSales", p.numSales);
        d.put("ownBrand", p.ownBrand ? 1 : 0);
        d.put("channel", 1);
        d.put("sourceType", 1);
        d.put("productType", 2);
        d.put("ifCertification", 1);
        d.put("priceSales", price);
        d.put("priceCost", p.priceCost);
        d.put("status", p.onSale() ? 2 : 1);
        d.put("haveStatus", stock > 0 ? 1 : 0);
        d.put("collectionFlag", u != null && cat.favouritesOf(u).containsKey(p.spuNo));
        d.put("presentIntegral", (int) Math.floor(price));
        d.put("selfBuyType", e.productSource == 2 ? 1 : 0);
        d.put("integralBuy", 0);
        JSONArray pictures = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject img = new JSONObject(true);
            img.put("imageUrl", s.imageUrl("p/" + p.spuNo + (i == 1 ? "" : "-" + i)));
            pictures.add(img);
        }
        d.put("spuImageUrlList", pictures);
        if (st != null) {
            d.put("store", storeOfDetail(s, st));
            d.put("shareText", st.name(s));
        }
        JSONObject freight = new JSONObject(true);
        freight.put("typeCalculation", "1");
        freight.put("baseUnit", 1);
        freight.put("baseUnitVal", (int) Catalogue.BASE_FREIGHT);
        freight.put("increaseUnit", 1);
        freight.put("increaseUnitVal", (int) Catalogue.EXTRA_PIECE_FREIGHT);
        freight.put("areaFareList", new JSONArray());
        d.put("freigntData", freight);
        d.put("genericSpec", genericSpec(s, p));
        d.put("specialSpec", specialSpec(e));
        d.put("templateNo", e.templateNo);
        d.put("estimatedFreight", freightText(e.templateNo, price, 1));
        d.put("presellStatus", 0);
        d.put("limitNum", e.limitNum);
        if (e.productSource == 2 && e.groupEnds > s.now()) {
            JSONObject g = new JSONObject(true);
            g.put("startTime", Catalogue.date(e.groupEnds - 24 * HOUR, "yyyy-MM-dd HH:mm:ss"));
            g.put("endTime", Catalogue.date(e.groupEnds, "yyyy-MM-dd HH:mm:ss"));
            g.put("nowTime", Catalogue.date(s.now(), "yyyy-MM-dd HH:mm:ss"));
            g.put("maxPeople", e.groupMax);
            g.put("attendPeople", e.groupJoined);
            g.put("productSource", e.productSource);
            g.put("deltaPeople", Math.max(0, e.groupMax - e.groupJoined));
            g.put("detailRemark", "邀请好友参团，满" + e.groupMax + "人即按拼团价发货，未成团自动退款。");
            d.put("limitTimeGroupPurchaseData", g);
        }
        d.put("merchantType", 1);
        d.put("productSource", e.productSource);
        d.put("productMemberType", 1);
        d.put("memberIdentity", u == null ? 2 : u.isStore() ? 3 : u.memberType > 0 ? 1 : 2);
        d.put("memberCurrentMonthBuyStatus", 1);
        d.put("productMemberPopupType", 1);

        JSONObject reply = Reply.ok("查询成功");
        reply.putAll((JSONObject) Browse.copy(d));
        reply.put("attribute", specialSpec(e));

        List<Catalogue.Comment> all = cat.commentsOf(p.spuNo);
        JSONObject comments = new JSONObject(true);
        comments.put("commentTotal", all.size());
        comments.put("commentTags", commentTags(all));
        JSONArray shown = new JSONArray();
        for (Catalogue.Comment c : all.subList(0, Math.min(5, all.size()))) {
            shown.add(commentBean(s, c));
        }
        comments.put("commentContent", shown);
        JSONObject data = new JSONObject(true);
        data.putAll(d);
        data.put("productCommentData", comments);
        data.put("product", Browse.copy(d));
        reply.put("data", data);
        return reply;
    }

    /**
     * Body: spuNo. The long detail pictures as productDetailImageList [{attachmentUrl}] (PublicProducts
     * and ProductsDetails), imageList [url] (CommuneProducts) and data {contactorDesc, descUrl}
     * (SelfOwnedGoodsDetails).
     */
    static JSONObject images(Req r) {
        State s = r.state;
        Product p = product(r);
        Catalogue.Extra e = s.catalogue.extra(p);
        JSONArray list = new JSONArray();
        JSONArray urls = new JSONArray();
        for (int i = 1; i <= e.detailImages; i++) {
            String url = s.imageUrl("banner/detail-" + p.spuNo + "-" + i);
            JSONObject o = new JSONObject(true);
            o.put("attachmentUrl", url);
            list.add(o);
            urls.add(url);
        }
        JSONObject data = new JSONObject(true);
        data.put("contactorDesc", p.title + " " + p.info);
        data.put("descUrl", urls.isEmpty() ? "" : urls.getString(0));
        JSONObject reply = Reply.ok("查询成功");
        reply.put("productDetailImageList", list);
        reply.put("imageList", urls);
        reply.put("data", data);
        return reply;
    }

    /**
     * Body: spuNo, index (1-based value per spec row, "1-2"), num, customerAddress, productSource,
     * channel, templateNo. The chosen SKU (SpuBean: skuNo, prices, stockNum, limitNum, picture,
     * freight for num pieces, service summary) under "data" and at the top level.
     */
    static JSONObject sku(Req r) {
        State s = r.state;
        Product p = product(r);
        Catalogue.Extra e = s.catalogue.extra(p);
        String index = r.str("index");
        if (index.isEmpty()) {
            throw ApiError.fail("请选择规格");
        }
        Catalogue.Sku k = null;
        for (Catalogue.Sku candidate : e.skus) {
            if (candidate.index.equals(index)) {
                k = candidate;
            }
        }
        if (k == null) {
            throw ApiError.fail("该规格不存在");
        }
        int num = Math.max(1, r.integer("num", 1));
        JSONObject d = new JSONObject(true);
        d.put("skuNo", k.skuNo);
        d.put("genericSpec", genericSpec(s, p));
        d.put("priceSales", k.priceSales);
        d.put("priceCost", k.priceCost);
        d.put("featUrl", s.imageUrl(k.imageKey));
        // As the cart answers: the buyer's address the request names, else their default one, else
        // the located region sent; a bare placeholder (addressNo "addressNo", no region) gets none.
        JSONObject address = r.userOrNull() == null ? null : Cart.customerAddress(r, Shopping.of(r));
        if (address != null) {
            d.put("customerAddress", address);
        }
        d.put("estimatedFreight", freightText(e.templateNo, k.priceSales * num, num));
        d.put("stockNum", Math.max(0, k.stock));
        d.put("limitNum", k.limitNum);
        d.put("summary", serviceText(e));
        JSONObject reply = Reply.ok("查询成功");
        reply.putAll((JSONObject) Browse.copy(d));
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: spuNo. recentOrderList [{customerUrl, orderMessage}]: who bought it in the last hour, the
     * seeded purchases and the paid orders placed here.
     */
    static JSONObject recentOrders(Req r) {
        State s = r.state;
        Product p = product(r);
        long now = s.now();
        List<Catalogue.Purchase> recent = new ArrayList<>();
        for (Catalogue.Purchase b : s.catalogue.purchases) {
            if (b.spuNo.equals(p.spuNo) && b.at <= now && now - b.at <= HOUR) {
                recent.add(b);
            }
        }
        for (Shopping.Order o : s.shopping.orders.values()) {
            int status = o.status();
            boolean paid = status != Shopping.TO_PAY && status != Shopping.CANCELLED;
            if (!paid || o.placedAt > now || now - o.placedAt > HOUR) {
                continue;
            }
            for (Shopping.Record rec : o.records) {
                if (rec.product.spuNo.equals(p.spuNo)) {
                    User buyer = s.userByCustomerNo(o.customerNo);
                    String name = buyer == null ? "用户" : buyer.nickname;
                    String masked = name.length() <= 1 ? name + "**" : name.charAt(0) + "**";
                    recent.add(new Catalogue.Purchase(p.spuNo, masked, "p/avatar-" + o.customerNo, o.placedAt));
                    break;
                }
            }
        }
        recent.sort((a, b) -> Long.compare(b.at, a.at));
        JSONArray list = new JSONArray();
        for (Catalogue.Purchase b : recent) {
            long minutes = Math.max(1, (now - b.at) / 60000);
            JSONObject o = new JSONObject(true);
            o.put("customerUrl", s.imageUrl(b.photoKey));
            o.put("orderMessage", b.nickname + " " + minutes + "分钟前购买了该商品");
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("recentOrderList", list);
        return reply;
    }

    /** The signed-in user; a customerNo in the body must be theirs. */
    private static User owner(Req r) {
        User u = r.user();
        String customerNo = r.str("customerNo");
        if (!customerNo.isEmpty() && !customerNo.equals(u.customerNo)) {
            throw ApiError.fail("用户信息不匹配，请重新登录");
        }
        return u;
    }

    /** Body: customerNo, spuNo. Adds the product to the user's favourites. */
    static JSONObject addFavourite(Req r) {
        User u = owner(r);
        Product p = product(r);
        Map<String, Long> fav = r.state.catalogue.favouritesOf(u);
        if (fav.containsKey(p.spuNo)) {
            throw ApiError.fail("您已收藏过该商品");
        }
        fav.put(p.spuNo, r.state.now());
        return Reply.ok("收藏成功");
    }

    /** Body: customerNo, spuNo, maintenanceType 2 (cancel). Removes the product from the favourites. */
    static JSONObject removeFavourite(Req r) {
        User u = owner(r);
        String spuNo = r.str("spuNo");
        if (spuNo.isEmpty() || "null".equals(spuNo)) {
            throw ApiError.fail("商品编号不能为空");
        }
        if (r.integer("maintenanceType", 0) != MAINTENANCE_CANCEL) {
            throw ApiError.fail("不支持的操作类型");
        }
        if (r.state.catalogue.favouritesOf(u).remove(spuNo) == null) {
            throw ApiError.fail("该商品未收藏");
        }
        return Reply.ok("取消收藏成功");
    }

    /** Body: customerNo, page. dataList of CollectionBean, latest first. */
    static JSONObject favourites(Req r) {
        State s = r.state;
        User u = owner(r);
        List<String> spuNos = new ArrayList<>(s.catalogue.favouritesOf(u).keySet());
        java.util.Collections.reverse(spuNos);
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(spuNos.size(), from + size); i++) {
            Product p = s.products.get(spuNos.get(i));
            if (p == null) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("spuNo", p.spuNo);
            o.put("productTitle", p.title);
            o.put("mianImgUrl", s.imageUrl("p/" + p.spuNo));
            o.put("minSalesPrice", s.catalogue.minPrice(p));
            o.put("favoriteCount", s.catalogue.favouriteCount(p.spuNo));
            o.put("channel", 1);
            o.put("sourceType", 1);
            o.put("haveStatus", p.onSale() && s.catalogue.stockOf(p) > 0 ? 1 : 0);
            o.put("merchantType", 1);
            o.put("ownBrand", p.ownBrand ? 1 : 0);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, spuNos.size()));
        return reply;
    }

    /**
     * Body: spuNo, commentQueryType (absent for all; 1 good, 2 middling/bad, 3 with pictures), page.
     * Reply: commentTags, commentContent (the page), commentTotal.
     */
    static JSONObject comments(Req r) {
        State s = r.state;
        Product p = product(r);
        List<Catalogue.Comment> all = s.catalogue.commentsOf(p.spuNo);
        int type = r.integer("commentQueryType", 0);
        List<Catalogue.Comment> chosen = new ArrayList<>();
        for (Catalogue.Comment c : all) {
            if (commentIn(c, type)) {
                chosen.add(c);
            }
        }
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(chosen.size(), from + size); i++) {
            rows.add(commentBean(s, chosen.get(i)));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("commentTags", commentTags(all));
        reply.put("commentContent", rows);
        reply.put("commentTotal", all.size());
        reply.put("page", Config.page(r, chosen.size()));
        return reply;
    }

    /** Body: spuNo. Records that the signed-in user shared the product (latest share last). */
    static JSONObject share(Req r) {
        User u = r.user();
        Product p = product(r);
        Map<String, Long> mine = r.state.catalogue.shares.computeIfAbsent(u.customerNo, k -> new java.util.LinkedHashMap<>());
        mine.remove(p.spuNo);
        mine.put(p.spuNo, r.state.now());
        return Reply.ok("分享成功");
    }

    /**
     * Body: page, spuNo, shareCustomerNo, inviteCode, shareLevelSum. The mini-program code picture for
     * that page, product and sharer as imageUrl (the poster's code).
     */
    static JSONObject shareImage(Req r) {
        User u = r.user();
        Product p = product(r);
        if (r.str("page").isEmpty()) {
            throw ApiError.fail("页面路径不能为空");
        }
        JSONObject reply = Reply.ok("生成成功");
        reply.put("imageUrl", r.state.imageUrl("p/code-" + p.spuNo + "-" + u.customerNo));
        return reply;
    }
}
