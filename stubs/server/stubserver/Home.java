// Stand-in for the app's server (which cannot be had): home tab actions (SurprisedFragment),
// computed from the seeded catalogue.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Home {
    /** MyParms.GETHOME_DATA */
    static final String GETHOME_DATA = "shop/home/getHomeData";
    /** MyParms.GETHOT_PRODUCT */
    static final String GETHOT_PRODUCT = "shop/home/getHotProduct";
    /** MyParms.SHOP_ADVERT (the Me tab's advert slots) */
    static final String SHOP_ADVERT = "shop/advert/list/inquiry";
    /** ClickToTarget type of My shares. */
    static final int SKIP_MY_SHARES = 8;

    /** ClickToTarget types the home page links use. */
    static final int SKIP_PRODUCT = 3;
    static final int SKIP_CATEGORY = 4;
    /** The own-brand cash coupon the festival popup announces. */
    static final double FESTIVAL_COUPON = 20.0;

    private Home() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(GETHOME_DATA, Home::homeData);
        actions.put(GETHOT_PRODUCT, Home::hotProducts);
        actions.put(SHOP_ADVERT, Home::meAdverts);
    }

    /** Product fields of a list row (SkuBean). */
    static JSONObject sku(State state, Product p) {
        JSONObject o = new JSONObject(true);
        o.put("spuNo", p.spuNo);
        o.put("mainImageUrl", state.imageUrl("p/" + p.spuNo));
        o.put("productTitle", p.title);
        o.put("productInfo", p.info);
        o.put("priceSales", p.priceSales);
        o.put("priceCost", p.priceCost);
        o.put("priceAgent", p.priceSales);
        o.put("commission", 0.0);
        o.put("status", p.status);
        o.put("sourceType", 1);
        o.put("numSales", p.numSales);
        o.put("selfBuyType", 2);
        o.put("memberReturnMoneyFlag", 2);
        o.put("channel", 1);
        o.put("hotStatus", p.hot ? 1 : 0);
        o.put("theNewStatus", p.isNew ? 1 : 0);
        o.put("ownBrand", p.ownBrand ? 1 : 0);
        o.put("merchantType", 1);
        o.put("haveStatus", p.stock > 0 ? 1 : 0);
        o.put("presellStatus", 0);
        o.put("productSource", 1);
        return o;
    }

    private static List<Product> bySales(List<Product> list) {
        List<Product> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingInt((Product p) -> p.numSales).reversed());
        return sorted;
    }

    /**
     * The Me tab's advert slots (MyFragment): list [{location, items}], location "1" the banner
     * (AdBean): "share and earn" opening My shares, then the two best-selling products.
     */
    static JSONObject meAdverts(Req r) {
        State s = r.state;
        JSONArray items = new JSONArray();
        items.add(advert(s.imageUrl("banner/me-share"), "分享赚钱", SKIP_MY_SHARES, "", items.size()));
        for (Product p : bySales(s.onSaleProducts()).subList(0, 2)) {
            items.add(advert(s.imageUrl("banner/" + p.spuNo), p.title, SKIP_PRODUCT, p.spuNo, items.size()));
        }
        JSONObject banner = new JSONObject(true);
        banner.put("location", "1");
        banner.put("items", items);
        JSONArray list = new JSONArray();
        list.add(banner);
        Campaign.meSlots(s, list);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("list", list);
        return reply;
    }

    private static JSONObject advert(String imageUrl, String title, int skipType, String skipValue, int index) {
        JSONObject o = new JSONObject(true);
        o.put("advertNo", String.format("AD%03d", index + 1));
        o.put("advertTitle", title);
        o.put("pos", 5);
        o.put("imageUrl", imageUrl);
        o.put("enableStatus", 1);
        o.put("skipType", skipType);
        o.put("skipValue", skipValue);
        return o;
    }

    /** A picture that opens a product (BannerLeftBean). */
    private static JSONObject productTile(State state, Product p) {
        JSONObject o = new JSONObject(true);
        o.put("productNo", p.spuNo);
        o.put("productMainImg", state.imageUrl("p/" + p.spuNo));
        o.put("skipType", SKIP_PRODUCT);
        o.put("skipValue", p.spuNo);
        return o;
    }

    /**
     * The home page. The app reads the top-level keys adPictureList (banners), navigationList
     * (three tiles), singleProductSlideShowList, singleProductList, categoryDataList (one series
     * per top category, at least seven for the tab strip), homeImg1 and
     * subStoreUpgradeMemberPrompt.
     */
    static JSONObject homeData(Req r) {
        State s = r.state;
        List<Product> onSale = s.onSaleProducts();
        JSONObject reply = Reply.ok("查询成功");

        JSONArray banners = new JSONArray();
        int advertId = 0;
        for (Product p : bySales(onSale)) {
            if (!p.hot) {
                continue;
            }
            JSONObject b = new JSONObject(true);
            b.put("advertId", ++advertId);
            b.put("adImgUrl", s.imageUrl("banner/" + p.spuNo));
            b.put("skipType", SKIP_PRODUCT);
            b.put("skipValue", p.spuNo);
            b.put("displayName", p.title);
            banners.add(b);
            if (banners.size() == 3) {
                break;
            }
        }
        reply.put("adPictureList", banners);

        List<Category> tops = s.topCategories();
        JSONArray navigation = new JSONArray();
        for (Category c : tops.subList(0, Math.min(3, tops.size()))) {
            JSONObject n = new JSONObject(true);
            n.put("img", s.imageUrl("nav/" + c.categoryNo));
            n.put("skipType", SKIP_CATEGORY);
            n.put("skipValue", c.categoryNo);
            navigation.add(n);
        }
        reply.put("navigationList", navigation);

        JSONArray slides = new JSONArray();
        JSONArray singles = new JSONArray();
        for (Product p : onSale) {
            if (p.ownBrand) {
                slides.add(productTile(s, p));
            }
            if (p.isNew) {
                singles.add(productTile(s, p));
            }
        }
        reply.put("singleProductSlideShowList", slides);
        reply.put("singleProductList", singles);

        JSONArray series = new JSONArray();
        for (Category c : tops) {
            JSONObject o = new JSONObject(true);
            o.put("queryTypeId", c.sort);
            o.put("displayName", c.categoryName);
            o.put("skipType", SKIP_CATEGORY);
            o.put("skipValue", c.categoryNo);
            JSONArray items = new JSONArray();
            for (Product p : s.productsIn(c.categoryNo)) {
                JSONObject item = productTile(s, p);
                item.put("productSort", p.productSort);
                items.add(item);
            }
            o.put("productList", items);
            series.add(o);
        }
        reply.put("categoryDataList", series);

        reply.put("homeImg1", "");
        User u = r.userOrNull();
        // Only a store owner below member level is asked to upgrade.
        reply.put("subStoreUpgradeMemberPrompt", u != null && u.isStore() && u.memberType == 0
            && !u.closedPrompts.contains(Config.PROMPT_UPGRADE) ? 1 : 2);
        // Queen's day (March 7-8 on the server's clock): each signed-in user is told of the
        // own-brand cash coupon once, until the popup is closed (closePromptType 7).
        java.time.LocalDate today = java.time.Instant.ofEpochMilli(s.now()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        if (u != null && today.getMonthValue() == 3 && (today.getDayOfMonth() == 7 || today.getDayOfMonth() == 8)
            && !u.closedPrompts.contains(Config.PROMPT_FESTIVAL)) {
            JSONObject popup = new JSONObject(true);
            popup.put("amt", FESTIVAL_COUPON);
            popup.put("productListUrl", s.root + "h5/ownBrand");
            reply.put("shopWonmenDayCouponPopupData", popup);
        }
        return reply;
    }

    /** Body: page {pageNum, pageSize}. Reply data: one page of on-sale products, best sellers first. */
    static JSONObject hotProducts(Req r) {
        List<Product> sorted = bySales(r.state.onSaleProducts());
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(sorted.size(), from + size); i++) {
            data.add(sku(r.state, sorted.get(i)));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        reply.put("page", Config.page(r, sorted.size()));
        return reply;
    }
}
