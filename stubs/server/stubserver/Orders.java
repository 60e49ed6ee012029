// Part of the stand-in for the app's server (which cannot be had): the buyer's order actions
// (MyOrderActivity's tabs MyShopOrderFragment / MyShopOrderPublicFragment, OrderPublicActivity,
// ToBePaidOrCancleActivity) on the signed-in buyer's orders.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders {
    /** MyParms.ORDER_LIST */
    static final String ORDER_LIST = "shop/order/page/list/inquiry";
    /** MyParms.ORDER_RECORD */
    static final String ORDER_RECORD = "shop/order/record/page/list/inquiry";
    /** MyParms.ORDER_DETAIL (and RECORD_DETAIL, the same path) */
    static final String ORDER_DETAIL = "shop/order/record/detail/inquiry";
    /** MyParms.PAY_INQUIRY */
    static final String PAY_INQUIRY = "shop/order/detail/payandcancel/inquiry";
    /** MyParms.ORDER_CANCEL */
    static final String ORDER_CANCEL = "shop/customer/cancel/order";
    /** MyParms.CONFIRM_ORDER */
    static final String CONFIRM_ORDER = "shop/customer/confirm/order";

    private Orders() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(ORDER_LIST, Orders::list);
        actions.put(ORDER_RECORD, Orders::records);
        actions.put(ORDER_DETAIL, Orders::detail);
        actions.put(PAY_INQUIRY, Orders::payInquiry);
        actions.put(ORDER_CANCEL, Orders::cancel);
        actions.put(CONFIRM_ORDER, Orders::confirm);
    }

    /** The buyer's orders, newest first, after cancelling those left unpaid too long. */
    private static List<Shopping.Order> newestFirst(Req r, Shopping.Buyer b) {
        r.state.shopping.expireOrders(r.state, b);
        List<Shopping.Order> list = new ArrayList<>(b.orders);
        list.sort(Comparator.comparingLong((Shopping.Order o) -> o.placedAt).reversed());
        return list;
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** 1 not rated yet, 2 rated (Reviews); shown only for finished lines. */
    private static int commentStatus(State s, Shopping.Record rec) {
        return Reviews.commentStatus(s, rec);
    }

    /** Fields one order line shares in every list and detail reply. */
    private static void recordFields(State s, Shopping.Record rec, JSONObject o) {
        Shopping.Order order = rec.order;
        Product p = rec.product;
        o.put("recordNo", rec.recordNo);
        o.put("orderNo", order.orderNo);
        o.put("specsNo", rec.skuNo);
        o.put("productNo", p.spuNo);
        o.put("supplierNo", Shopping.DEFAULT_STORE_NO);
        o.put("storeNo", rec.storeNo);
        o.put("orderStatus", rec.status);
        o.put("productTitle", p.title);
        o.put("productImgUrl", rec.item.image(s));
        o.put("ownFeat", rec.item.ownFeat());
        o.put("ownFeatStr", rec.item.featText());
        o.put("desc", rec.item.featText());
        o.put("num", rec.num);
        o.put("amtUnit", rec.unitPrice);
        o.put("amtSale", rec.unitPrice);
        o.put("amtAgency", rec.unitPrice);
        o.put("amtPrice", rec.amtPrice());
        o.put("amtPay", rec.amtPay());
        o.put("couponAmount", rec.couponShare);
        o.put("discountAmount", 0.0);
        o.put("freightPrice", rec.freightShare);
        o.put("productTotalPrice", rec.amtPrice());
        o.put("amtPayTotal", rec.amtPay());
        o.put("datOrder", Shopping.time(order.placedAt));
        o.put("datDelivery", rec.datDelivery);
        o.put("datFinish", rec.datFinish);
        o.put("expressOrg", rec.expressOrg);
        o.put("expressNo", rec.expressNo);
        o.put("cancelType", order.cancelType);
        o.put("cancelReason", order.cancelReason);
        o.put("commentStatus", commentStatus(s, rec));
        o.put("changePriceStatus", 2);
        o.put("productSource", rec.productSource);
    }

    /**
     * Body: page, orderStatus (0 all, 1 unpaid with orderRecordStatus 1). Reply dataList: orders
     * (MyOrderBean) with their orderRecords, newest first.
     */
    static JSONObject list(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        int status = r.integer("orderStatus", 0);
        List<Shopping.Order> all = new ArrayList<>();
        for (Shopping.Order o : newestFirst(r, b)) {
            boolean match = status == 0;
            for (Shopping.Record rec : o.records) {
                match |= rec.status == status;
            }
            if (match) {
                all.add(o);
            }
        }
        JSONArray dataList = new JSONArray();
        for (Shopping.Order o : page(r, all)) {
            JSONObject d = new JSONObject(true);
            d.put("orderNo", o.orderNo);
            d.put("orderStatus", o.status());
            d.put("datOrder", Shopping.time(o.placedAt));
            if (o.status() == Shopping.TO_PAY) {
                d.put("datPayExpire", Shopping.time(o.payExpireAt));
            }
            d.put("amtOrderTotal", o.payTotal());
            d.put("amtPayTotal", o.payTotal());
            d.put("couponAmount", o.couponAmount);
            d.put("freightPrice", o.freight);
            d.put("productTotalPrice", o.productTotal);
            d.put("commentStatus", 1);
            JSONArray records = new JSONArray();
            for (Shopping.Record rec : o.records) {
                JSONObject ro = new JSONObject(true);
                recordFields(r.state, rec, ro);
                records.add(ro);
            }
            d.put("orderRecords", records);
            dataList.add(d);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    /**
     * Body: page, orderStatus / orderRecordStatus (2 to ship, 4 to receive, 8 done). Reply dataList:
     * the order lines in that state (MyAfterSaleBean), newest first.
     */
    static JSONObject records(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        int status = r.integer("orderRecordStatus", r.integer("orderStatus", 0));
        List<Shopping.Record> all = new ArrayList<>();
        for (Shopping.Order o : newestFirst(r, b)) {
            for (Shopping.Record rec : o.records) {
                if (status == 0 ? rec.status != Shopping.TO_PAY && rec.status != Shopping.CANCELLED : rec.status == status) {
                    all.add(rec);
                }
            }
        }
        User u = r.user();
        JSONArray dataList = new JSONArray();
        for (Shopping.Record rec : page(r, all)) {
            JSONObject o = new JSONObject(true);
            recordFields(r.state, rec, o);
            o.put("customerNo", u.customerNo);
            o.put("customerNickName", u.nickname);
            o.put("photoUrl", u.photoUrl);
            o.put("storeName", Shopping.storeName(r.state, rec.storeNo));
            o.put("storeUrl", Shopping.storeUrl(r.state, rec.storeNo));
            dataList.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    private static JSONArray couponDisplay(Shopping.Order o, double amount) {
        JSONArray list = new JSONArray();
        if (o.coupon != null && amount > 0) {
            JSONObject c = new JSONObject(true);
            c.put("couponName", o.coupon.name);
            c.put("couponGrantSource", 1);
            c.put("couponAmount", amount);
            list.add(c);
        }
        return list;
    }

    private static void addressFields(Shopping.Order o, JSONObject d) {
        d.put("contactPerson", o.contactPerson);
        d.put("mobile", o.mobile);
        d.put("addressProvince", o.province);
        d.put("addressCity", o.city);
        d.put("addressDistrict", o.district);
        d.put("addressStreet", o.street);
        d.put("addressDetail", o.detail);
    }

    /**
     * Body: orderNo (the order), orderRecordNo (the line). Reply data: that line with its order's
     * address, payment and times (OrderDeatilsBean).
     */
    static JSONObject detail(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        r.state.shopping.expireOrders(r.state, b);
        String recordNo = r.str("orderRecordNo");
        Shopping.Order o = null;
        Shopping.Record rec = null;
        for (Shopping.Order x : b.orders) {
            for (Shopping.Record y : x.records) {
                if (y.recordNo.equals(recordNo)) {
                    o = x;
                    rec = y;
                }
            }
        }
        if (o == null) {
            o = Checkout.order(r, b, r.str("orderNo"));
        }
        if (rec == null) {
            rec = o.records.get(0);
        }
        JSONObject d = new JSONObject(true);
        recordFields(r.state, rec, d);
        d.put("customerNo", b.customerNo);
        d.put("storeName", Shopping.storeName(r.state, rec.storeNo));
        d.put("storeUrl", Shopping.storeUrl(r.state, rec.storeNo));
        addressFields(o, d);
        d.put("desc", o.leaveMsg);
        d.put("payType", o.status() == Shopping.TO_PAY || o.status() == Shopping.CANCELLED ? 0 : o.payType);
        d.put("payFinish", o.payFinish);
        d.put("datPayExpire", Shopping.time(o.payExpireAt));
        d.put("datConfirmReceipt", rec.datConfirm);
        // A paid line may ask for after-sales service (1); once asked, serveList holds the newest
        // request (2), which the screen opens by its status.
        AfterSale.Serve serve = r.state.orderCare.latest(rec);
        JSONArray serveList = new JSONArray();
        if (serve != null) {
            JSONObject sv = new JSONObject(true);
            sv.put("serveNo", serve.serveNo);
            sv.put("status", serve.status);
            serveList.add(sv);
        }
        boolean paid = rec.status == Shopping.TO_SHIP || rec.status == Shopping.TO_RECEIVE || rec.status == Shopping.DONE;
        d.put("canServe", serve != null ? 2 : paid ? 1 : 0);
        d.put("serveList", serveList);
        d.put("orderCouponDisplay", couponDisplay(o, rec.couponShare));
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: orderNo (an unpaid or cancelled order). Reply data: orderMast (PayAddrBean: address,
     * amounts, pay deadline) and stores (BePayBean, the lines per store).
     */
    static JSONObject payInquiry(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        r.state.shopping.expireOrders(r.state, b);
        Shopping.Order o = Checkout.order(r, b, r.str("orderNo"));
        JSONObject mast = new JSONObject(true);
        mast.put("orderNo", o.orderNo);
        mast.put("datOrder", Shopping.time(o.placedAt));
        if (o.status() == Shopping.TO_PAY) {
            mast.put("datPayExpire", Shopping.time(o.payExpireAt));
        }
        mast.put("desc", o.leaveMsg);
        addressFields(o, mast);
        mast.put("productTotalPrice", o.productTotal);
        mast.put("freightPrice", o.freight);
        mast.put("discountAmountTotal", o.couponAmount);
        mast.put("amtPayTotal", o.payTotal());
        mast.put("orderCouponDisplay", couponDisplay(o, o.couponAmount));
        mast.put("orderStatus", o.status());
        mast.put("cancelReason", o.cancelReason);

        Map<String, JSONArray> byStore = new LinkedHashMap<>();
        for (Shopping.Record rec : o.records) {
            JSONObject sub = new JSONObject(true);
            recordFields(r.state, rec, sub);
            sub.put("storeName", Shopping.storeName(r.state, rec.storeNo));
            sub.put("perOrderProfit", 0.0);
            byStore.computeIfAbsent(rec.storeNo, k -> new JSONArray()).add(sub);
        }
        JSONArray stores = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
            JSONObject s = new JSONObject(true);
            s.put("storeNo", e.getKey());
            s.put("storeName", Shopping.storeName(r.state, e.getKey()));
            s.put("storeUrl", Shopping.storeUrl(r.state, e.getKey()));
            s.put("subOrders", e.getValue());
            stores.add(s);
        }
        JSONObject data = new JSONObject(true);
        data.put("orderMast", mast);
        data.put("stores", stores);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        return reply;
    }

    /** Body: orderNo, reason. Cancels an unpaid order; its stock and coupon come back. */
    static JSONObject cancel(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        r.state.shopping.expireOrders(r.state, b);
        Shopping.Order o = Checkout.order(r, b, r.str("orderNo"));
        int status = o.status();
        if (status == Shopping.CANCELLED) {
            throw ApiError.fail("订单已取消，请勿重复操作");
        }
        if (status != Shopping.TO_PAY) {
            throw ApiError.fail("订单已支付，不能取消，如需退款请申请售后");
        }
        String reason = r.str("reason");
        r.state.shopping.cancel(r.state, o, 2, reason.isEmpty() ? "用户取消" : reason);
        return Reply.ok("取消订单成功");
    }

    /** Body: recordNo. Confirms receipt of a shipped line. */
    static JSONObject confirm(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        String recordNo = r.str("recordNo");
        Shopping.Order o = Checkout.order(r, b, recordNo);
        List<Shopping.Record> lines = new ArrayList<>();
        for (Shopping.Record rec : o.records) {
            // An order number confirms every shipped line of the order.
            if (rec.recordNo.equals(recordNo) || (o.orderNo.equals(recordNo) && rec.status == Shopping.TO_RECEIVE)) {
                lines.add(rec);
            }
        }
        if (lines.isEmpty()) {
            throw ApiError.fail("订单当前状态不能确认收货");
        }
        for (Shopping.Record rec : lines) {
            if (rec.status == Shopping.DONE) {
                throw ApiError.fail("已确认收货，请勿重复操作");
            }
            if (rec.status != Shopping.TO_RECEIVE) {
                throw ApiError.fail(rec.status == Shopping.TO_SHIP ? "商品尚未发货，不能确认收货" : "订单当前状态不能确认收货");
            }
        }
        String now = Shopping.time(r.state.now());
        for (Shopping.Record rec : lines) {
            rec.status = Shopping.DONE;
            rec.datConfirm = now;
            rec.datFinish = now;
        }
        return Reply.ok("确认收货成功");
    }
}
