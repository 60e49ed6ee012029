// Part of the stand-in for the app's server (which cannot be had): campaigns and rewards — campaign
// pages (IconToHotActivity, ActivePageStyleActivity, FreeNewComersActivity), the flash sale
// (LimitedKillActivity), the sky-walker pages, the free-coupon campaign with its invitations and
// red packets (FreeCouponActivity, InvitationRecordActivity), giving coupons away and buying with a
// coupon (MyCouponListActivity, PreferentialPurchaseActivity), lottery prizes and monthly tasks.
// Campaigns, flash-sale slots, red packets and prizes are plain seed data; what a user claims,
// gives away or buys is kept per account.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Campaign {
    /** MyParms.ACTIVITY_BANNER */
    static final String ACTIVITY_BANNER = "shop/activity/detail/inquiry";
    /** MyParms.ACTIVITY_PRODUCT */
    static final String ACTIVITY_PRODUCT = "shop/activity/product/page/list/inquiry";
    /** MyParms.SECKILL_LIST */
    static final String SECKILL_LIST = "shop/market/seckill/page/list/inquiry";
    /** MyParms.XIAO_KE */
    static final String XIAO_KE = "shop/store/lingxiaoke/inquiryDetail";
    /** MyParms.LXK_LIST */
    static final String LXK_LIST = "shop/store/mylingxiaoke/list/inquiry";
    /** MyParms.NEWCOMER_COUPON */
    static final String NEWCOMER_COUPON = "shop/market/newcomer/registration/coupon/inquiry";
    /** MyParms.COUPON_EXCHANGE */
    static final String COUPON_EXCHANGE = "shop/coupon/exchange";
    /** MyParms.WX_COUPON */
    static final String WX_COUPON = "shop/market/wx/create/shareImg";
    /** MyParms.RECORD_INQUIRY */
    static final String RECORD_INQUIRY = "shop/market/invited/record/page/inquiry";
    /** MyParms.COUPON_CHECK */
    static final String COUPON_CHECK = "shop/market/coupon/donationCouponCheck";
    /** MyParms.DONATION_COUPON */
    static final String DONATION_COUPON = "shop/market/coupon/donationCoupon";
    /** MyParms.COUPON_PRODUCT */
    static final String COUPON_PRODUCT = "shop/market/coupon/getRewordCouponProduct";
    /** MyParms.MYPRIZE_LIST */
    static final String MYPRIZE_LIST = "shop/market/lotto/myPrize/list/inquiry";
    /** MyParms.TASK_LIST */
    static final String TASK_LIST = "shop/customer/task/list/inquiry";

    /** ClickToTarget types of the campaign links. */
    static final int SKIP_ACTIVITY = 1;
    static final int SKIP_SKY_WALKER = 9;
    static final int SKIP_FREE_COUPON = 12;
    static final int SKIP_NEWCOMERS = 13;

    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;

    /** A campaign page: its look and the products it shows. */
    static final class Activity {
        final String activityNo;
        final String name;
        /** 1 running, 2 over. */
        final int status;
        /** 1 grid, 2 small pictures, 3 big pictures. */
        final int displayStyle;
        /** 1 shows the search box. */
        final int searchFlag;
        final String bgCls;
        final List<String> spuNos;

        Activity(String activityNo, String name, int status, int displayStyle, int searchFlag, String bgCls,
                 String... spuNos) {
            this.activityNo = activityNo;
            this.name = name;
            this.status = status;
            this.displayStyle = displayStyle;
            this.searchFlag = searchFlag;
            this.bgCls = bgCls;
            this.spuNos = Arrays.asList(spuNos);
        }
    }

    /** One product of a flash sale, in the running slot (1) or the next one (2). */
    static final class SeckillItem {
        final String spuNo;
        final int slot;
        final double seckillPrice;
        final int limitMaxStock;
        int saledStock;

        SeckillItem(String spuNo, int slot, double seckillPrice, int limitMaxStock, int saledStock) {
            this.spuNo = spuNo;
            this.slot = slot;
            this.seckillPrice = seckillPrice;
            this.limitMaxStock = limitMaxStock;
            this.saledStock = saledStock;
        }
    }

    /** A flash sale: the running slot [start, end) and the next one [end, nextEnd). */
    static final class Seckill {
        final String seckillNo;
        final String name;
        final long start;
        final long end;
        final long nextEnd;
        final List<SeckillItem> items = new ArrayList<>();

        Seckill(String seckillNo, String name, long start, long end, long nextEnd) {
            this.seckillNo = seckillNo;
            this.name = name;
            this.start = start;
            this.end = end;
            this.nextEnd = nextEnd;
        }
    }

    /** A red packet of the free-coupon campaign: a coupon given for inviting friends (or to newcomers). */
    static final class RedPacket {
        final int packetId;
        final String name;
        /** 1 spend-threshold reduction, 2 direct reduction. */
        final int couponType;
        final double need;
        final double value;
        /** Friends one must have invited to claim it; 0 for a newcomer gift. */
        final int inviteCount;
        /** 1 it can be given away (2) or not (1). */
        final int donationType;
        /** 1 a coupon for buying selected goods (优惠购), 0 a plain coupon. */
        final int businessType;
        /** Products a 优惠购 coupon buys. */
        final List<String> spuNos;

        RedPacket(int packetId, String name, int couponType, double need, double value, int inviteCount,
                  int donationType, int businessType, String... spuNos) {
            this.packetId = packetId;
            this.name = name;
            this.couponType = couponType;
            this.need = need;
            this.value = value;
            this.inviteCount = inviteCount;
            this.donationType = donationType;
            this.businessType = businessType;
            this.spuNos = Arrays.asList(spuNos);
        }
    }

    /** The free-coupon (invite friends) campaign. */
    static final class CouponActivity {
        final String activityId;
        final String name;
        /** 1 open, 2 over. */
        final int openStatus;
        final int groupPeopleNum;
        final List<RedPacket> newcomer = new ArrayList<>();
        final List<RedPacket> invite = new ArrayList<>();

        CouponActivity(String activityId, String name, int openStatus, int groupPeopleNum) {
            this.activityId = activityId;
            this.name = name;
            this.openStatus = openStatus;
            this.groupPeopleNum = groupPeopleNum;
        }
    }

    /** A red packet one account claimed, and the coupon it became. */
    static final class Claim {
        final String customerNo;
        final String activityId;
        final RedPacket packet;
        final Shopping.Coupon coupon;
        final long at;

        Claim(String customerNo, String activityId, RedPacket packet, Shopping.Coupon coupon, long at) {
            this.customerNo = customerNo;
            this.activityId = activityId;
            this.packet = packet;
            this.coupon = coupon;
            this.at = at;
        }
    }

    /** A lottery prize won by an account (on the H5 lottery page). */
    static final class Prize {
        final String phone;
        final String name;
        final String receiveCode;
        final long at;

        Prize(String phone, String name, String receiveCode, long at) {
            this.phone = phone;
            this.name = name;
            this.receiveCode = receiveCode;
            this.at = at;
        }
    }

    final Map<String, Activity> activities = new LinkedHashMap<>();
    final Map<String, Seckill> seckills = new LinkedHashMap<>();
    final Map<String, CouponActivity> couponActivities = new LinkedHashMap<>();
    final List<String> skyWalkerSpuNos = Arrays.asList("SPU1001", "SPU2001", "SPU3002", "SPU4001", "SPU6002");
    final List<Claim> claims = new ArrayList<>();
    final List<Prize> prizes = new ArrayList<>();
    /** The goal of a month's task (yuan of paid orders). */
    final double monthTaskGoal = 500;
    /** Coupons of the campaigns carry their red packet here (for 优惠购 and giving away). */
    final Map<Shopping.Coupon, RedPacket> packetOf = new LinkedHashMap<>();

    Campaign(long now) {
        activities.put("ACT1001", new Activity("ACT1001", "春季焕新节", 1, 1, 1, "#FFE4C4",
            "SPU1001", "SPU1002", "SPU1003", "SPU2001", "SPU2003", "SPU3001", "SPU3002", "SPU4001", "SPU4002",
            "SPU5001", "SPU5002", "SPU6001"));
        activities.put("ACT1002", new Activity("ACT1002", "年货囤货节", 2, 1, 2, "#FFD7D7", "SPU3001", "SPU3002"));
        activities.put("ACT1003", new Activity("ACT1003", "新人0元购", 1, 2, 2, "#FFF0F0",
            "SPU6001", "SPU3003", "SPU7003"));
        activities.put("ACT2001", new Activity("ACT2001", "店主专享", 1, 3, 1, "#E8F4FF",
            "SPU1001", "SPU1002", "SPU1003", "SPU3001", "SPU7001", "SPU7002"));

        Seckill sk = new Seckill("SK1001", "限时秒杀", now - HOUR, now + 3 * HOUR, now + 7 * HOUR);
        sk.items.add(new SeckillItem("SPU1002", 1, 99.0, 50, 31));
        sk.items.add(new SeckillItem("SPU2003", 1, 59.0, 100, 64));
        sk.items.add(new SeckillItem("SPU3002", 1, 79.0, 80, 12));
        sk.items.add(new SeckillItem("SPU2002", 2, 699.0, 20, 0));
        sk.items.add(new SeckillItem("SPU5002", 2, 199.0, 30, 0));
        seckills.put(sk.seckillNo, sk);

        CouponActivity ca = new CouponActivity("CA1001", "红包免费领", 1, 5);
        ca.newcomer.add(new RedPacket(1, "新人无门槛红包", 2, 0, 5, 0, 1, 0));
        ca.newcomer.add(new RedPacket(2, "新人满减红包", 1, 99, 20, 0, 1, 0));
        ca.invite.add(new RedPacket(3, "邀请有礼无门槛红包", 2, 0, 8, 1, 2, 0));
        ca.invite.add(new RedPacket(4, "邀请有礼优惠购券", 1, 99, 30, 2, 2, 1,
            "SPU3001", "SPU3002", "SPU6001", "SPU7003"));
        ca.invite.add(new RedPacket(5, "邀请达人大红包", 1, 299, 60, 5, 1, 0));
        couponActivities.put(ca.activityId, ca);
        couponActivities.put("CA0901", new CouponActivity("CA0901", "开学红包季", 2, 5));

        prizes.add(new Prize("13800000000", "青柠无线蓝牙耳机", "LP8H2K", now - 3 * DAY));
        prizes.add(new Prize("13800000000", "10元无门槛券", "LP5W9Q", now - DAY));
    }

    static void register(Map<String, Action> actions) {
        actions.put(ACTIVITY_BANNER, Campaign::banner);
        actions.put(ACTIVITY_PRODUCT, Campaign::products);
        actions.put(SECKILL_LIST, Campaign::seckillList);
        actions.put(XIAO_KE, Campaign::skyWalker);
        actions.put(LXK_LIST, Campaign::skyWalkerList);
        actions.put(NEWCOMER_COUPON, Campaign::couponPage);
        actions.put(COUPON_EXCHANGE, Campaign::exchange);
        actions.put(WX_COUPON, Campaign::shareImage);
        actions.put(RECORD_INQUIRY, Campaign::records);
        actions.put(COUPON_CHECK, Campaign::donationCheck);
        actions.put(DONATION_COUPON, Campaign::donate);
        actions.put(COUPON_PRODUCT, Campaign::couponProducts);
        actions.put(MYPRIZE_LIST, Campaign::myPrizes);
        actions.put(TASK_LIST, Campaign::tasks);
    }

    static Campaign of(State s) {
        if (s.campaign == null) {
            s.campaign = new Campaign(s.now());
        }
        return s.campaign;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A page of a list, as the app asks with page {pageNum, pageSize}. */
    static <T> List<T> page(Req r, List<T> all) {
        int from = (r.pageNum() - 1) * r.pageSize();
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + r.pageSize()));
    }

    // ---------------------------------------------------------------- links from the tabs

    /** The market tab's flash-sale row (HomeSeckillBean.Seckill): the running slot's items. */
    static JSONArray marketSeckills(State s) {
        JSONArray list = new JSONArray();
        for (Seckill k : of(s).seckills.values()) {
            for (SeckillItem i : k.items) {
                Product p = s.products.get(i.spuNo);
                if (i.slot == 1 && p != null && s.now() < k.end) {
                    JSONObject o = new JSONObject(true);
                    o.put("seckillNo", k.seckillNo);
                    o.put("productMainImgUrl", s.imageUrl("p/" + p.spuNo));
                    o.put("seckillPrice", i.seckillPrice);
                    o.put("startTime", String.valueOf(k.start));
                    o.put("endTime", String.valueOf(k.end));
                    list.add(o);
                }
            }
        }
        return list;
    }

    /** The market tab's notice (BulletinBean): the newcomer gift page. */
    static JSONObject marketBulletin(State s) {
        JSONObject o = new JSONObject(true);
        o.put("bgCls", "#FFF0F0");
        o.put("codImg", s.imageUrl("banner/bulletin-ACT1003"));
        o.put("haveStatus", 1);
        o.put("skipType", SKIP_NEWCOMERS);
        o.put("skipValue", "ACT1003");
        return o;
    }

    /** A market menu entry (IndexPublicBean) opening the sky-walker goods. */
    static JSONObject marketSkyWalker(State s) {
        JSONObject o = new JSONObject(true);
        o.put("img", s.imageUrl("nav/sky-walker"));
        o.put("title", "凌霄客");
        o.put("subtitle", "");
        o.put("bgCls", "#FCFCFC");
        o.put("skipType", SKIP_SKY_WALKER);
        o.put("skipValue", "");
        o.put("haveStatus", 1);
        return o;
    }

    /** The Me tab's slots 13 (会员专区: a campaign page) and 14 (会员福利: the free coupons). */
    static void meSlots(State s, JSONArray list) {
        String[][] slots = {{"13", "会员专区", String.valueOf(SKIP_ACTIVITY), "ACT1001"},
            {"14", "会员福利", String.valueOf(SKIP_FREE_COUPON), "CA1001"}};
        for (String[] slot : slots) {
            JSONObject icon = new JSONObject(true);
            icon.put("title", slot[1]);
            icon.put("isShow", true);
            icon.put("imageUrl", s.imageUrl("nav/me-" + slot[0]));
            icon.put("skipType", Integer.parseInt(slot[2]));
            icon.put("skipValue", slot[3]);
            JSONArray items = new JSONArray();
            items.add(icon);
            JSONObject o = new JSONObject(true);
            o.put("location", slot[0]);
            o.put("items", items);
            list.add(o);
        }
    }

    // ---------------------------------------------------------------- campaign pages

    /**
     * Body: activityNo, queryType (13 the newcomer page, 1 a flash sale). Reply data: the page's
     * name, picture, colour, status (1 running), displayStyle, searchFlag, firstOrderFlag (1 the
     * user has never ordered), shareImg; for a flash sale its running slot's times.
     */
    static JSONObject banner(Req r) {
        State s = r.state;
        Campaign c = of(s);
        String no = r.str("activityNo");
        JSONObject d = new JSONObject(true);
        Seckill k = c.seckills.get(no);
        if (k != null) {
            d.put("activityDname", k.name);
            d.put("activityImg", s.imageUrl("banner/" + k.seckillNo));
            d.put("activityStartTime", time(k.start));
            d.put("activityEndTime", time(k.end));
            d.put("nowTime", time(s.now()));
        } else {
            Activity a = c.activities.get(no);
            if (a == null) {
                throw ApiError.fail("活动不存在");
            }
            User u = r.userOrNull();
            Shopping.Buyer b = u == null ? null : s.shopping.buyers.get(u.customerNo);
            d.put("activityNo", a.activityNo);
            d.put("activityDname", a.name);
            d.put("activityImg", s.imageUrl("banner/" + a.activityNo));
            d.put("bgCls", a.bgCls);
            d.put("status", a.status);
            d.put("displayStyle", a.displayStyle);
            d.put("searchFlag", a.searchFlag);
            d.put("firstOrderFlag", b == null || b.orders.isEmpty() ? 1 : 2);
            d.put("shareImg", "");
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: activityNo, keyWords (titles containing them), shopNo (a store owner's page: only what
     * that store sells, when it is a catalogue store), page. Reply dataList (SkuBean rows), page,
     * searchResult (1 something matched, 2 nothing). A campaign that is over lists nothing.
     */
    static JSONObject products(Req r) {
        State s = r.state;
        Activity a = of(s).activities.get(r.str("activityNo"));
        if (a == null) {
            throw ApiError.fail("活动不存在");
        }
        String words = r.str("keyWords");
        Catalogue.Store store = s.catalogue.store(r.str("shopNo"));
        List<Product> list = new ArrayList<>();
        for (String spuNo : a.status == 1 ? a.spuNos : new ArrayList<String>()) {
            Product p = s.products.get(spuNo);
            if (p != null && p.onSale() && p.title.contains(words)
                && (store == null || store.spuNos.contains(spuNo))) {
                list.add(p);
            }
        }
        JSONArray rows = new JSONArray();
        for (Product p : page(r, list)) {
            rows.add(Browse.row(s, p));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, list.size()));
        reply.put("searchResult", list.isEmpty() ? 2 : 1);
        return reply;
    }

    /**
     * Body: seckillId, seckillType (1 the running slot, 2 the next one), page. Reply dataList
     * (SkillBean): each product with its flash price, units on offer and units sold.
     */
    static JSONObject seckillList(Req r) {
        State s = r.state;
        Seckill k = of(s).seckills.get(r.str("seckillId"));
        if (k == null) {
            throw ApiError.fail("秒杀活动不存在");
        }
        int slot = r.integer("seckillType", 1);
        List<SeckillItem> items = new ArrayList<>();
        for (SeckillItem i : k.items) {
            if (i.slot == slot && s.products.containsKey(i.spuNo)) {
                items.add(i);
            }
        }
        JSONArray rows = new JSONArray();
        for (SeckillItem i : page(r, items)) {
            Product p = s.products.get(i.spuNo);
            JSONObject o = new JSONObject(true);
            o.put("spuNo", p.spuNo);
            o.put("skuNo", Shopping.item(s, p.spuNo).skuNo());
            o.put("productTitle", p.title);
            o.put("mainImageUrl", s.imageUrl("p/" + p.spuNo));
            o.put("priceSales", s.catalogue.minPrice(p));
            o.put("priceCost", p.priceCost);
            o.put("seckillPrice", i.seckillPrice);
            o.put("limitMaxStock", i.limitMaxStock);
            o.put("saledStock", i.saledStock);
            o.put("ownBrand", p.ownBrand ? 0 : 1);
            o.put("hotStatus", p.hot ? 1 : 0);
            o.put("theNewStatus", p.isNew ? 1 : 0);
            o.put("productSource", s.catalogue.extra(p).productSource);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, items.size()));
        return reply;
    }

    // ---------------------------------------------------------------- sky-walker

    /** Body: page. Reply bgImg and dataList: the sky-walker goods (SkuBean rows) still on sale. */
    static JSONObject skyWalker(Req r) {
        State s = r.state;
        List<Product> list = new ArrayList<>();
        for (String spuNo : of(s).skyWalkerSpuNos) {
            Product p = s.products.get(spuNo);
            if (p != null && p.onSale()) {
                list.add(p);
            }
        }
        JSONArray rows = new JSONArray();
        for (Product p : page(r, list)) {
            rows.add(Browse.row(s, p));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("bgImg", s.imageUrl("banner/sky-walker"));
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    /**
     * Body: customerNo, page. Reply dataList (SkyListBean): the accounts the signed-in user invited,
     * newest first, with their WeChat id to copy.
     */
    static JSONObject skyWalkerList(Req r) {
        User u = r.user();
        List<User> invited = new ArrayList<>();
        for (User other : r.state.usersByPhone.values()) {
            if (u.customerNo.equals(other.invitedBy)) {
                invited.add(0, other);
            }
        }
        JSONArray rows = new JSONArray();
        for (User o : page(r, invited)) {
            JSONObject row = new JSONObject(true);
            row.put("recommendStoreName", u.nickname);
            row.put("subStoreWechatId", o.wechatId.isEmpty() ? "wx_" + o.phone : o.wechatId);
            row.put("joinTime", time(o.createdAt));
            row.put("subStoreCustomerNickname", o.nickname);
            row.put("customerAvatar", avatar(r.state, o));
            rows.add(row);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("page", Config.page(r, invited.size()));
        return reply;
    }

    static String avatar(State s, User u) {
        return u.photoUrl.isEmpty() ? s.imageUrl("avatar/" + u.customerNo) : u.photoUrl;
    }

    // ---------------------------------------------------------------- free coupons

    private static CouponActivity couponActivity(Req r, String key) {
        CouponActivity ca = of(r.state).couponActivities.get(r.str(key));
        if (ca == null) {
            throw ApiError.fail("活动不存在");
        }
        return ca;
    }

    private static int claimed(Campaign c, User u, RedPacket p) {
        int n = 0;
        for (Claim cl : c.claims) {
            if (cl.customerNo.equals(u.customerNo) && cl.packet == p) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject packetBean(RedPacket p) {
        JSONObject o = new JSONObject(true);
        o.put("couponId", p.packetId);
        o.put("couponName", p.name);
        o.put("couponType", p.couponType);
        o.put("conditionType", p.couponType == 1 ? 1 : 0);
        o.put("cheapType", 0);
        o.put("fullReduceNeed", p.need);
        o.put("fullReduceValue", p.couponType == 1 ? p.value : 0.0);
        o.put("directReduceValue", p.couponType == 2 ? p.value : 0.0);
        o.put("inviteCount", p.inviteCount);
        o.put("limitReceiveNum", 1);
        o.put("grantType", p.inviteCount == 0 ? 1 : 2);
        return o;
    }

    /**
     * Body: couponId (the campaign's id). Reply data (FreeCouponBean): the page (couponPageData,
     * openStatus 2 when it is over), the newcomer gifts, the avatars of the friends the user
     * invited, the invite red packets with their state (0 claimed, 1 can be claimed, 2 not enough
     * friends yet), totalInviteNum, exchangeNum (packets claimed) and surplusNum (friends invited).
     */
    static JSONObject couponPage(Req r) {
        State s = r.state;
        Campaign c = of(s);
        User u = r.user();
        CouponActivity ca = couponActivity(r, "couponId");
        int invited = s.invitedCount(u);
        JSONObject page = new JSONObject(true);
        page.put("activityId", ca.activityId);
        page.put("activityName", ca.name);
        page.put("openStatus", ca.openStatus);
        page.put("groupPeopleNum", ca.groupPeopleNum);
        page.put("backColor", "#FC535A");
        page.put("coverImg", s.imageUrl("banner/" + ca.activityId));
        page.put("shareCopywriter", "我在惊喜汇领到了红包，你也来领吧！邀请码：" + u.invite);
        page.put("shareImg", "");
        page.put("sharePoster", s.imageUrl("banner/poster-" + ca.activityId));
        JSONArray newcomer = new JSONArray();
        for (RedPacket p : ca.newcomer) {
            newcomer.add(packetBean(p));
        }
        JSONArray avatars = new JSONArray();
        for (User other : s.usersByPhone.values()) {
            if (u.customerNo.equals(other.invitedBy)) {
                avatars.add(avatar(s, other));
            }
        }
        JSONArray old = new JSONArray();
        int exchanged = 0;
        for (RedPacket p : ca.invite) {
            JSONObject o = packetBean(p);
            int n = claimed(c, u, p);
            exchanged += n;
            o.put("availableStatus", n > 0 ? 0 : invited >= p.inviteCount ? 1 : 2);
            old.add(o);
        }
        JSONObject d = new JSONObject(true);
        d.put("totalInviteNum", invited);
        d.put("exchangeNum", exchanged);
        d.put("surplusNum", invited);
        d.put("marketType", 1);
        d.put("couponPageData", page);
        d.put("newcomerCouponList", newcomer);
        d.put("newcomerAvatar", avatars);
        d.put("oldCustomerCouponList", old);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: activityId, couponId (a red packet), customerNo. Claims the red packet: it becomes a
     * coupon of the account, valid for 30 days. Refused when the campaign is over, the packet is
     * already claimed or not enough friends are invited yet.
     */
    static JSONObject exchange(Req r) {
        State s = r.state;
        Campaign c = of(s);
        User u = r.user();
        CouponActivity ca = couponActivity(r, "activityId");
        if (ca.openStatus != 1) {
            throw ApiError.fail("活动已结束");
        }
        RedPacket packet = null;
        for (RedPacket p : ca.invite) {
            if (String.valueOf(p.packetId).equals(r.str("couponId"))) {
                packet = p;
            }
        }
        if (packet == null) {
            throw ApiError.fail("红包不存在");
        }
        if (claimed(c, u, packet) > 0) {
            throw ApiError.fail("该红包已领取");
        }
        int invited = s.invitedCount(u);
        if (invited < packet.inviteCount) {
            throw ApiError.fail("还需邀请" + (packet.inviteCount - invited) + "位好友才能领取");
        }
        Shopping.Buyer b = Shopping.of(r);
        long now = s.now();
        Shopping.Coupon coupon = new Shopping.Coupon(s.shopping.couponSeq++, packet.name, packet.couponType, 1, "",
            packet.need, packet.value, now, now + 30 * DAY);
        coupon.donationType = packet.donationType;
        coupon.businessType = packet.businessType;
        b.coupons.add(coupon);
        c.packetOf.put(coupon, packet);
        c.claims.add(new Claim(u.customerNo, ca.activityId, packet, coupon, now));
        return Reply.ok("领取成功");
    }

    /**
     * Body: page (the mini-program page), beInviteCode, activityId. Reply imageUrl: the picture of
     * the mini-program code that opens the campaign with the user's invite code.
     */
    static JSONObject shareImage(Req r) {
        User u = r.user();
        CouponActivity ca = couponActivity(r, "activityId");
        String invite = r.str("beInviteCode").isEmpty() ? u.invite : r.str("beInviteCode");
        JSONObject reply = Reply.ok("生成成功");
        reply.put("imageUrl", r.state.imageUrl("wxcode/" + ca.activityId + "-" + invite));
        return reply;
    }

    /**
     * Body: recordType (1 friends invited, 2 red packets claimed), activityId, page. Reply data:
     * the friends (RecordBean) or the claimed coupons (MyRedBean), newest first.
     */
    static JSONObject records(Req r) {
        State s = r.state;
        Campaign c = of(s);
        User u = r.user();
        String activityId = r.str("activityId");
        JSONArray data = new JSONArray();
        int count;
        if (r.integer("recordType", 1) == 1) {
            List<User> invited = new ArrayList<>();
            for (User other : s.usersByPhone.values()) {
                if (u.customerNo.equals(other.invitedBy)) {
                    invited.add(0, other);
                }
            }
            for (User o : page(r, invited)) {
                JSONObject row = new JSONObject(true);
                row.put("customerUrl", avatar(s, o));
                row.put("customerNickName", o.nickname);
                row.put("registrationDate", time(o.createdAt));
                data.add(row);
            }
            count = invited.size();
        } else {
            List<Claim> mine = new ArrayList<>();
            for (Claim cl : c.claims) {
                if (cl.customerNo.equals(u.customerNo) && (activityId.isEmpty() || cl.activityId.equals(activityId))) {
                    mine.add(0, cl);
                }
            }
            for (Claim cl : page(r, mine)) {
                data.add(Checkout.couponBean(cl.coupon, null, s.now()));
            }
            count = mine.size();
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", data);
        reply.put("page", Config.page(r, count));
        return reply;
    }

    // ---------------------------------------------------------------- giving coupons away

    private static User receiver(Req r) {
        String phone = r.str("donationPhone");
        if (phone.isEmpty()) {
            throw ApiError.fail("请输入手机号码");
        }
        User to = r.state.usersByPhone.get(phone);
        if (to == null) {
            throw ApiError.fail("该手机号未注册惠享会员");
        }
        if (to == r.user()) {
            throw ApiError.fail("不能转赠给自己");
        }
        return to;
    }

    /** Body: donationPhone. Reply: the receiver's customerNickname and customerPhotoUrl. */
    static JSONObject donationCheck(Req r) {
        User to = receiver(r);
        JSONObject reply = Reply.ok("校验成功");
        reply.put("customerNickname", to.nickname);
        reply.put("customerPhotoUrl", avatar(r.state, to));
        return reply;
    }

    /** The signed-in account's coupon with this receiveRecordId ("CR" + couponId). */
    private static Shopping.Coupon coupon(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        String id = r.str("receiveRecordId");
        Shopping.Coupon c = id.startsWith("CR") ? b.coupon(id.substring(2)) : null;
        if (c == null) {
            throw ApiError.fail("优惠券不存在");
        }
        return c;
    }

    /**
     * Body: receiveRecordId, donationPhone. Moves the coupon to the receiver's account. Refused
     * for a used, expired or non-transferable coupon.
     */
    static JSONObject donate(Req r) {
        User to = receiver(r);
        Shopping.Coupon c = coupon(r);
        if (c.donationType == 1) {
            throw ApiError.fail("该优惠券不可转赠");
        }
        if (!c.usable(r.state.now())) {
            throw ApiError.fail("该优惠券已使用或已过期");
        }
        Shopping.of(r).coupons.remove(c);
        r.state.shopping.buyer(r.state, to).coupons.add(c);
        return Reply.ok("转赠成功");
    }

    /**
     * Body: receiveRecordId (a 优惠购 coupon), page. Reply: the coupon (couponRecordDTO), the
     * store (storeNo), the default delivery address (customerAddress) and the goods it buys
     * (productList, SkuBean rows with specialSpec).
     */
    static JSONObject couponProducts(Req r) {
        State s = r.state;
        Shopping.Coupon c = coupon(r);
        RedPacket packet = of(s).packetOf.get(c);
        if (c.businessType != 1 || packet == null) {
            throw ApiError.fail("该优惠券不是优惠购券");
        }
        if (!c.usable(s.now())) {
            throw ApiError.fail("该优惠券已使用或已过期");
        }
        List<Product> list = new ArrayList<>();
        for (String spuNo : packet.spuNos) {
            Product p = s.products.get(spuNo);
            if (p != null && p.onSale()) {
                list.add(p);
            }
        }
        JSONArray rows = new JSONArray();
        for (Product p : page(r, list)) {
            JSONObject row = Browse.row(s, p);
            row.put("specialSpec", Details.specialSpec(s.catalogue.extra(p)));
            rows.add(row);
        }
        JSONObject dto = Checkout.couponBean(c, null, s.now());
        dto.put("couponName", c.name);
        dto.put("receiveRecordId", c.couponId);
        Shopping.Address a = Shopping.of(r).defaultAddress();
        JSONObject reply = Reply.ok("查询成功");
        reply.put("storeNo", Shopping.DEFAULT_STORE_NO);
        reply.put("customerAddress", a == null ? null : Addresses.bean(a));
        reply.put("couponRecordDTO", dto);
        reply.put("productList", rows);
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    // ---------------------------------------------------------------- prizes and tasks

    /** Reply dataList (LotteryBean): the user's prizes, newest first; lottoUrl, the lottery page. */
    static JSONObject myPrizes(Req r) {
        State s = r.state;
        User u = r.user();
        JSONArray list = new JSONArray();
        for (Prize p : of(s).prizes) {
            if (p.phone.equals(u.phone)) {
                JSONObject o = new JSONObject(true);
                o.put("prizeName", p.name);
                o.put("prizeImgUrl", s.imageUrl("prize/" + p.receiveCode));
                o.put("receiveCode", p.receiveCode);
                o.put("datCreate", time(p.at));
                list.add(0, o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", list);
        reply.put("lottoUrl", s.root + "h5/lotto.html");
        return reply;
    }

    /**
     * Body: page. Reply dataList (TaskBean): the monthly task of this and the two months before,
     * newest first: taskSum the paid orders of the month, monthTaskSum the goal, status 1 running
     * (this month), 4 done, 3 not done.
     */
    static JSONObject tasks(Req r) {
        State s = r.state;
        Campaign c = of(s);
        Shopping.Buyer b = Shopping.of(r);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(s.now());
        List<JSONObject> months = new ArrayList<>();
        for (int back = 0; back < 3; back++) {
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            double sum = 0;
            Calendar at = Calendar.getInstance();
            for (Shopping.Order o : b.orders) {
                at.setTimeInMillis(o.placedAt);
                int st = o.status();
                boolean paid = st == Shopping.TO_SHIP || st == Shopping.TO_RECEIVE || st == Shopping.DONE;
                if (paid && at.get(Calendar.YEAR) == year && at.get(Calendar.MONTH) + 1 == month) {
                    sum += o.payTotal();
                }
            }
            JSONObject t = new JSONObject(true);
            t.put("year", year);
            t.put("month", month);
            t.put("taskSum", Shopping.round(sum));
            t.put("monthTaskSum", c.monthTaskGoal);
            t.put("status", sum >= c.monthTaskGoal ? 4 : back == 0 ? 1 : 3);
            months.add(t);
            cal.add(Calendar.MONTH, -1);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", new JSONArray(new ArrayList<Object>(page(r, months))));
        reply.put("page", Config.page(r, months.size()));
        return reply;
    }
}
