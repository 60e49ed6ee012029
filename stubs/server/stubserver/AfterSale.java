// Part of the stand-in for the app's server (which cannot be had): after-sales service on the
// buyer's order lines (ApplySaleActivity, MyAfterSaleFragment, ApplyingActivity,
// ReturnedOrToBeActivity, RefundedOrToBeActivity, MyAfterOtherDeatilsActivity) and parcel tracking
// (LogisticsDetailsActivity, LogisticsCompanyActivity). The store's side (auditing a request,
// taking the goods back, refunding) has no screen here; a test plays it through StubServer.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AfterSale {
    /** MyParms.SERVE_LIST */
    static final String SERVE_LIST = "shop/serve/list/inquiry";
    /** MyParms.CUSTOMER_SERVE */
    static final String CUSTOMER_SERVE = "shop/customer/order/serve/app";
    /** MyParms.SERVE_ORDER */
    static final String SERVE_ORDER = "shop/serve/order/page/list/inquiry";
    /** MyParms.MY_ORDER_RETURN */
    static final String MY_ORDER_RETURN = "shop/serve/order/detail/inquiry";
    /** MyParms.SERVER_CANCEL */
    static final String SERVER_CANCEL = "shop/order/server/cancel";
    /** MyParms.ORDER_RETURN */
    static final String ORDER_RETURN = "shop/customer/order/serve/confirm";
    /** MyParms.EXPRESS_IST */
    static final String EXPRESS_IST = "shop/express/org/list/inquiry";
    /** MyParms.EXPRESS_LOG */
    static final String EXPRESS_LOG = "shop/expressLog/list/inquiry";

    /** Serve statuses the app shows: 1 applying, 8 to return, 16 returned, 32 to refund, 64 refunded, 128 rejected, 256 cancelled. */
    static final int APPLYING = 1;
    static final int TO_RETURN = 8;
    static final int RETURNED = 16;
    static final int TO_REFUND = 32;
    static final int REFUNDED = 64;
    static final int REJECTED = 128;
    static final int CANCELLED = 256;
    /** Status of an order line whose money went back (the app's 已退款). */
    static final int LINE_REFUNDED = 32;

    /** One after-sales request on an order line. */
    static final class Serve {
        final String serveNo;
        final Shopping.Record rec;
        final String customerNo;
        final String serveTypeNo;
        final String serveTypeName;
        final String applyReason;
        /** "1" the goods go back before the refund, "2" refund only (the line was not shipped). */
        final String processMode;
        final double amtServe;
        final double amtFreight;
        final long createdAt;
        final String datApply;
        int status = APPLYING;
        String datProcessFinish = "";
        String expressOrg = "";
        String expressOrgName = "";
        String expressNo = "";

        Serve(String serveNo, Shopping.Record rec, String customerNo, String[] reason, String applyReason,
              String processMode, double amtServe, double amtFreight, long now) {
            this.serveNo = serveNo;
            this.rec = rec;
            this.customerNo = customerNo;
            this.serveTypeNo = reason[0];
            this.serveTypeName = reason[1];
            this.applyReason = applyReason;
            this.processMode = processMode;
            this.amtServe = amtServe;
            this.amtFreight = amtFreight;
            this.createdAt = now;
            this.datApply = Shopping.time(now);
        }

        boolean open() {
            return status != REFUNDED && status != REJECTED && status != CANCELLED;
        }
    }

    /** One scan of a parcel. */
    static final class Node {
        final String text;
        final long at;

        Node(String text, long at) {
            this.text = text;
            this.at = at;
        }
    }

    /** After-sales requests, parcel scans, reviews and uploaded pictures of all accounts. */
    static final class Book {
        final List<Serve> serves = new ArrayList<>();
        /** Key: the order number; the scans of its parcel after pick-up. */
        final Map<String, List<Node>> tracking = new LinkedHashMap<>();
        /** Key: order record number. */
        final Map<String, Reviews.Review> reviews = new LinkedHashMap<>();
        /** Key: imgNo; pictures uploaded by each account. */
        final Map<String, Reviews.Upload> uploads = new LinkedHashMap<>();

        /** The newest request on a line, or null. */
        Serve latest(Shopping.Record rec) {
            Serve last = null;
            for (Serve s : serves) {
                if (s.rec == rec) {
                    last = s;
                }
            }
            return last;
        }

        Serve serve(String serveNo) {
            for (Serve s : serves) {
                if (s.serveNo.equals(serveNo)) {
                    return s;
                }
            }
            return null;
        }
    }

    /** Couriers offered for a return (codes as in the app's express.json). */
    static final String[][] COURIERS = {
        {"SF", "顺丰速运"}, {"EMS", "EMS"}, {"YZPY", "邮政快递包裹"}, {"JD", "京东快递"}, {"ZTO", "中通快递"},
        {"YTO", "圆通速递"}, {"STO", "申通快递"}, {"YD", "韵达速递"}, {"HTKY", "百世快递"}, {"JTSD", "极兔速递"},
        {"DBL", "德邦快递"}, {"ZJS", "宅急送"}, {"UC", "优速快递"}, {"HHTT", "天天快递"},
    };

    /** Reasons a buyer may give (serveTypeNo, serveName). */
    static final String[][] REASONS = {
        {"ST01", "不想要了/拍错了"}, {"ST02", "商品质量问题"}, {"ST03", "商品与描述不符"},
        {"ST04", "收到商品破损"}, {"ST05", "未按约定时间发货"},
    };

    /** Where returned goods go. */
    static final String RETURN_CONTACT = "售后服务中心";
    static final String RETURN_MOBILE = "4008001234";
    static final String RETURN_ADDRESS = "上海市 上海市 浦东新区 张江镇 科苑路88号 惊喜汇售后仓";
    static final String RETURN_POST_CODE = "201203";

    private AfterSale() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(SERVE_LIST, AfterSale::reasons);
        actions.put(CUSTOMER_SERVE, AfterSale::apply);
        actions.put(SERVE_ORDER, AfterSale::list);
        actions.put(MY_ORDER_RETURN, AfterSale::detail);
        actions.put(SERVER_CANCEL, AfterSale::cancel);
        actions.put(ORDER_RETURN, AfterSale::sendBack);
        actions.put(EXPRESS_IST, AfterSale::couriers);
        actions.put(EXPRESS_LOG, AfterSale::tracking);
    }

    static String courierName(String code) {
        for (String[] c : COURIERS) {
            if (c[0].equals(code)) {
                return c[1];
            }
        }
        return null;
    }

    /** The buyer's order line with this record number, or an error. */
    static Shopping.Record record(Req r, Shopping.Buyer b, String recordNo) {
        if (recordNo.isEmpty() || "null".equals(recordNo)) {
            throw ApiError.fail("订单号不能为空");
        }
        for (Shopping.Order o : b.orders) {
            for (Shopping.Record rec : o.records) {
                if (rec.recordNo.equals(recordNo)) {
                    return rec;
                }
            }
        }
        throw ApiError.fail("订单不存在");
    }

    private static Serve own(Req r, Shopping.Buyer b) {
        String serveNo = r.str("serveNo");
        if (serveNo.isEmpty() || "null".equals(serveNo)) {
            throw ApiError.fail("售后单号不能为空");
        }
        Serve s = r.state.orderCare.serve(serveNo);
        if (s == null || !s.customerNo.equals(b.customerNo)) {
            throw ApiError.fail("售后单不存在");
        }
        return s;
    }

    /** Body: serveType. Reply dataList: the reasons (AfterReasonBean). */
    static JSONObject reasons(Req r) {
        r.user();
        JSONArray dataList = new JSONArray();
        for (String[] reason : REASONS) {
            JSONObject o = new JSONObject(true);
            o.put("serveTypeNo", reason[0]);
            o.put("serveName", reason[1]);
            dataList.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }

    /**
     * Body: recordNo, orderNo, serveTypeNo, applyReason, applyType. Opens a request on a paid line:
     * refund only while it waits for shipping (goods and freight back), else the goods go back first.
     */
    static JSONObject apply(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Shopping.Record rec = record(r, b, r.str("recordNo"));
        if (rec.status != Shopping.TO_SHIP && rec.status != Shopping.TO_RECEIVE && rec.status != Shopping.DONE) {
            throw ApiError.fail("订单当前状态不能申请售后");
        }
        String[] reason = null;
        for (String[] x : REASONS) {
            if (x[0].equals(r.str("serveTypeNo"))) {
                reason = x;
            }
        }
        if (reason == null) {
            throw ApiError.fail("请选择一个售后原因");
        }
        Serve last = r.state.orderCare.latest(rec);
        if (last != null && last.open()) {
            throw ApiError.fail("该商品售后处理中，请勿重复申请");
        }
        String applyReason = r.str("applyReason");
        if (applyReason.length() > 200) {
            throw ApiError.fail("问题描述不能超过200字");
        }
        boolean unshipped = rec.status == Shopping.TO_SHIP;
        double goods = Shopping.round(rec.amtPrice() - rec.couponShare);
        Serve s = new Serve(r.state.shopping.next("SV", r.state.now()), rec, b.customerNo, reason, applyReason,
            unshipped ? "2" : "1", goods, unshipped ? rec.freightShare : 0.0, r.state.now());
        r.state.orderCare.serves.add(s);
        JSONObject reply = Reply.ok("提交成功");
        reply.put("serveNo", s.serveNo);
        return reply;
    }

    /** Fields of the line a request is about, shared by the list and the detail. */
    private static void lineFields(State st, Serve s, JSONObject o) {
        Shopping.Record rec = s.rec;
        o.put("serveNo", s.serveNo);
        o.put("status", s.status);
        o.put("serveStatus", String.valueOf(s.status));
        o.put("recordNo", rec.recordNo);
        o.put("orderNo", rec.order.orderNo);
        o.put("customerNo", s.customerNo);
        o.put("specsNo", rec.skuNo);
        o.put("productNo", rec.product.spuNo);
        o.put("supplierNo", Shopping.DEFAULT_STORE_NO);
        o.put("storeNo", rec.storeNo);
        o.put("storeName", Shopping.storeName(st, rec.storeNo));
        o.put("storeUrl", Shopping.storeUrl(st, rec.storeNo));
        o.put("orderStatus", rec.status);
        o.put("productTitle", rec.product.title);
        o.put("productImgUrl", rec.item.image(st));
        o.put("ownFeat", rec.item.ownFeat());
        o.put("ownFeatStr", rec.item.featText());
        o.put("desc", rec.item.featText());
        o.put("num", rec.num);
        o.put("amtUnit", rec.unitPrice);
        o.put("amtSale", rec.unitPrice);
        o.put("amtPrice", rec.amtPrice());
        o.put("amtPay", rec.amtPay());
        o.put("couponAmount", rec.couponShare);
        o.put("discountAmount", 0.0);
        o.put("freightPrice", rec.freightShare);
        o.put("productTotalPrice", rec.amtPrice());
        o.put("productSource", rec.productSource);
        o.put("datOrder", Shopping.time(rec.order.placedAt));
        o.put("datDelivery", rec.datDelivery);
        o.put("datFinish", rec.datFinish);
    }

    /** Body: page. Reply dataList: the buyer's requests, newest first (MyAfterSaleBean). */
    static JSONObject list(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        List<Serve> all = new ArrayList<>();
        for (Serve s : r.state.orderCare.serves) {
            if (s.customerNo.equals(b.customerNo)) {
                all.add(0, s);
            }
        }
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray dataList = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JSONObject o = new JSONObject(true);
            lineFields(r.state, all.get(i), o);
            dataList.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    /** Body: serveNo. Reply data: the request with its line, refund and return details (MyAfterDeatilsBean). */
    static JSONObject detail(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Serve s = own(r, b);
        JSONObject d = new JSONObject(true);
        lineFields(r.state, s, d);
        d.put("processMode", s.processMode);
        d.put("serveTypeNo", s.serveTypeNo);
        d.put("serveTypeName", s.serveTypeName);
        d.put("applyReason", s.applyReason.isEmpty() ? null : s.applyReason);
        d.put("amtServe", new BigDecimal(String.valueOf(s.amtServe)).setScale(2).toPlainString());
        d.put("amtFreight", s.amtFreight);
        d.put("datApply", s.datApply);
        d.put("datProcessFinish", s.datProcessFinish);
        if ("1".equals(s.processMode) && s.status != APPLYING && s.status != REJECTED) {
            d.put("contactPerson", RETURN_CONTACT);
            d.put("mobile", RETURN_MOBILE);
            d.put("fullAddress", RETURN_ADDRESS);
            d.put("postCode", RETURN_POST_CODE);
        }
        d.put("expressOrg", s.expressOrg);
        d.put("expressOrgName", s.expressOrgName);
        d.put("expressNo", s.expressNo);
        JSONArray coupons = new JSONArray();
        if (s.rec.order.coupon != null && s.rec.couponShare > 0) {
            JSONObject c = new JSONObject(true);
            c.put("couponName", s.rec.order.coupon.name);
            c.put("couponGrantSource", 1);
            c.put("couponAmount", s.rec.couponShare);
            coupons.add(c);
        }
        d.put("orderCouponDisplay", coupons);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** Body: serveNo, recordNo. Withdraws a request the goods of which have not been sent back. */
    static JSONObject cancel(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Serve s = own(r, b);
        if (s.status == CANCELLED) {
            throw ApiError.fail("售后已取消，请勿重复操作");
        }
        if (s.status != APPLYING && s.status != TO_RETURN) {
            throw ApiError.fail(s.status == RETURNED ? "商品已寄回，不能取消售后" : "售后已处理，不能取消");
        }
        s.status = CANCELLED;
        s.datProcessFinish = Shopping.time(r.state.now());
        return Reply.ok("取消售后成功");
    }

    /**
     * Body: serveNo, expressOrgNo (a courier code), expressOrgName, expressNo. Records the parcel
     * the buyer sent the goods back in; it may be corrected until the store has them.
     */
    static JSONObject sendBack(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Serve s = own(r, b);
        if (s.status != TO_RETURN && s.status != RETURNED) {
            throw ApiError.fail("当前售后状态不能填写退货物流");
        }
        String org = r.str("expressOrgNo");
        String orgName = courierName(org);
        if (orgName == null) {
            throw ApiError.fail("请选择物流公司");
        }
        String no = r.str("expressNo");
        if (!no.matches("[A-Za-z0-9]{8,30}")) {
            throw ApiError.fail("物流单号格式有误，请核对后重新填写");
        }
        s.expressOrg = org;
        s.expressOrgName = orgName;
        s.expressNo = no;
        s.status = RETURNED;
        return Reply.ok("提交成功");
    }

    /** Body: expressOrgName (part of a name, optional). Reply dataList: couriers (logCompanyBean). */
    static JSONObject couriers(Req r) {
        String name = r.str("expressOrgName");
        JSONArray dataList = new JSONArray();
        for (String[] c : COURIERS) {
            if (name.isEmpty() || c[1].contains(name) || c[0].equalsIgnoreCase(name)) {
                JSONObject o = new JSONObject(true);
                o.put("orgCode", c[0]);
                o.put("orgName", c[1]);
                dataList.add(o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }

    /**
     * Body: expressOrg, expressNo (of a parcel the buyer's order was shipped in). Reply dataList:
     * its scans, newest first (LogisticsBean): picked up when shipped, the scans kept for the order
     * since, signed for once the buyer confirmed receipt.
     */
    static JSONObject tracking(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        String org = r.str("expressOrg");
        String no = r.str("expressNo");
        Shopping.Record shipped = null;
        for (Shopping.Order o : b.orders) {
            for (Shopping.Record rec : o.records) {
                // Lines in one parcel: one confirmed received means the parcel was signed for.
                boolean inParcel = !no.isEmpty() && no.equals(rec.expressNo) && org.equals(rec.expressOrg);
                if (inParcel && (shipped == null || !rec.datConfirm.isEmpty())) {
                    shipped = rec;
                }
            }
        }
        if (shipped == null) {
            throw ApiError.fail("未查询到该运单的物流信息");
        }
        List<JSONObject> nodes = new ArrayList<>();
        String courier = courierName(org) == null ? org : courierName(org);
        nodes.add(node("【" + Shopping.storeName(r.state, shipped.storeNo) + "】商家已发货，" + courier + "已揽收，运单号" + no,
            shipped.datDelivery));
        for (Node n : r.state.orderCare.tracking.getOrDefault(shipped.order.orderNo, new ArrayList<>())) {
            nodes.add(node(n.text, Shopping.time(n.at)));
        }
        if (!shipped.datConfirm.isEmpty()) {
            nodes.add(node("【" + shipped.order.city + "】您的快件已签收，感谢使用" + courier, shipped.datConfirm));
        }
        JSONArray dataList = new JSONArray();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            dataList.add(nodes.get(i));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", dataList);
        return reply;
    }

    private static JSONObject node(String text, String time) {
        JSONObject o = new JSONObject(true);
        o.put("nodeTxt", text);
        o.put("timeStr", time);
        return o;
    }

    /**
     * The store's side of a request, one step: approve (goods back first, or straight to refund)
     * or reject an applying request; take returned goods in; pay a refund (the line becomes
     * refunded). False when the request waits for the buyer or is closed.
     */
    static boolean advance(State st, String serveNo, boolean approve) {
        Serve s = st.orderCare.serve(serveNo);
        if (s == null) {
            return false;
        }
        String now = Shopping.time(st.now());
        switch (s.status) {
            case APPLYING:
                s.status = !approve ? REJECTED : "1".equals(s.processMode) ? TO_RETURN : TO_REFUND;
                break;
            case RETURNED:
                s.status = TO_REFUND;
                break;
            case TO_REFUND:
                s.status = REFUNDED;
                s.rec.status = LINE_REFUNDED;
                break;
            default:
                return false;
        }
        if (!s.open()) {
            s.datProcessFinish = now;
        }
        return true;
    }
}
