// Part of the stand-in for the app's server (which cannot be had): the cart actions (CartFragment,
// ShoppingCartActivity, the add-to-cart buttons of the product and order screens), computed from
// the signed-in buyer's cart and the seeded catalogue.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Cart {
    /** MyParms.CART_ADDITION */
    static final String CART_ADDITION = "shop/cart/product/addition";
    /** MyParms.CART_NEW */
    static final String CART_NEW = "shop/product/cart/list/inquiry/new";
    /** MyParms.CART_DEL */
    static final String CART_DEL = "shop/cart/product/delete";
    /** MyParms.DELETE_BATCH */
    static final String DELETE_BATCH = "shop/cart/product/deleteBatch";
    /** MyParms.CART_RECOMMEND */
    static final String CART_RECOMMEND = "shop/product/cart/recommend/list";
    /** MyParms.COUPON_PRICES */
    static final String COUPON_PRICES = "shop/market/coupon/product/prices/inquiry";

    /** The placeholder addressNo the cart sends for an address the user did not pick. */
    static final String PLACEHOLDER_ADDRESS = "addressNo";

    private Cart() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(CART_ADDITION, Cart::add);
        actions.put(CART_NEW, Cart::list);
        actions.put(CART_DEL, Cart::delete);
        actions.put(DELETE_BATCH, Cart::deleteBatch);
        actions.put(CART_RECOMMEND, Cart::recommend);
        actions.put(COUPON_PRICES, Cart::couponPrices);
    }

    /**
     * Body: skuNo, quantity, storeNo, productSource (entryType 1 when bought again from an order).
     * Adds the units to the cart line of that sku and store, or starts a new line.
     */
    static JSONObject add(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        String skuNo = r.str("skuNo");
        if (skuNo.isEmpty() || "null".equals(skuNo)) {
            throw ApiError.fail("请选择商品规格");
        }
        Shopping.Item item = Shopping.item(r.state, skuNo);
        if (item == null) {
            throw ApiError.fail("商品不存在");
        }
        if (!item.onSale()) {
            throw ApiError.fail("商品已下架");
        }
        int quantity = r.integer("quantity", 0);
        if (quantity <= 0) {
            throw ApiError.fail("请选择购买数量");
        }
        String storeNo = Shopping.storeOf(r.state, r.str("storeNo"), item);
        Shopping.CartLine line = null;
        for (Shopping.CartLine l : b.cart) {
            if (l.skuNo.equals(item.skuNo()) && l.storeNo.equals(storeNo)) {
                line = l;
            }
        }
        int before = line == null ? 0 : line.count;
        int total = quantity + before;
        if (item.stock() <= 0) {
            throw ApiError.fail("该规格已售罄");
        }
        if (total > item.stock()) {
            throw ApiError.fail(String.format("库存不足，最多还可加购%d件", Math.max(0, item.stock() - before)));
        }
        if (item.limit() > 0 && total > item.limit()) {
            throw ApiError.fail(String.format("该商品限购%d件", item.limit()));
        }
        if (total > Shopping.MAX_UNITS) {
            throw ApiError.fail(String.format("该商品最多可加购%d件", Shopping.MAX_UNITS));
        }
        if (line == null) {
            line = new Shopping.CartLine(r.state.shopping.next("G", r.state.now()), item, storeNo, quantity,
                r.integer("productSource", item.productSource(r.state)), r.state.now());
            b.cart.add(line);
        } else {
            line.count = total;
        }
        JSONObject data = new JSONObject(true);
        data.put("refNo", line.refNo);
        data.put("count", line.count);
        data.put("cartNum", b.cart.size());
        JSONObject reply = Reply.ok("加入购物车成功");
        reply.put("data", data);
        return reply;
    }

    /** A line is invalid (shown greyed, not selectable) when its product is off the shelf or sold out. */
    private static boolean invalid(Shopping.CartLine l) {
        return !l.item.onSale() || l.item.stock() <= 0;
    }

    /**
     * Body: customerAddress (the address the cart shows; addressNo "addressNo" marks one the user
     * did not pick), ifRemoveInvalid 1 to drop invalid lines first. Reply: customerAddress (absent
     * when the buyer has no address and the cart knows no region yet), inform (notices) and
     * dataList, the lines grouped by store, newest first.
     */
    static JSONObject list(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        if (r.integer("ifRemoveInvalid", 0) == 1) {
            b.cart.removeIf(Cart::invalid);
        }
        JSONObject reply = Reply.ok("查询成功");
        JSONObject address = customerAddress(r, b);
        if (address != null) {
            reply.put("customerAddress", address);
        }
        reply.put("inform", new JSONArray(new ArrayList<>(r.state.shopping.notices)));

        List<Shopping.CartLine> lines = new ArrayList<>(b.cart);
        lines.sort(Comparator.comparingLong((Shopping.CartLine l) -> l.addedAt).reversed());
        Map<String, JSONArray> byStore = new LinkedHashMap<>();
        for (Shopping.CartLine l : lines) {
            byStore.computeIfAbsent(l.storeNo, k -> new JSONArray()).add(line(r.state, l));
        }
        JSONArray dataList = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
            JSONObject store = new JSONObject(true);
            store.put("storeNo", e.getKey());
            store.put("storeName", Shopping.storeName(r.state, e.getKey()));
            store.put("storeUrl", Shopping.storeUrl(r.state, e.getKey()));
            store.put("storeLevel", "1");
            store.put("productList", e.getValue());
            dataList.add(store);
        }
        reply.put("dataList", dataList);
        return reply;
    }

    static JSONObject customerAddress(Req r, Shopping.Buyer b) {
        JSONObject sent = r.body.getJSONObject("customerAddress");
        String addressNo = sent == null ? "" : sent.getString("addressNo");
        Shopping.Address chosen = addressNo == null ? null : b.address(addressNo);
        if (chosen == null) {
            chosen = b.defaultAddress();
        }
        if (chosen != null) {
            return Addresses.bean(chosen);
        }
        // No address of the buyer's own: keep the located region the cart sent, if any.
        if (sent != null && sent.getString("addressProvince") != null && !sent.getString("addressProvince").isEmpty()) {
            JSONObject o = new JSONObject(true);
            o.put("addressNo", PLACEHOLDER_ADDRESS);
            o.put("addressProvince", sent.getString("addressProvince"));
            o.put("addressCity", sent.getString("addressCity"));
            o.put("addressDistrict", sent.getString("addressDistrict"));
            o.put("addressStreet", "");
            return o;
        }
        return null;
    }

    /** One cart line as CartBean.ProductListBean. */
    private static JSONObject line(State s, Shopping.CartLine l) {
        Shopping.Item item = l.item;
        Product p = l.product;
        JSONObject o = new JSONObject(true);
        o.put("refNo", l.refNo);
        o.put("productNo", p.spuNo);
        o.put("specsNo", l.skuNo);
        o.put("productTitle", p.title);
        o.put("attachmentUrl", item.image(s));
        o.put("priceSales", item.price());
        o.put("priceCost", item.cost());
        o.put("ownFeat", item.ownFeat());
        o.put("ownSpec", item.featText());
        o.put("storeUrl", Shopping.storeUrl(s, l.storeNo));
        o.put("count", l.count);
        o.put("stockNum", item.stock());
        // 1 marks a product taken off the shelf.
        o.put("status", p.onSale() ? 0 : 1);
        o.put("limitNum", item.limit());
        o.put("shareCustomerNo", "");
        o.put("ownBrand", p.ownBrand ? 1 : 0);
        o.put("selfBuyRealPrice", 0.0);
        o.put("typeCalculation", 1);
        o.put("haveStatus", item.stock() > 0 ? 1 : 0);
        o.put("templateNo", item.template(s));
        o.put("sourceType", 1);
        o.put("merchantType", 1);
        o.put("channel", 1);
        o.put("productSource", l.productSource);
        o.put("seckillStatus", 1);
        return o;
    }

    /** Body: refNo, productSource. Removes one line. */
    static JSONObject delete(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        String refNo = r.str("refNo");
        if (refNo.isEmpty()) {
            throw ApiError.fail("请选择要删除的商品");
        }
        Shopping.CartLine l = b.line(refNo);
        if (l == null) {
            throw ApiError.fail("该商品已不在购物车中");
        }
        b.cart.remove(l);
        return Reply.ok("删除成功");
    }

    /** Body: refNoList. Removes every listed line of the buyer's cart. */
    static JSONObject deleteBatch(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        JSONArray list = r.body.getJSONArray("refNoList");
        Set<String> refNos = new HashSet<>();
        if (list != null) {
            for (Object o : list) {
                if (o != null && !o.toString().isEmpty()) {
                    refNos.add(o.toString());
                }
            }
        }
        if (refNos.isEmpty()) {
            throw ApiError.fail("请选择要删除的商品");
        }
        int removed = 0;
        for (Iterator<Shopping.CartLine> it = b.cart.iterator(); it.hasNext(); ) {
            if (refNos.contains(it.next().refNo)) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            throw ApiError.fail("所选商品已不在购物车中");
        }
        return Reply.ok("删除成功");
    }

    /** Body: page. Reply data: on-sale products not in the buyer's cart (all for a guest), best sellers first. */
    static JSONObject recommend(Req r) {
        User u = r.userOrNull();
        Set<String> inCart = new HashSet<>();
        if (u != null) {
            for (Shopping.CartLine l : r.state.shopping.buyer(r.state, u).cart) {
                inCart.add(l.product.spuNo);
            }
        }
        List<Product> list = new ArrayList<>();
        for (Product p : r.state.onSaleProducts()) {
            if (!inCart.contains(p.spuNo) && r.state.catalogue.stockOf(p) > 0) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((Product p) -> p.numSales).reversed());
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            data.add(Browse.row(r.state, list.get(i)));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    /** The lines of a checkedProducts list, priced by the catalogue (the prices the app sends are not trusted). */
    static List<Shopping.Line> checked(Req r) {
        JSONArray list = r.body.getJSONArray("checkedProducts");
        List<Shopping.Line> lines = new ArrayList<>();
        if (list == null) {
            return lines;
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Shopping.Item item = Shopping.item(r.state, o.getString("specsNo"));
            if (item == null) {
                item = Shopping.item(r.state, o.getString("productNo"));
            }
            if (item == null) {
                throw ApiError.fail("商品不存在");
            }
            int count = o.getIntValue("count");
            if (count <= 0) {
                throw ApiError.fail("商品数量有误");
            }
            lines.add(new Shopping.Line(item, count, o.getIntValue("productSource")));
        }
        return lines;
    }

    /**
     * Body: checkedProducts, orderSource, couponId (absent: the coupon that saves most; "": no
     * coupon; a number: that coupon). Reply data (DisCouponBean): totalPrices, the goods after the
     * coupon; discountedPrices, what the coupon takes off; couponId and couponType (1) of the coupon
     * used.
     */
    static JSONObject couponPrices(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        List<Shopping.Line> lines = checked(r);
        if (lines.isEmpty()) {
            throw ApiError.fail("请至少选择一个商品");
        }
        long now = r.state.now();
        double total = Shopping.total(lines);
        Shopping.Coupon coupon;
        if (!r.body.containsKey("couponId") || r.body.get("couponId") == null) {
            coupon = Shopping.best(b, lines, now);
        } else {
            String couponId = r.str("couponId");
            coupon = couponId.isEmpty() ? null : b.coupon(couponId);
            if (coupon != null && Shopping.discount(coupon, lines, now) <= 0) {
                coupon = null;
            }
        }
        double discount = coupon == null ? 0 : Shopping.discount(coupon, lines, now);
        JSONObject d = new JSONObject(true);
        d.put("totalPrices", Shopping.round(total - discount));
        d.put("discountedPrices", discount);
        d.put("couponId", coupon == null ? null : String.valueOf(coupon.couponId));
        d.put("couponType", coupon == null ? 0 : 1);
        d.put("selfBuyDiscountType", 0);
        d.put("selfBuyDiscountRatio", 0.0);
        d.put("selfBuyTotalDiscountAmount", 0.0);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }
}
