// Part of the stand-in for the app's server (which cannot be had): the store owner's side —
// the shop tab (ShopFragment), my stores, my goods and the monthly award, owner info with dealer
// and division binding, the store share code, tasks, invitations and the visitors' traces. What
// it computes comes from the catalogue's stores, the buyers' orders placed with the owner's
// store, the accounts the owner invited and the product pages buyers opened in the store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Stores {
    /** MyParms.STORE_HOMEPAGE */
    static final String STORE_HOMEPAGE = "shop/customer/store/homePage/inquiry";
    /** MyParms.STORE_HOMEPRODUCT */
    static final String STORE_HOMEPRODUCT = "shop/customer/store/homePageProduct/inquiry";
    /** MyParms.STORE_REFRESH */
    static final String STORE_REFRESH = "shop/customer/store/homePage/refresh";
    /** MyParms.MY_STORE */
    static final String MY_STORE = "shop/customer/store/homePage/mystore";
    /** MyParms.OWNER_DETAIL */
    static final String OWNER_DETAIL = "shop/owner/brand/quota/detail/inquiry";
    /** MyParms.PERSONAL_AWARD */
    static final String PERSONAL_AWARD = "shop/store/team/personal/month/award/receive";
    /** MyParms.INQUIRY_INFO */
    static final String INQUIRY_INFO = "shop/customer/store/inquiryInfo";
    /** MyParms.DEALER_LIST */
    static final String DEALER_LIST = "shop/dealer/list/inquiry";
    /** MyParms.DEALER_BIND */
    static final String DEALER_BIND = "shop/customer/dealer/bind";
    /** MyParms.DIVISION_LIST */
    static final String DIVISION_LIST = "shop/division/getDivisionList";
    /** MyParms.BLIND_DIVISION */
    static final String BLIND_DIVISION = "shop/division/blindDivision";
    /** MyParms.STORE_QRCODE */
    static final String STORE_QRCODE = "shop/customer/store/share/qrcode";
    /** MyParms.BUY_MYTASK */
    static final String BUY_MYTASK = "shop/store/buy/network/myTask/inquiry";
    /** MyParms.NETWORK_MYINVITE */
    static final String NETWORK_MYINVITE = "shop/store/buy/network/myInvite/inquiry";
    /** MyParms.STORE_TRACE */
    static final String STORE_TRACE = "shop/customer/store/trace/inquiry";

    /** New accounts an owner must invite, and paid orders the store must take, to finish the task. */
    static final int TASK_INVITES = 3;
    static final int TASK_ORDERS = 5;
    /** The monthly award ladder: store sales this month (paid lines) needed for each prize. */
    static final double[] LADDER = {100, 300, 600};
    static final String[] PRIZES = {"惊喜分50", "惊喜分100+10元券", "惊喜分300+30元券"};
    /** Sales ranges of the personal award progress bar. */
    static final int[] SELL_RANGES = {500, 1000, 2000, 5000};

    /** A buyer opened a product page in a store (STORE_TRACE reads them). */
    static final class Visit {
        final String visitorNo;
        final String storeNo;
        final String spuNo;
        final long at;

        Visit(String visitorNo, String storeNo, String spuNo, long at) {
            this.visitorNo = visitorNo;
            this.storeNo = storeNo;
            this.spuNo = spuNo;
            this.at = at;
        }
    }

    /** A dealer an owner may bind (level 1 has no parent). */
    static final class Dealer {
        final String dealerNo;
        final String dealerName;
        final String parentNo;

        Dealer(String dealerNo, String dealerName, String parentNo) {
            this.dealerNo = dealerNo;
            this.dealerName = dealerName;
            this.parentNo = parentNo;
        }
    }

    /** What the owners' side keeps (State.owners). */
    static final class Data {
        final List<Visit> visits = new ArrayList<>();
        final Map<String, Dealer> dealers = new LinkedHashMap<>();
        /** divisionId -> name. */
        final Map<Integer, String> divisions = new LinkedHashMap<>();
        /** customerNo -> bound dealerNo. */
        final Map<String, String> dealerOf = new HashMap<>();
        /** customerNo -> bound divisionId. */
        final Map<String, Integer> divisionOf = new HashMap<>();
        /** customerNo + "#" + yyyyMM -> the recordId claimed that month. */
        final Map<String, Integer> claimed = new HashMap<>();
        /** recordNo -> the unit price before the store changed it (ShopOrders). */
        final Map<String, Double> listPrices = new HashMap<>();

        Data() {
            String[][] rows = {
                {"D01", "华东一级经销商", ""}, {"D02", "华南一级经销商", ""}, {"D03", "西南一级经销商", ""},
                {"D0101", "上海浦东经销商", "D01"}, {"D0102", "杭州西湖经销商", "D01"},
                {"D0201", "广州天河经销商", "D02"}, {"D0202", "深圳南山经销商", "D02"},
                {"D0301", "成都武侯经销商", "D03"},
            };
            for (String[] d : rows) {
                dealers.put(d[0], new Dealer(d[0], d[1], d[2]));
            }
            divisions.put(1, "惊喜一系");
            divisions.put(2, "惊喜二系");
            divisions.put(3, "惊喜三系");
        }
    }

    private Stores() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(STORE_HOMEPAGE, Stores::homePage);
        actions.put(STORE_HOMEPRODUCT, Stores::homeProducts);
        actions.put(STORE_REFRESH, Stores::refresh);
        actions.put(MY_STORE, Stores::myStores);
        actions.put(OWNER_DETAIL, Stores::ownerDetail);
        actions.put(PERSONAL_AWARD, Stores::personalAward);
        actions.put(INQUIRY_INFO, Stores::inquiryInfo);
        actions.put(DEALER_LIST, Stores::dealerList);
        actions.put(DEALER_BIND, Stores::dealerBind);
        actions.put(DIVISION_LIST, Stores::divisionList);
        actions.put(BLIND_DIVISION, Stores::bindDivision);
        actions.put(STORE_QRCODE, Stores::qrcode);
        actions.put(BUY_MYTASK, Stores::myTask);
        actions.put(NETWORK_MYINVITE, Stores::myInvite);
        actions.put(STORE_TRACE, Stores::traces);
    }

    // ---------------------------------------------------------------- shared

    /** Records that a signed-in buyer opened a product page in a store (called by PRODUCT_DETAIL). */
    static void viewed(State s, User u, Catalogue.Store st, Product p) {
        if (u != null && st != null && !u.customerNo.equals(st.ownerCustomerNo)) {
            s.owners.visits.add(new Visit(u.customerNo, st.storeNo, p.spuNo, s.now()));
        }
    }

    /** The signed-in store owner (error for a buyer). */
    static User owner(Req r) {
        User u = r.user();
        if (!u.isStore()) {
            throw ApiError.fail("您还不是店主，无法使用店铺功能");
        }
        return u;
    }

    /** The owner's store; an owner without one gets an empty store of level 1. */
    static Catalogue.Store storeOf(State s, User u) {
        Catalogue.Store st = s.catalogue.storeOf(u.customerNo);
        if (st == null) {
            st = new Catalogue.Store(u.customerNo, u.nickname + "的小店", u.customerName, u.nickname, u.customerNo, 1,
                u.wechatId, s.now(), false);
            s.catalogue.stores.put(st.storeNo, st);
        }
        return st;
    }

    /** The store named by the key, the owner's own when it is empty. */
    private static Catalogue.Store named(Req r, User u, String key) {
        String no = r.str(key);
        if (no.isEmpty() || "null".equals(no)) {
            return storeOf(r.state, u);
        }
        Catalogue.Store st = r.state.catalogue.store(no);
        if (st == null) {
            throw ApiError.fail("店铺不存在");
        }
        return st;
    }

    /** The commission rate of a store level: 5% plus 1% per level. */
    static double rate(Catalogue.Store st) {
        return 0.04 + 0.01 * st.level;
    }

    /** storeIdentity: 1 a new store (LV1) that sells the platform's own range, 2 a store with its own range. */
    static int identity(Catalogue.Store st) {
        return st.selfSustainment || st.level == 1 ? 1 : 2;
    }

    /** The owner's own-brand quota (yuan): 1000 per store level from LV2, none for LV1. */
    static int totalQuota(Catalogue.Store st) {
        return st.level >= 2 ? 1000 * st.level : 0;
    }

    /** Quota left: the total less the own-brand goods sold (paid) in the store. */
    static double surplusQuota(State s, Catalogue.Store st) {
        double used = 0;
        for (Shopping.Record rec : paidRecords(s, st, 0)) {
            used += rec.product.ownBrand ? rec.amtPay() : 0;
        }
        return Math.max(0, Shopping.round(totalQuota(st) - used));
    }

    /** Paid lines placed with the store since the time (0 = ever). */
    static List<Shopping.Record> paidRecords(State s, Catalogue.Store st, long since) {
        List<Shopping.Record> list = new ArrayList<>();
        for (Shopping.Order o : s.shopping.orders.values()) {
            for (Shopping.Record rec : o.records) {
                boolean paid = rec.status != Shopping.TO_PAY && rec.status != Shopping.CANCELLED;
                if (st.storeNo.equals(rec.storeNo) && paid && o.placedAt >= since) {
                    list.add(rec);
                }
            }
        }
        return list;
    }

    /** Orders with at least one paid line in the store. */
    static int paidOrders(State s, Catalogue.Store st) {
        Set<String> nos = new LinkedHashSet<>();
        for (Shopping.Record rec : paidRecords(s, st, 0)) {
            nos.add(rec.order.orderNo);
        }
        return nos.size();
    }

    private static long monthStart(State s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.now());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String monthKey(State s, User u) {
        return u.customerNo + "#" + Catalogue.date(s.now(), "yyyyMM");
    }

    /** Store sales of this month (paid lines). */
    static double monthSales(State s, Catalogue.Store st) {
        double sum = 0;
        for (Shopping.Record rec : paidRecords(s, st, monthStart(s))) {
            sum += rec.amtPay();
        }
        return Shopping.round(sum);
    }

    /** A product row of the owner's lists: the SkuBean row plus the store's commission. */
    static JSONObject row(State s, Catalogue.Store st, Product p) {
        JSONObject o = Browse.row(s, p);
        o.put("commission", Shopping.round(s.catalogue.minPrice(p) * rate(st)));
        return o;
    }

    private static JSONObject storeInfo(State s, Catalogue.Store st) {
        JSONObject o = new JSONObject(true);
        o.put("shopNo", st.storeNo);
        o.put("shopName", st.name(s));
        o.put("shopUrl", Shopping.storeUrl(s, st.storeNo));
        o.put("levelVal", String.valueOf(st.levelBit()));
        o.put("levelName", st.levelName());
        o.put("storeSource", st.selfSustainment ? 8 : 1);
        o.put("storeIdentity", identity(st));
        return o;
    }

    private static JSONObject link(State s, String key, String title, int skipType, String skipValue) {
        JSONObject o = new JSONObject(true);
        o.put("img", s.imageUrl(key));
        o.put("imageUrl", s.imageUrl(key));
        o.put("title", title);
        o.put("advertTitle", title);
        o.put("skipType", skipType);
        o.put("skipValue", skipValue);
        o.put("haveStatus", 1);
        return o;
    }

    /** Top-level categories the store sells (in category order). */
    private static List<Category> categoriesOf(State s, Catalogue.Store st) {
        List<Category> list = new ArrayList<>();
        for (Category c : s.topCategories()) {
            for (String spuNo : st.spuNos) {
                Product p = s.products.get(spuNo);
                if (p != null && p.onSale() && p.categoryNo.equals(c.categoryNo)) {
                    list.add(c);
                    break;
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- shop tab

    /**
     * Body: customerNo, displayType. Reply obj: the owner's store header (storeIdentity, isHave,
     * adType/adTitle/adSkipUrl, rankingSignUrl, shopName, logImgUrl), menuData, banner, storeActList,
     * storeTitleBarList (the title bars of the store's products) and storeInfoList (the stores the
     * owner sells for: the own store and the platform's).
     */
    static JSONObject homePage(Req r) {
        State s = r.state;
        User u = owner(r);
        Catalogue.Store st = storeOf(s, u);
        JSONObject obj = new JSONObject(true);
        obj.put("storeIdentity", identity(st));
        obj.put("isHave", 1);
        boolean quota = surplusQuota(s, st) > 0;
        obj.put("adType", quota ? 1 : 4);
        obj.put("adTitle", quota ? "自有品牌商品额度可兑换任意商品" : "完成会员任务，获得自有品牌商品额度");
        obj.put("adSkipUrl", s.root + "h5/store/task?storeNo=" + st.storeNo);
        // Where the shop tab's no-quota tip sends the owner to get the quota: the store's tasks.
        obj.put("rankingSignUrl", s.root + "h5/store/task?storeNo=" + st.storeNo + "&from=ranking");
        obj.put("logImgUrl", Shopping.storeUrl(s, st.storeNo));
        obj.put("shopName", st.name(s));
        obj.put("shopNo", st.storeNo);
        obj.put("levelName", st.levelName());
        JSONArray menu = new JSONArray();
        menu.add(link(s, "nav/menu-stores", "我的店铺", 7, ""));
        menu.add(link(s, "nav/menu-traces", "用户痕迹", 16, st.storeNo));
        menu.add(link(s, "nav/menu-team", "我的团队", 21, ""));
        menu.add(link(s, "nav/menu-more", "更多", 0, ""));
        obj.put("menuData", menu);
        JSONArray banner = new JSONArray();
        banner.add(link(s, "banner/store-1", "我的店铺", 7, ""));
        banner.add(link(s, "banner/store-2", "看看谁来过", 16, st.storeNo));
        obj.put("banner", banner);
        JSONArray acts = new JSONArray();
        acts.add(link(s, "banner/store-act-1", "店铺经营看板", 7, ""));
        acts.add(link(s, "banner/store-act-2", "访客足迹", 16, st.storeNo));
        obj.put("storeActList", acts);
        JSONArray bars = new JSONArray();
        JSONObject all = new JSONObject(true);
        all.put("codName", "全部");
        all.put("titlebarNo", "TB");
        all.put("shopNo", st.storeNo);
        bars.add(all);
        for (Category c : categoriesOf(s, st)) {
            JSONObject bar = new JSONObject(true);
            bar.put("codName", c.categoryName);
            bar.put("titlebarNo", "TB" + c.categoryNo);
            bar.put("productTypeCategory", c.categoryName);
            bar.put("shopNo", st.storeNo);
            bars.add(bar);
        }
        obj.put("storeTitleBarList", bars);
        JSONArray infos = new JSONArray();
        infos.add(storeInfo(s, st));
        Catalogue.Store self = s.catalogue.selfStore();
        if (self != null) {
            infos.add(storeInfo(s, self));
        }
        obj.put("storeInfoList", infos);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("obj", obj);
        return reply;
    }

    /**
     * Body: shopNo, titleBarNo ("TB" all, "TB"+categoryNo one category), page {pageNum, orderBy}; or
     * shopNo and queryProductType 1 (the platform's own-brand goods the quota buys). Reply: the page
     * of rows (with the store's commission) under obj and under dataList.
     */
    static JSONObject homeProducts(Req r) {
        State s = r.state;
        User u = owner(r);
        String shopNo = r.str("shopNo");
        if (shopNo.isEmpty() || "null".equals(shopNo)) {
            throw ApiError.fail("店铺编号不能为空");
        }
        Catalogue.Store st = named(r, u, "shopNo");
        boolean ownBrand = r.integer("queryProductType", 0) == 1;
        String bar = r.str("titleBarNo");
        String categoryNo = bar.startsWith("TB") ? bar.substring(2) : "";
        List<Product> list = new ArrayList<>();
        for (Product p : s.onSaleProducts()) {
            boolean keep = ownBrand ? p.ownBrand : st.spuNos.contains(p.spuNo) && Browse.inCategory(s, p, categoryNo);
            if (keep) {
                list.add(p);
            }
        }
        // The commission is a fixed share of the price, so it sorts as the price does.
        Browse.sort(s, list, Browse.orderBy(r).replace("commission", "sku.min_sale"));
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            rows.add(row(s, st, list.get(i)));
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("obj", rows);
        reply.put("dataList", Browse.copy(rows));
        reply.put("page", Config.page(r, list.size()));
        return reply;
    }

    /**
     * Body: customerNo, storeIdentity. Reply obj: the owner's products marked by sharing
     * ({spu_no, customer_mark}), the last shared first.
     */
    static JSONObject refresh(Req r) {
        State s = r.state;
        User u = owner(r);
        Catalogue.Store st = storeOf(s, u);
        Map<String, Long> shared = s.catalogue.shares.getOrDefault(u.customerNo, new LinkedHashMap<>());
        List<String> nos = new ArrayList<>(st.spuNos);
        nos.sort(Comparator.comparingLong((String no) -> shared.getOrDefault(no, 0L)).reversed());
        JSONArray obj = new JSONArray();
        for (String no : nos) {
            JSONObject o = new JSONObject(true);
            o.put("spu_no", no);
            o.put("customer_mark", shared.containsKey(no) ? "已分享" : "");
            obj.add(o);
        }
        JSONObject reply = Reply.ok("刷新成功");
        reply.put("obj", obj);
        return reply;
    }

    /** Body: customerNo, page. dataList: the stores the owner sells for (BusinessBean), own store first. */
    static JSONObject myStores(Req r) {
        State s = r.state;
        User u = owner(r);
        List<Catalogue.Store> all = new ArrayList<>();
        all.add(storeOf(s, u));
        if (s.catalogue.selfStore() != null) {
            all.add(s.catalogue.selfStore());
        }
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            Catalogue.Store st = all.get(i);
            JSONObject o = storeInfo(s, st);
            User owner = st.ownerCustomerNo.isEmpty() ? null : s.userByCustomerNo(st.ownerCustomerNo);
            o.put("shopOwner", owner == null ? st.ownerName : owner.customerName);
            o.put("customerNickname", owner == null ? st.ownerNickname : owner.nickname);
            o.put("customerUrl", owner == null ? "" : owner.photoUrl);
            o.put("wechatId", st.wechatId);
            o.put("storeLevel", st.levelName());
            o.put("orderCount", String.valueOf(paidOrders(s, st)));
            o.put("waitOrderCount", Browse.waitingOrders(s, st));
            o.put("status", 1);
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", list);
        reply.put("page", Config.page(r, all.size()));
        return reply;
    }

    // ---------------------------------------------------------------- my goods and awards

    private static JSONArray prizes(State s, User u, Catalogue.Store st) {
        double sales = monthSales(s, st);
        Integer claimed = s.owners.claimed.get(monthKey(s, u));
        JSONArray list = new JSONArray();
        for (int i = 0; i < LADDER.length; i++) {
            int recordId = recordId(u, i);
            boolean reached = sales >= LADDER[i];
            JSONObject o = new JSONObject(true);
            o.put("recordId", recordId);
            o.put("ladderAmount", LADDER[i]);
            o.put("awardName", PRIZES[i]);
            o.put("completeStatus", reached ? 1 : 0);
            o.put("receiveStatus", claimed != null && claimed == recordId ? 1 : 0);
            // 3 red (can be claimed), 2 light grey (not reached, or this month's award was taken).
            o.put("awardStatus", reached && claimed == null ? 3 : 2);
            list.add(o);
        }
        return list;
    }

    private static int recordId(User u, int index) {
        return Math.abs(u.customerNo.hashCode() % 100000) * 10 + index + 1;
    }

    /**
     * Data (SelfProfitBean): the owner's store, level, own-brand quota (totalStock / surplusStock)
     * and whether the store task is still open (completionStatus 1). personalAwardData: this month's
     * sales against the sales ranges. personalMonthAwardData: the award ladder, popping up when a
     * reached prize waits to be claimed.
     */
    static JSONObject ownerDetail(Req r) {
        State s = r.state;
        User u = owner(r);
        Wallet.sync(s, u);
        Catalogue.Store st = storeOf(s, u);
        boolean taskOpen = s.invitedCount(u) < TASK_INVITES || paidOrders(s, st) < TASK_ORDERS;
        JSONObject d = new JSONObject(true);
        d.put("shopNo", st.storeNo);
        d.put("storeLevel", st.levelName());
        d.put("completionStatus", taskOpen ? 1 : 2);
        d.put("totalStock", totalQuota(st));
        d.put("surplusStock", surplusQuota(s, st));
        d.put("incomeProfit", u.recordedIncome);
        d.put("storeSuperIdentity", 1);
        double sales = monthSales(s, st);
        JSONObject award = new JSONObject(true);
        award.put("currentSettleAmount", sales);
        int next = SELL_RANGES[SELL_RANGES.length - 1];
        for (int v : SELL_RANGES) {
            if (v > sales) {
                next = v;
                break;
            }
        }
        award.put("needCompleteAmount", Math.max(0, Shopping.round(next - sales)));
        award.put("completeStatus", sales < SELL_RANGES[SELL_RANGES.length - 1] ? 1 : 2);
        award.put("awardSimpleName", "月销" + next + "元奖励");
        award.put("awardImage", s.imageUrl("nav/award-" + next));
        award.put("personSellDetailUrl", s.root + "h5/store/sell?storeNo=" + st.storeNo);
        JSONArray prizes = prizes(s, u, st);
        boolean waiting = false;
        for (Object o : prizes) {
            waiting |= ((JSONObject) o).getIntValue("awardStatus") == 3;
        }
        award.put("waitReceiveStatus", waiting ? 1 : 2);
        JSONArray ranges = new JSONArray();
        for (int v : SELL_RANGES) {
            ranges.add(v);
        }
        award.put("sellRangeList", ranges);
        JSONObject month = new JSONObject(true);
        month.put("popupToReceive", waiting ? 1 : 2);
        month.put("currentMonth", Calendar.getInstance().get(Calendar.MONTH) + 1);
        month.put("monthPrizeList", prizes);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        reply.put("personalAwardData", award);
        reply.put("personalMonthAwardData", month);
        return reply;
    }

    /** Body: recordId. Claims one reached prize of this month (one a month); prizes 2 and 3 add a coupon. */
    static JSONObject personalAward(Req r) {
        State s = r.state;
        User u = owner(r);
        Catalogue.Store st = storeOf(s, u);
        int recordId = r.integer("recordId", -1);
        int index = -1;
        for (int i = 0; i < LADDER.length; i++) {
            index = recordId(u, i) == recordId ? i : index;
        }
        if (index < 0) {
            throw ApiError.fail("奖励不存在");
        }
        if (s.owners.claimed.containsKey(monthKey(s, u))) {
            throw ApiError.fail("本月奖励已领取，每月只可领取一次");
        }
        if (monthSales(s, st) < LADDER[index]) {
            throw ApiError.fail("本月销售额未达到领取条件");
        }
        s.owners.claimed.put(monthKey(s, u), recordId);
        if (index > 0) {
            long now = s.now();
            double value = index == 1 ? 10 : 30;
            s.shopping.buyer(s, u).coupons.add(new Shopping.Coupon(s.shopping.couponSeq++,
                "月度奖励" + (int) value + "元券", 2, 1, "", 0, value, now, now + 30L * 24 * 3600 * 1000));
        }
        return Reply.ok("领取成功");
    }

    // ---------------------------------------------------------------- owner info

    /**
     * Body: customerNo. Data: the owner's nickname and picture, storeType 1, the dealer binding
     * (flag 1 + dealerName) and the division ({divisionId, divisionName}, absent when none).
     */
    static JSONObject inquiryInfo(Req r) {
        State s = r.state;
        User u = owner(r);
        JSONObject d = new JSONObject(true);
        d.put("customerNickName", u.nickname);
        d.put("profilePic", u.photoUrl);
        d.put("storeType", 1);
        String dealerNo = s.owners.dealerOf.get(u.customerNo);
        d.put("flag", dealerNo == null ? 0 : 1);
        if (dealerNo != null) {
            Dealer dealer = s.owners.dealers.get(dealerNo);
            Dealer parent = s.owners.dealers.get(dealer.parentNo);
            d.put("dealerName", parent == null ? dealer.dealerName : parent.dealerName + " / " + dealer.dealerName);
        }
        Integer divisionId = s.owners.divisionOf.get(u.customerNo);
        if (divisionId != null) {
            JSONObject div = new JSONObject(true);
            div.put("divisionId", divisionId);
            div.put("divisionNo", "DV" + divisionId);
            div.put("divisionName", s.owners.divisions.get(divisionId));
            div.put("customerNo", u.customerNo);
            d.put("division", div);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** Body: dealerNo ("" the level-1 dealers, else the dealers under it). dataList of DealerBean. */
    static JSONObject dealerList(Req r) {
        State s = r.state;
        owner(r);
        String parent = r.str("dealerNo");
        if ("null".equals(parent)) {
            parent = "";
        }
        if (!parent.isEmpty() && !s.owners.dealers.containsKey(parent)) {
            throw ApiError.fail("经销商不存在");
        }
        JSONArray list = new JSONArray();
        for (Dealer d : s.owners.dealers.values()) {
            if (d.parentNo.equals(parent)) {
                JSONObject o = new JSONObject(true);
                o.put("dealerNo", d.dealerNo);
                o.put("dealerName", d.dealerName);
                list.add(o);
            }
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", list);
        return reply;
    }

    /** Body: dealerNo, customerNo. Binds the owner to a dealer, once. */
    static JSONObject dealerBind(Req r) {
        State s = r.state;
        User u = owner(r);
        Dealer d = s.owners.dealers.get(r.str("dealerNo"));
        if (d == null) {
            throw ApiError.fail("请选择经销商");
        }
        if (s.owners.dealerOf.containsKey(u.customerNo)) {
            throw ApiError.fail("您已绑定经销商，不可重复绑定");
        }
        s.owners.dealerOf.put(u.customerNo, d.dealerNo);
        return Reply.ok("绑定成功");
    }

    /** data: the divisions (SystemBean: divisionId, divisionNo, name). */
    static JSONObject divisionList(Req r) {
        State s = r.state;
        owner(r);
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> e : s.owners.divisions.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("divisionId", e.getKey());
            o.put("divisionNo", "DV" + e.getKey());
            o.put("name", e.getValue());
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", list);
        return reply;
    }

    /** Body: customerNo, divisionId. Binds the owner's division, once. */
    static JSONObject bindDivision(Req r) {
        State s = r.state;
        User u = owner(r);
        int id = r.integer("divisionId", -1);
        if (!s.owners.divisions.containsKey(id)) {
            throw ApiError.fail("请选择一个系");
        }
        if (s.owners.divisionOf.containsKey(u.customerNo)) {
            throw ApiError.fail("所属系一旦绑定不可修改");
        }
        s.owners.divisionOf.put(u.customerNo, id);
        return Reply.ok("绑定成功");
    }

    // ---------------------------------------------------------------- sharing, tasks, traces

    /**
     * Body: page (the mini-program page), storeNo, beInviteCode. Data: sharePosters (four poster
     * backgrounds) and imageUrl, the store's code picture for that page and inviter.
     */
    static JSONObject qrcode(Req r) {
        State s = r.state;
        User u = owner(r);
        String storeNo = r.str("storeNo");
        if (storeNo.isEmpty() || "null".equals(storeNo)) {
            throw ApiError.fail("店铺编号不能为空");
        }
        Catalogue.Store st = named(r, u, "storeNo");
        if (r.str("page").isEmpty()) {
            throw ApiError.fail("页面路径不能为空");
        }
        JSONArray posters = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            posters.add(s.imageUrl("banner/poster-" + i));
        }
        JSONObject d = new JSONObject(true);
        d.put("sharePosters", posters);
        d.put("imageUrl", s.imageUrl("p/code-" + st.storeNo + "-" + u.invite));
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** Data (StoreTaskBean): the store task: accounts invited and paid orders taken, against the goal. */
    static JSONObject myTask(Req r) {
        State s = r.state;
        User u = owner(r);
        Catalogue.Store st = storeOf(s, u);
        JSONObject d = new JSONObject(true);
        d.put("storeNo", st.storeNo);
        d.put("stockRightStoreQuota", Math.max(1000, totalQuota(st)) + "元");
        d.put("needInviteNum", TASK_INVITES);
        d.put("alreadyInviteNum", s.invitedCount(u));
        d.put("needOrderNum", TASK_ORDERS);
        d.put("alreadyOrderNum", paidOrders(s, st));
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /**
     * Body: page. Top level: inviteStatus (1 still open, 2 done), alreadyInviteNum,
     * stillNeedInviteNum; dataList: the accounts the owner invited, newest first.
     */
    static JSONObject myInvite(Req r) {
        State s = r.state;
        User u = owner(r);
        List<User> invited = new ArrayList<>();
        for (User other : s.usersByPhone.values()) {
            if (u.customerNo.equals(other.invitedBy)) {
                invited.add(other);
            }
        }
        invited.sort(Comparator.comparingLong((User x) -> x.createdAt).reversed());
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(invited.size(), from + size); i++) {
            User x = invited.get(i);
            JSONObject o = new JSONObject(true);
            o.put("customerNickname", x.nickname);
            o.put("photoUrl", x.photoUrl);
            o.put("customerRegisterDate", Catalogue.date(x.createdAt, "yyyy-MM-dd"));
            o.put("customerMobile", x.phone.substring(0, 3) + "****" + x.phone.substring(x.phone.length() - 4));
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("inviteStatus", invited.size() < TASK_INVITES ? 1 : 2);
        reply.put("alreadyInviteNum", invited.size());
        reply.put("stillNeedInviteNum", Math.max(0, TASK_INVITES - invited.size()));
        reply.put("dataList", list);
        reply.put("page", Config.page(r, invited.size()));
        return reply;
    }

    /**
     * Body: customerNo, page. data: the buyers who opened product pages in the owner's store
     * (TracesBean), the latest visit first, with their views of the last 7 days and before, and the
     * categories they looked at.
     */
    static JSONObject traces(Req r) {
        State s = r.state;
        User u = owner(r);
        Catalogue.Store st = storeOf(s, u);
        long weekAgo = s.now() - 7L * 24 * 3600 * 1000;
        Map<String, List<Visit>> byVisitor = new LinkedHashMap<>();
        for (int i = s.owners.visits.size() - 1; i >= 0; i--) {
            Visit v = s.owners.visits.get(i);
            if (v.storeNo.equals(st.storeNo)) {
                byVisitor.computeIfAbsent(v.visitorNo, k -> new ArrayList<>()).add(v);
            }
        }
        List<String> visitors = new ArrayList<>(byVisitor.keySet());
        int size = r.pageSize();
        int from = (r.pageNum() - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(visitors.size(), from + size); i++) {
            List<Visit> vs = byVisitor.get(visitors.get(i));
            User x = s.userByCustomerNo(visitors.get(i));
            int recent = 0;
            Set<String> cats = new LinkedHashSet<>();
            for (Visit v : vs) {
                recent += v.at >= weekAgo ? 1 : 0;
                Product p = s.products.get(v.spuNo);
                Category c = p == null ? null : s.categories.get(p.categoryNo);
                if (c != null) {
                    cats.add(c.categoryName);
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("customerNo", visitors.get(i));
            o.put("customerNickName", x == null ? "" : x.nickname);
            o.put("photoUrl", x == null ? "" : x.photoUrl);
            o.put("last7daysViews", recent);
            o.put("earlierViews", vs.size() - recent);
            o.put("categoryNames", new JSONArray(new ArrayList<>(cats)));
            o.put("browseDateTime", Shopping.time(vs.get(0).at));
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", list);
        reply.put("page", Config.page(r, visitors.size()));
        return reply;
    }
}
