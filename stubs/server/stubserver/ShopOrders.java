// Part of the stand-in for the app's server (which cannot be had): the store owner's orders —
// the lines buyers placed with the owner's store (ShopOrderActivity's tabs, the unpaid/cancelled
// and the shipped/done details), changing an unpaid order's price (the buyer's order then costs
// the new price) and reviewing the buyers' after-sales requests on those lines (AfterSale's).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShopOrders {
    /** MyParms.STORE_ORDER_RECORD */
    static final String STORE_ORDER_RECORD = "shop/store/order/morerecord/page/list/inquiry";
    /** MyParms.ORDER_CHANGE_PRICE */
    static final String ORDER_CHANGE_PRICE = "shop/store/order/price/maintenance";
    /** MyParms.STORE_ORDER_MAINTENANCE */
    static final String STORE_ORDER_MAINTENANCE = "shop/store/order/mast/detail/inquiry";
    /** MyParms.INQUIRY_DETAIL */
    static final String INQUIRY_DETAIL = "shop/store/order/detail/inquiry";
    /** MyParms.STORE_SERVE */
    static final String STORE_SERVE = "shop/store/serve/order/page/list/inquiry";
    /** MyParms.SHOP_SERVICE */
    static final String SHOP_SERVICE = "shop/store/serve/order/detail/inquiry";
    /** MyParms.SERVE_AUDITED */
    static final String SERVE_AUDITED = "shop/store/order/serve/audited";

    /** The store's side shows a request the buyer just made as waiting for the store's review. */
    static final int WAIT_STORE = 2;

    private ShopOrders() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(STORE_ORDER_RECORD, ShopOrders::list);
        actions.put(ORDER_CHANGE_PRICE, ShopOrders::changePrice);
        actions.put(STORE_ORDER_MAINTENANCE, ShopOrders::orderDetail);
        actions.put(INQUIRY_DETAIL, ShopOrders::lineDetail);
        actions.put(STORE_SERVE, ShopOrders::serves);
        actions.put(SHOP_SERVICE, ShopOrders::serveDetail);
        actions.put(SERVE_AUDITED, ShopOrders::audit);
    }

    // ---------------------------------------------------------------- shared

    /** The owner's store; a storeNo naming another store is refused. */
    private static Catalogue.Store store(Req r, User u) {
        Catalogue.Store own = Stores.storeOf(r.state, u);
        String no = r.str("storeNo");
        if (!no.isEmpty() && !"null".equals(no) && !no.equals(own.storeNo)) {
            throw ApiError.fail("只能查看自己店铺的订单");
        }
        return own;
    }

    /** queryProductType 1: only the own-brand goods (the "自有品牌订单" variant). */
    private static boolean counts(Req r, Shopping.Record rec) {
        return r.integer("queryProductType", 0) != 1 || rec.product.ownBrand;
    }

    /** Cancels the unpaid orders whose pay window has passed, for every buyer. */
    private static void expire(State s) {
        for (Shopping.Buyer b : s.shopping.buyers.values()) {
            s.shopping.expireOrders(s, b);
        }
    }

    /** The store's lines of an order that the request's variant shows. */
    private static List<Shopping.Record> lines(Req r, Catalogue.Store st, Shopping.Order o) {
        List<Shopping.Record> list = new ArrayList<>();
        for (Shopping.Record rec : o.records) {
            if (st.storeNo.equals(rec.storeNo) && counts(r, rec)) {
                list.add(rec);
            }
        }
        return list;
    }

    private static int status(List<Shopping.Record> lines) {
        int min = Integer.MAX_VALUE;
        for (Shopping.Record rec : lines) {
            min = Math.min(min, rec.status);
        }
        return min;
    }

    /** The line's price before any change (the list price the change is bounded by). */
    static double listPrice(State s, Shopping.Record rec) {
        return s.owners.listPrices.getOrDefault(rec.recordNo, rec.unitPrice);
    }

    /** What the store pays for one unit: the list price less the store's commission. */
    static double agency(State s, Catalogue.Store st, Shopping.Record rec) {
        return Shopping.round(listPrice(s, rec) * (1 - Stores.rate(st)));
    }

    static double profit(State s, Catalogue.Store st, Shopping.Record rec) {
        return Shopping.round((rec.unitPrice - agency(s, st, rec)) * rec.num);
    }

    /** An unpaid order whose pay window is open may have its price changed (1). */
    private static int changeFlag(State s, Shopping.Order o) {
        return o.status() == Shopping.TO_PAY && s.now() <= o.payExpireAt ? 1 : 0;
    }

    private static void lineFields(State s, Catalogue.Store st, Shopping.Record rec, JSONObject o) {
        Shopping.Order order = rec.order;
        o.put("recordNo", rec.recordNo);
        o.put("orderNo", order.orderNo);
        o.put("specsNo", rec.skuNo);
        o.put("productNo", rec.product.spuNo);
        o.put("supplierNo", Shopping.DEFAULT_STORE_NO);
        o.put("storeNo", rec.storeNo);
        o.put("storeName", Shopping.storeName(s, rec.storeNo));
        o.put("orderStatus", rec.status);
        o.put("productTitle", rec.product.title);
        o.put("productImgUrl", rec.item.image(s));
        o.put("ownFeat", rec.item.ownFeat());
        o.put("ownFeatStr", rec.item.featText());
        o.put("desc", rec.item.featText());
        o.put("num", rec.num);
        o.put("amtUnit", rec.unitPrice);
        o.put("amtSale", listPrice(s, rec));
        o.put("amtAgency", agency(s, st, rec));
        o.put("amtPrice", rec.amtPrice());
        o.put("amtPay", rec.amtPay());
        o.put("couponAmount", rec.couponShare);
        o.put("discountAmount", 0.0);
        o.put("freightPrice", rec.freightShare);
        o.put("productTotalPrice", rec.amtPrice());
        o.put("amtPayTotal", rec.amtPay());
        o.put("perOrderProfit", profit(s, st, rec));
        // 1 the store changed the price, 2 not.
        o.put("changePriceStatus", s.owners.listPrices.containsKey(rec.recordNo) ? 1 : 2);
        o.put("productSource", rec.productSource);
        o.put("datOrder", Shopping.time(order.placedAt));
        o.put("datDelivery", rec.datDelivery);
        o.put("datFinish", rec.datFinish);
        o.put("expressOrg", rec.expressOrg);
        o.put("expressNo", rec.expressNo);
        o.put("cancelType", order.cancelType);
        o.put("cancelReason", order.cancelReason);
    }

    private static void buyerFields(State s, Shopping.Order o, JSONObject d) {
        User buyer = s.userByCustomerNo(o.customerNo);
        d.put("customerNo", o.customerNo);
        d.put("customerNickName", buyer == null ? "" : buyer.nickname);
        d.put("photoUrl", buyer == null ? "" : buyer.photoUrl);
        d.put("contactPerson", o.contactPerson);
        d.put("mobile", o.mobile);
        d.put("addressProvince", o.province);
        d.put("addressCity", o.city);
        d.put("addressDistrict", o.district);
        d.put("addressStreet", o.street);
        d.put("addressDetail", o.detail);
    }

    // ---------------------------------------------------------------- orders

    /**
     * Body: orderStatus (0 all, 1 to pay, 2 to ship, 4 to receive, 8 done), storeNo, queryProductType,
     * page. dataList: the orders with lines in the store (ShopPayCanBean), newest first, each with its
     * store lines (recordOrderList), amounts, profit, buyer and whether its price may be changed.
     */
    static JSONObject list(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        expire(s);
        int status = r.integer("orderStatus", 0);
        List<Shopping.Order> all = new ArrayList<>();
        for (Shopping.Order o : s.shopping.orders.values()) {
            List<Shopping.Record> lines = lines(r, st, o);
            boolean match = !lines.isEmpty() && (status == 0 || status(lines) == status);
            if (match) {
                all.add(o);
            }
        }
        all.sort(Comparator.comparingLong((Shopping.Order o) -> o.placedAt).reversed());
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray dataList = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            Shopping.Order o = all.get(i);
            List<Shopping.Record> lines = lines(r, st, o);
            JSONObject d = new JSONObject(true);
            d.put("orderNo", o.orderNo);
            d.put("orderStatus", status(lines));
            if (o.status() == Shopping.TO_PAY) {
                d.put("datPayExpire", Shopping.time(o.payExpireAt));
            }
            d.put("changePriceFlag", changeFlag(s, o));
            double total = 0;
            double profit = 0;
            JSONArray records = new JSONArray();
            for (Shopping.Record rec : lines) {
                total += rec.amtPrice();
                profit += profit(s, st, rec);
                JSONObject ro = new JSONObject(true);
                lineFields(s, st, rec, ro);
                records.add(ro);
            }
            d.put("totalPrice", Shopping.round(total));
            d.put("totalProfit", Shopping.round(profit));
            User buyer = s.userByCustomerNo(o.customerNo);
            d.put("customerNickName", buyer == null ? "" : buyer.nickname);
            d.put("photoUrl", buyer == null ? "" : buyer.photoUrl);
            d.put("recordOrderList", records);
            dataList.add(d);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    /** The store's order named by orderNo (error when it has no line in the store). */
    private static Shopping.Order order(Req r, Catalogue.Store st) {
        Shopping.Order o = r.state.shopping.orders.get(r.str("orderNo"));
        if (o == null || lines(r, st, o).isEmpty()) {
            throw ApiError.fail("订单不存在");
        }
        return o;
    }

    /**
     * Body: orderNo, storeNo, orderPriceList [{orderRecordNo, amtPay (the new unit price)}]. Changes
     * the unit prices of the store's lines of an unpaid order, each between the store's cost and the
     * list price; the buyer's order then costs the new total.
     */
    static JSONObject changePrice(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        expire(s);
        Shopping.Order o = order(r, st);
        if (o.status() == Shopping.CANCELLED) {
            throw ApiError.fail("订单已取消，不能改价");
        }
        if (o.status() != Shopping.TO_PAY) {
            throw ApiError.fail("订单已支付，不能改价");
        }
        JSONArray prices = r.body.getJSONArray("orderPriceList");
        if (prices == null || prices.isEmpty()) {
            throw ApiError.fail("请输入修改后的价格");
        }
        List<Object[]> changes = new ArrayList<>();
        for (int i = 0; i < prices.size(); i++) {
            JSONObject p = prices.getJSONObject(i);
            Shopping.Record rec = null;
            for (Shopping.Record x : lines(r, st, o)) {
                rec = x.recordNo.equals(p.getString("orderRecordNo")) ? x : rec;
            }
            if (rec == null) {
                throw ApiError.fail("订单商品不存在");
            }
            double price = Shopping.round(p.getDoubleValue("amtPay"));
            double low = agency(s, st, rec);
            double high = listPrice(s, rec);
            if (price <= 0 || price < low || price > high) {
                throw ApiError.fail(String.format("%s的价格需在¥%.2f至¥%.2f之间", rec.product.title, low, high));
            }
            changes.add(new Object[] {rec, price});
        }
        double total = 0;
        for (Object[] c : changes) {
            Shopping.Record rec = (Shopping.Record) c[0];
            s.owners.listPrices.putIfAbsent(rec.recordNo, rec.unitPrice);
            rec.unitPrice = (Double) c[1];
        }
        for (Shopping.Record rec : o.records) {
            rec.couponShare = Math.min(rec.couponShare, rec.amtPrice());
            total += rec.amtPrice();
        }
        o.productTotal = Shopping.round(total);
        o.couponAmount = Math.min(o.couponAmount, o.productTotal);
        return Reply.ok("改价成功");
    }

    /**
     * Body: orderNo, storeNo, queryProductType. Data: orderMast (ShopTopInfoBean: buyer, address,
     * amounts, profit, pay deadline, whether the price may change) and stores (the store's lines as
     * BePayBean subOrders).
     */
    static JSONObject orderDetail(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        expire(s);
        Shopping.Order o = order(r, st);
        List<Shopping.Record> lines = lines(r, st, o);
        JSONObject mast = new JSONObject(true);
        mast.put("orderNo", o.orderNo);
        mast.put("datOrder", Shopping.time(o.placedAt));
        if (o.status() == Shopping.TO_PAY) {
            mast.put("datPayExpire", Shopping.time(o.payExpireAt));
        }
        mast.put("desc", o.leaveMsg.isEmpty() ? null : o.leaveMsg);
        buyerFields(s, o, mast);
        double freight = 0;
        double coupon = 0;
        double profit = 0;
        JSONArray subs = new JSONArray();
        for (Shopping.Record rec : lines) {
            freight += rec.freightShare;
            coupon += rec.couponShare;
            profit += profit(s, st, rec);
            JSONObject sub = new JSONObject(true);
            lineFields(s, st, rec, sub);
            subs.add(sub);
        }
        mast.put("freightPrice", Shopping.round(freight));
        mast.put("couponAmount", Shopping.round(coupon));
        mast.put("discountAmountTotal", 0.0);
        mast.put("totalProfit", Shopping.round(profit));
        mast.put("changePriceFlag", changeFlag(s, o));
        mast.put("orderStatus", status(lines));
        JSONObject store = new JSONObject(true);
        store.put("storeNo", st.storeNo);
        store.put("storeName", st.name(s));
        store.put("storeUrl", Shopping.storeUrl(s, st.storeNo));
        store.put("subOrders", subs);
        JSONArray stores = new JSONArray();
        stores.add(store);
        JSONObject data = new JSONObject(true);
        data.put("orderMast", mast);
        data.put("stores", stores);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        return reply;
    }

    /** Body: recordNo, storeNo, queryProductType. Data (ShopOrderDeatils): the line with its order's buyer, address, payment and times. */
    static JSONObject lineDetail(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        String recordNo = r.str("recordNo");
        Shopping.Record rec = null;
        for (Shopping.Order o : s.shopping.orders.values()) {
            for (Shopping.Record x : o.records) {
                rec = x.recordNo.equals(recordNo) && st.storeNo.equals(x.storeNo) ? x : rec;
            }
        }
        if (rec == null) {
            throw ApiError.fail("订单不存在");
        }
        Shopping.Order o = rec.order;
        JSONObject d = new JSONObject(true);
        lineFields(s, st, rec, d);
        buyerFields(s, o, d);
        d.put("storeUrl", Shopping.storeUrl(s, rec.storeNo));
        d.put("desc", o.leaveMsg.isEmpty() ? null : o.leaveMsg);
        d.put("totalProfit", profit(s, st, rec));
        d.put("amtSupplier", agency(s, st, rec));
        boolean paid = rec.status != Shopping.TO_PAY && rec.status != Shopping.CANCELLED;
        d.put("payType", paid ? o.payType : 0);
        d.put("datPayFinish", paid ? o.payFinish : "");
        d.put("datPayExpire", Shopping.time(o.payExpireAt));
        d.put("datConfirmReceipt", rec.datConfirm);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    // ---------------------------------------------------------------- after-sales

    /** The store's side of a request's status: one the buyer just made waits for the store. */
    private static int shopStatus(AfterSale.Serve sv) {
        return sv.status == AfterSale.APPLYING ? WAIT_STORE : sv.status;
    }

    private static void serveFields(State s, Catalogue.Store st, AfterSale.Serve sv, JSONObject o) {
        lineFields(s, st, sv.rec, o);
        buyerFields(s, sv.rec.order, o);
        o.put("serveNo", sv.serveNo);
        o.put("status", shopStatus(sv));
        o.put("serveStatus", shopStatus(sv));
        o.put("storeUrl", Shopping.storeUrl(s, sv.rec.storeNo));
        o.put("processMode", sv.processMode);
        o.put("serveTypeName", sv.serveTypeName);
        o.put("applyReason", sv.applyReason.isEmpty() ? null : sv.applyReason);
        o.put("amtServe", sv.amtServe);
        o.put("freightPrice", sv.amtFreight);
        o.put("datApply", sv.datApply);
        o.put("datProcessFinish", sv.datProcessFinish.isEmpty() ? null : sv.datProcessFinish);
    }

    private static List<AfterSale.Serve> servesOf(Req r, Catalogue.Store st) {
        List<AfterSale.Serve> list = new ArrayList<>();
        for (AfterSale.Serve sv : r.state.orderCare.serves) {
            if (st.storeNo.equals(sv.rec.storeNo) && counts(r, sv.rec)) {
                list.add(0, sv);
            }
        }
        return list;
    }

    /** Body: storeNo, queryProductType, page. dataList: the requests on the store's lines, newest first (MyAfterSaleBean). */
    static JSONObject serves(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        List<AfterSale.Serve> all = servesOf(r, st);
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray dataList = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JSONObject o = new JSONObject(true);
            serveFields(s, st, all.get(i), o);
            dataList.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    private static AfterSale.Serve serve(Req r, Catalogue.Store st) {
        AfterSale.Serve sv = r.state.orderCare.serve(r.str("serveNo"));
        if (sv == null || !st.storeNo.equals(sv.rec.storeNo)) {
            throw ApiError.fail("售后单不存在");
        }
        return sv;
    }

    /** Body: serveNo, storeNo, queryProductType. Data (ShopAfterSaleBean): the request, its line and buyer. */
    static JSONObject serveDetail(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        JSONObject d = new JSONObject(true);
        serveFields(s, st, serve(r, st), d);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: serveNo, storeNo, audit ("Y" approve, "N" reject). The store reviews a request waiting
     * for it: approved, the goods go back first (or, not shipped, straight to refund); rejected, it
     * closes. The buyer's after-sales screens show the result.
     */
    static JSONObject audit(Req r) {
        State s = r.state;
        User u = Stores.owner(r);
        Catalogue.Store st = store(r, u);
        AfterSale.Serve sv = serve(r, st);
        String audit = r.str("audit");
        if (!"Y".equals(audit) && !"N".equals(audit)) {
            throw ApiError.fail("请选择同意或拒绝");
        }
        if (sv.status != AfterSale.APPLYING) {
            throw ApiError.fail(sv.status == AfterSale.CANCELLED ? "买家已取消售后" : "该售后已审核，请勿重复操作");
        }
        AfterSale.advance(s, sv.serveNo, "Y".equals(audit));
        return Reply.ok("Y".equals(audit) ? "已同意售后申请" : "已拒绝售后申请");
    }
}
