// Part of the stand-in for the app's server (which cannot be had): checkout and payment actions
// (SubmitOrderActivity, MyCouponListActivity, PaymentResultsActivity and the pay buttons of the
// order screens): order preview, freight, coupons, placing the order and starting a payment.
// Nothing is ever paid here: a payment started with PAY_APPLY stays unpaid (only a test may mark
// it paid, through StubServer), so PAY_RESULT answers "not paid yet" until then.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Checkout {
    /** MyParms.RESELECT_STORE: the order preview of SubmitOrderActivity. */
    static final String RESELECT_STORE = "shop/order/commit/reselectStore/inquiry";
    /** MyParms.FREIGHT_PRICE */
    static final String FREIGHT_PRICE = "shop/freightPrice/calculate";
    /** MyParms.INFORM_DETAIL */
    static final String INFORM_DETAIL = "shop/inform/detail/inquiry";
    /** MyParms.FREE_INSURANCE */
    static final String FREE_INSURANCE = "shop/product/free/insurance/inquiry";
    /** MyParms.MARKET_COUPON */
    static final String MARKET_COUPON = "shop/market/coupon/list/inquiry";
    /** MyParms.CUSTOMER_ORDER */
    static final String CUSTOMER_ORDER = "shop/customer/place/order";
    /** MyParms.PAYMENT_INQUIRY */
    static final String PAYMENT_INQUIRY = "shop/payment/terminal/inquiry";
    /** MyParms.PAY_APPLY */
    static final String PAY_APPLY = "shop/pay/apply";
    /** MyParms.PAY_RESULT */
    static final String PAY_RESULT = "shop/pay/result/inquiry";

    /** resultNo of PAY_RESULT: 1 not paid yet (the app offers to ask again), 3 paid, 4 cancelled. */
    static final int RESULT_PENDING = 1;
    static final int RESULT_PAID = 3;
    static final int RESULT_CANCELLED = 4;

    private Checkout() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(RESELECT_STORE, Checkout::preview);
        actions.put(FREIGHT_PRICE, Checkout::freight);
        actions.put(INFORM_DETAIL, Checkout::notices);
        actions.put(FREE_INSURANCE, Checkout::insurance);
        actions.put(MARKET_COUPON, Checkout::coupons);
        actions.put(CUSTOMER_ORDER, Checkout::placeOrder);
        actions.put(PAYMENT_INQUIRY, Checkout::payChannels);
        actions.put(PAY_APPLY, Checkout::payApply);
        actions.put(PAY_RESULT, Checkout::payResult);
    }

    /** Why a product cannot be bought in that quantity, or null. */
    private static String blocked(Shopping.Item item, int num) {
        if (!item.onSale()) {
            return "商品已下架";
        }
        if (item.stock() < num) {
            return item.stock() <= 0 ? "该规格已售罄" : "库存不足，仅剩" + item.stock() + "件";
        }
        if (item.limit() > 0 && num > item.limit()) {
            return "该商品限购" + item.limit() + "件";
        }
        return null;
    }

    /**
     * Body: productList (the JSON text of the ToOrderBean list the cart or a product page built),
     * isYhgPage. Reply dataList: the lines grouped by store (SubmitBean), priced by the catalogue;
     * changeFlag 2 when a line's store cannot take the order and it moved to the default store.
     */
    static JSONObject preview(Req r) {
        Shopping.of(r);
        String text = r.str("productList");
        JSONArray list;
        try {
            list = text.isEmpty() ? new JSONArray() : JSON.parseArray(text);
        } catch (RuntimeException e) {
            throw ApiError.fail("商品信息有误");
        }
        if (list == null || list.isEmpty()) {
            throw ApiError.fail("请选择要购买的商品");
        }
        boolean moved = false;
        Map<String, JSONArray> byStore = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.getJSONObject(i);
            Shopping.Item item = Shopping.item(r.state, o.getString("specsNo"));
            if (item == null) {
                throw ApiError.fail("商品不存在");
            }
            Product p = item.product;
            int num = o.getIntValue("num");
            if (num <= 0) {
                throw ApiError.fail("商品数量有误");
            }
            String sent = o.getString("storeNo");
            String storeNo = Shopping.storeOf(r.state, sent, item);
            moved |= Shopping.storeMoved(r.state, sent, item);
            JSONObject line = new JSONObject(true);
            line.put("productNo", p.spuNo);
            line.put("specsNo", item.skuNo());
            line.put("productTitle", p.title);
            line.put("attachmentUrl", item.image(r.state));
            line.put("priceSales", item.price());
            line.put("priceCost", item.cost());
            line.put("count", num);
            line.put("status", p.onSale() ? 0 : 1);
            String refNo = o.getString("refNo");
            line.put("refNo", refNo);
            JSONArray refNoList = new JSONArray();
            if (refNo != null && !refNo.isEmpty()) {
                refNoList.add(refNo);
            }
            line.put("refNoList", refNoList);
            line.put("msg", blocked(item, num));
            line.put("limitNum", item.limit());
            line.put("ownSpec", item.featText());
            // The checkout row shows ownFeat as it is (the cart parses its own JSON form).
            line.put("ownFeat", item.featText());
            line.put("productSource", o.getIntValue("productSource") == 0 ? item.productSource(r.state) : o.getIntValue("productSource"));
            line.put("shareCustomerNo", o.getString("shareCustomerNo"));
            line.put("selfBuyRealPrice", 0.0);
            line.put("typeCalculation", 1);
            String template = item.template(r.state);
            line.put("templateNo", template);
            line.put("typeText", Shopping.templateText(template));
            line.put("freightPrice", 0.0);
            line.put("canUseCoupon", 1);
            byStore.computeIfAbsent(storeNo, k -> new JSONArray()).add(line);
        }
        JSONArray dataList = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
            JSONObject store = new JSONObject(true);
            store.put("storeNo", e.getKey());
            store.put("storeName", Shopping.storeName(r.state, e.getKey()));
            store.put("storeUrl", Shopping.storeUrl(r.state, e.getKey()));
            store.put("productList", e.getValue());
            dataList.add(store);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("changeFlag", moved ? 2 : 1);
        reply.put("dataList", dataList);
        return reply;
    }

    /** Freight of some lines, per template (in order of first appearance). */
    private static Map<String, Double> freightByTemplate(State s, List<Shopping.Line> lines) {
        Map<String, Double> goods = new LinkedHashMap<>();
        for (Shopping.Line l : lines) {
            goods.merge(l.item.template(s), l.amount(), Double::sum);
        }
        Map<String, Double> freight = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : goods.entrySet()) {
            freight.put(e.getKey(), Shopping.freight(e.getKey(), Shopping.round(e.getValue())));
        }
        return freight;
    }

    /**
     * Body: codAddress, province, city, district, street, couponNo, paramList
     * [{freightTemplateNo, num, specsNo, productSource}]. Reply: data, the freight of the whole
     * order; list, one entry per freight template (ExpressFeeBean, msg set when a product on it
     * cannot be bought); couponLimitResponseList and marketSkuLimitResponseList per line.
     */
    static JSONObject freight(Req r) {
        Shopping.of(r);
        if (r.str("province").isEmpty() || r.str("city").isEmpty()) {
            throw ApiError.fail("请先选择收货地址");
        }
        JSONArray params = r.body.getJSONArray("paramList");
        if (params == null || params.isEmpty()) {
            throw ApiError.fail("请选择要购买的商品");
        }
        List<Shopping.Line> lines = new ArrayList<>();
        for (int i = 0; i < params.size(); i++) {
            JSONObject o = params.getJSONObject(i);
            Shopping.Item item = Shopping.item(r.state, o.getString("specsNo"));
            if (item == null) {
                throw ApiError.fail("商品不存在");
            }
            int num = o.getIntValue("num");
            if (num <= 0) {
                throw ApiError.fail("商品数量有误");
            }
            lines.add(new Shopping.Line(item, num, o.getIntValue("productSource")));
        }
        Map<String, Double> freight = freightByTemplate(r.state, lines);
        double total = 0;
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Double> e : freight.entrySet()) {
            String msg = null;
            double goods = 0;
            for (Shopping.Line l : lines) {
                if (l.item.template(r.state).equals(e.getKey())) {
                    goods += l.amount();
                    String why = blocked(l.item, l.count);
                    if (why != null && msg == null) {
                        msg = l.product.title + "：" + why;
                    }
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("freightTemplate", e.getKey());
            o.put("freightPrice", e.getValue());
            o.put("priceSales", Shopping.round(goods));
            o.put("typeText", Shopping.templateText(e.getKey()));
            o.put("msg", msg);
            o.put("productSource", 0);
            list.add(o);
            total += e.getValue();
        }
        JSONArray couponLimits = new JSONArray();
        for (Shopping.Line l : lines) {
            JSONObject o = new JSONObject(true);
            o.put("specsNo", l.skuNo);
            o.put("productSource", l.productSource);
            o.put("canUseCoupon", 1);
            couponLimits.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", Shopping.round(total));
        reply.put("list", list);
        reply.put("couponLimitResponseList", couponLimits);
        reply.put("marketSkuLimitResponseList", new JSONArray());
        return reply;
    }

    /** Reply inform: the notices shown on the checkout screen. */
    static JSONObject notices(Req r) {
        JSONObject reply = Reply.ok("查询成功");
        reply.put("inform", new JSONArray(new ArrayList<>(r.state.shopping.notices)));
        return reply;
    }

    /**
     * Body: skuNoList. No product of the catalogue carries free return-shipping insurance, so the
     * reply has no productFreeInsurance (the checkout then hides that row).
     */
    static JSONObject insurance(Req r) {
        JSONArray skus = r.body.getJSONArray("skuNoList");
        if (skus == null || skus.isEmpty()) {
            throw ApiError.fail("请选择要购买的商品");
        }
        return Reply.ok("查询成功");
    }

    /** A coupon as MyRedBean; with lines, also what it saves on them. */
    static JSONObject couponBean(Shopping.Coupon c, List<Shopping.Line> lines, long now) {
        JSONObject o = new JSONObject(true);
        o.put("couponId", c.couponId);
        o.put("receiveRecordId", "CR" + c.couponId);
        o.put("couponType", c.couponType);
        o.put("conditionType", c.conditionType);
        o.put("fullReduceNeed", c.need);
        o.put("fullReduceValue", c.couponType == 1 ? c.value : 0.0);
        if (lines == null) {
            o.put("directReduceValue", c.couponType == 2 ? c.value : 0.0);
        } else {
            double discount = Shopping.discount(c, lines, now);
            // What the coupon takes off these goods; the checkout subtracts it when it totals locally.
            o.put("directReduceValue", discount);
            o.put("discountedPrices", discount);
            o.put("totalPrices", Shopping.round(Shopping.total(lines) - discount));
        }
        o.put("discountType", 0);
        o.put("discountValue", 0.0);
        o.put("discountNeedNumber", 0);
        o.put("validStartTime", Shopping.day(c.validFrom));
        o.put("validEndDatetime", Shopping.day(c.validTo));
        // Only campaign coupons may be given away or buy selected goods (Campaign); none opens elsewhere.
        o.put("couponDonationType", c.donationType);
        o.put("couponOrtherBusinessType", c.businessType);
        o.put("ruleType", 1);
        o.put("ruleImg", "");
        o.put("skipUrl", "");
        return o;
    }

    /**
     * Body: inquiryType (1 the buyer's usable coupons, 2 those that apply to checkedProducts, with
     * what each saves). Reply dataList (MyRedBean), the biggest saving first for type 2.
     */
    static JSONObject coupons(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        long now = r.state.now();
        int type = r.integer("inquiryType", 1);
        JSONArray dataList = new JSONArray();
        if (type == 2) {
            List<Shopping.Line> lines = Cart.checked(r);
            if (lines.isEmpty()) {
                throw ApiError.fail("请至少选择一个商品");
            }
            List<Shopping.Coupon> usable = new ArrayList<>();
            for (Shopping.Coupon c : b.coupons) {
                if (Shopping.discount(c, lines, now) > 0) {
                    usable.add(c);
                }
            }
            usable.sort((x, y) -> Double.compare(Shopping.discount(y, lines, now), Shopping.discount(x, lines, now)));
            for (Shopping.Coupon c : usable) {
                dataList.add(couponBean(c, lines, now));
            }
        } else {
            for (Shopping.Coupon c : b.coupons) {
                if (c.usable(now)) {
                    dataList.add(couponBean(c, null, now));
                }
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }

    /** Body: terminalType (3 the app). Reply data: the pay channels (PayMentBean). */
    static JSONObject payChannels(Req r) {
        int terminal = r.integer("terminalType", 0);
        if (terminal < 1 || terminal > 4) {
            throw ApiError.fail("终端类型有误");
        }
        JSONArray data = new JSONArray();
        for (Shopping.Channel c : r.state.shopping.channels) {
            JSONObject o = new JSONObject(true);
            o.put("payType", c.payType);
            o.put("channelNo", c.channelNo);
            o.put("refNo", c.channelNo);
            o.put("terminal", terminal);
            o.put("transRate", 0.0);
            data.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        return reply;
    }

    /**
     * Body: addressNo, productList [{num, storeNo, specsNo, freightTemplateNo, productSource,
     * shareCustomerNo, refNoList}], orderSource, couponNo, couponType, leaveMsg, sn, orderAmtTotal.
     * Places an unpaid order priced by the catalogue (the totals the app sends are not trusted), holds the
     * stock, uses the coupon and takes the ordered lines out of the cart. The same sn places one
     * order only. Reply: orderNo, and data with the order's amounts.
     */
    static JSONObject placeOrder(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Shopping shopping = r.state.shopping;
        long now = r.state.now();
        shopping.expireOrders(r.state, b);
        String sn = r.str("sn");
        if (!sn.isEmpty()) {
            for (Shopping.Order o : b.orders) {
                if (sn.equals(o.sn)) {
                    return placed(o);
                }
            }
        }
        String addressNo = r.str("addressNo");
        if (addressNo.isEmpty()) {
            throw ApiError.fail("请先选择收货地址");
        }
        Shopping.Address address = b.address(addressNo);
        if (address == null) {
            throw ApiError.fail("收货地址不存在，请重新选择");
        }
        JSONArray items = r.body.getJSONArray("productList");
        if (items == null || items.isEmpty()) {
            throw ApiError.fail("请选择要购买的商品");
        }
        List<Shopping.Line> lines = new ArrayList<>();
        List<String> stores = new ArrayList<>();
        Set<String> refNos = new HashSet<>();
        Set<String> cartKeys = new HashSet<>();
        String storeNo = null;
        for (int i = 0; i < items.size(); i++) {
            JSONObject o = items.getJSONObject(i);
            Shopping.Item item = Shopping.item(r.state, o.getString("specsNo"));
            if (item == null) {
                throw ApiError.fail("商品不存在");
            }
            int num = o.getIntValue("num");
            if (num <= 0) {
                throw ApiError.fail("商品数量有误");
            }
            if (num > Shopping.MAX_UNITS) {
                throw ApiError.fail(String.format("【%s】最多可购买%d件", item.title(), Shopping.MAX_UNITS));
            }
            int source = o.getIntValue("productSource");
            lines.add(new Shopping.Line(item, num, source == 0 ? item.productSource(r.state) : source));
            stores.add(Shopping.storeOf(r.state, o.getString("storeNo"), item));
            if (storeNo == null) {
                storeNo = stores.get(0);
            }
            JSONArray refs = o.getJSONArray("refNoList");
            if (refs != null) {
                for (Object ref : refs) {
                    if (ref != null) {
                        refNos.add(ref.toString());
                    }
                }
            }
            // An order from the cart screen (orderSource 2) names its lines by store and spec only.
            if ((refs == null || refs.isEmpty()) && r.integer("orderSource", 1) == 2) {
                cartKeys.add(stores.get(i) + "/" + item.skuNo());
            }
        }
        // Stock per variant over all lines.
        Map<String, Integer> units = new LinkedHashMap<>();
        Map<String, Shopping.Item> variants = new LinkedHashMap<>();
        for (Shopping.Line l : lines) {
            units.merge(l.skuNo, l.count, Integer::sum);
            variants.put(l.skuNo, l.item);
        }
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            String why = blocked(variants.get(e.getKey()), e.getValue());
            if (why != null) {
                throw ApiError.fail("【" + variants.get(e.getKey()).title() + "】" + why);
            }
        }
        Shopping.Coupon coupon = null;
        String couponNo = r.str("couponNo");
        if (!couponNo.isEmpty() && !"null".equals(couponNo)) {
            coupon = b.coupon(couponNo);
            if (coupon == null || !coupon.usable(now)) {
                throw ApiError.fail("优惠券不可用，请重新选择");
            }
            if (Shopping.discount(coupon, lines, now) <= 0) {
                throw ApiError.fail("所选商品不满足优惠券使用条件，请重新选择");
            }
        }

        Shopping.Order order = new Shopping.Order(shopping.next("D", now), b.customerNo, sn, now);
        order.storeNo = storeNo;
        order.contactPerson = address.contactPerson;
        order.mobile = address.mobile;
        order.province = address.province;
        order.city = address.city;
        order.district = address.district;
        order.street = address.street;
        order.detail = address.detail;
        order.leaveMsg = r.str("leaveMsg");
        order.productTotal = Shopping.total(lines);
        order.coupon = coupon;
        order.couponAmount = coupon == null ? 0 : Shopping.discount(coupon, lines, now);
        for (int i = 0; i < lines.size(); i++) {
            Shopping.Line l = lines.get(i);
            Shopping.Record rec = new Shopping.Record(shopping.next("R", now), order, l.item, l.count,
                l.item.price(), l.productSource);
            rec.storeNo = stores.get(i);
            order.records.add(rec);
        }
        // The coupon is shared over the goods it covers, in proportion; the last one takes the rest.
        if (coupon != null) {
            List<Shopping.Record> covered = new ArrayList<>();
            double coveredTotal = 0;
            for (Shopping.Record rec : order.records) {
                if (coupon.covers(rec.product)) {
                    covered.add(rec);
                    coveredTotal += rec.amtPrice();
                }
            }
            double left = order.couponAmount;
            for (int i = 0; i < covered.size(); i++) {
                Shopping.Record rec = covered.get(i);
                double share = i == covered.size() - 1 ? left
                    : Shopping.round(order.couponAmount * rec.amtPrice() / coveredTotal);
                rec.couponShare = Shopping.round(share);
                left = Shopping.round(left - rec.couponShare);
            }
            coupon.usedBy = order.orderNo;
        }
        // Each template's freight is carried by the first line on it.
        Map<String, Double> freight = freightByTemplate(r.state, lines);
        for (Map.Entry<String, Double> e : freight.entrySet()) {
            order.freight += e.getValue();
            for (Shopping.Record rec : order.records) {
                if (rec.item.template(r.state).equals(e.getKey())) {
                    rec.freightShare = e.getValue();
                    break;
                }
            }
        }
        order.freight = Shopping.round(order.freight);
        for (Map.Entry<String, Integer> e : units.entrySet()) {
            variants.get(e.getKey()).take(r.state, e.getValue());
        }
        b.cart.removeIf(l -> refNos.contains(l.refNo) || cartKeys.contains(l.storeNo + "/" + l.skuNo));
        b.orders.add(order);
        shopping.orders.put(order.orderNo, order);
        return placed(order);
    }

    private static JSONObject placed(Shopping.Order o) {
        JSONObject reply = Reply.ok("下单成功");
        reply.put("orderNo", o.orderNo);
        JSONObject data = new JSONObject(true);
        data.put("orderNo", o.orderNo);
        data.put("productTotalPrice", o.productTotal);
        data.put("couponAmount", o.couponAmount);
        data.put("freightPrice", o.freight);
        data.put("amtPayTotal", o.payTotal());
        data.put("datPayExpire", Shopping.time(o.payExpireAt));
        reply.put("data", data);
        return reply;
    }

    /** The buyer's order with this number (or the order of this record number), or an error. */
    static Shopping.Order order(Req r, Shopping.Buyer b, String no) {
        if (no == null || no.isEmpty() || "null".equals(no)) {
            throw ApiError.fail("订单号不能为空");
        }
        for (Shopping.Order o : b.orders) {
            if (o.orderNo.equals(no)) {
                return o;
            }
            for (Shopping.Record rec : o.records) {
                if (rec.recordNo.equals(no)) {
                    return o;
                }
            }
        }
        throw ApiError.fail("订单不存在");
    }

    /**
     * Body: businessNo (the order), payType (1/2 WeChat, 3 Alipay, 4/5 UnionPay), parOrg. Starts a
     * payment of the unpaid order and returns what the pay app needs: data.payRecordNo and either
     * data.path (WeChat pay request) or data.appPayRequest. The order stays unpaid.
     */
    static JSONObject payApply(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        long now = r.state.now();
        r.state.shopping.expireOrders(r.state, b);
        Shopping.Order o = order(r, b, r.str("businessNo"));
        int status = o.status();
        if (status == Shopping.CANCELLED) {
            throw ApiError.fail(o.cancelType == 1 ? "订单已超时取消，请重新下单" : "订单已取消，无法支付");
        }
        if (status != Shopping.TO_PAY) {
            throw ApiError.fail("订单已支付，请勿重复支付");
        }
        int payType = r.integer("payType", 0);
        int kind;
        switch (payType) {
            case 1:
            case 2:
                kind = 2;
                break;
            case 3:
                kind = 3;
                break;
            case 4:
            case 5:
            case 8:
            case 16:
                kind = 4;
                break;
            default:
                throw ApiError.fail("请选择支付方式");
        }
        Shopping.PayRecord pay = new Shopping.PayRecord(r.state.shopping.next("P", now), o, kind, o.payTotal());
        r.state.shopping.payRecords.put(pay.payRecordNo, pay);
        o.payType = kind;
        JSONObject data = new JSONObject(true);
        data.put("payRecordNo", pay.payRecordNo);
        data.put("amtPay", pay.amount);
        if (kind == 2) {
            JSONObject req = new JSONObject(true);
            req.put("partnerid", "1900000109");
            req.put("prepayid", "wx" + pay.payRecordNo);
            req.put("noncestr", sign(pay.payRecordNo + now).substring(0, 16));
            req.put("timestamp", String.valueOf(now / 1000));
            req.put("package", "Sign=WXPay");
            req.put("sign", sign(req.toJSONString()).toUpperCase());
            data.put("path", req.toJSONString());
        } else if (kind == 3) {
            JSONObject req = new JSONObject(true);
            req.put("qrCode", r.state.root + "pay/qr/" + pay.payRecordNo);
            data.put("appPayRequest", req.toJSONString());
        } else {
            data.put("appPayRequest", pay.payRecordNo.replaceAll("\\D", ""));
        }
        JSONObject reply = Reply.ok("申请支付成功");
        reply.put("data", data);
        return reply;
    }

    private static String sign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Body: orderNo (a pay record number from PAY_APPLY, or an order number), businessType. Reply
     * resultNo: 3 paid (with amtPay), 4 the order was cancelled, 1 not paid yet.
     */
    static JSONObject payResult(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        r.state.shopping.expireOrders(r.state, b);
        String no = r.str("orderNo");
        if (no.isEmpty() || "null".equals(no)) {
            throw ApiError.fail("支付单号不能为空");
        }
        Shopping.PayRecord pay = r.state.shopping.payRecords.get(no);
        Shopping.Order o;
        if (pay != null) {
            o = pay.order;
            if (!o.customerNo.equals(b.customerNo)) {
                throw ApiError.fail("支付记录不存在");
            }
        } else {
            o = order(r, b, no);
        }
        boolean paid = o.status() != Shopping.TO_PAY && o.status() != Shopping.CANCELLED;
        JSONObject reply;
        if (paid) {
            reply = Reply.ok("支付成功");
            reply.put("resultNo", RESULT_PAID);
            reply.put("amtPay", o.payTotal());
        } else if (o.status() == Shopping.CANCELLED) {
            reply = Reply.ok("订单已取消");
            reply.put("resultNo", RESULT_CANCELLED);
        } else {
            reply = Reply.ok("暂未查询到支付结果");
            reply.put("resultNo", RESULT_PENDING);
        }
        reply.put("orderNo", o.orderNo);
        return reply;
    }
}
