// Part of the stand-in for the app's server (which cannot be had): the buyer's shopping state kept
// in memory — cart lines, delivery addresses, coupons, orders and pay records per account — and
// the pricing rules (freight templates, coupon discounts) the cart, checkout and order actions share.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shopping {
    /** Store that sells the catalogue (the app shows "惊喜汇" for it). */
    static final String DEFAULT_STORE_NO = "S0001";
    static final String DEFAULT_STORE_NAME = "惊喜汇自营店";

    /** Order / record statuses the app uses: 1 to pay, 2 to ship, 4 to receive, 8 done, 16 cancelled. */
    static final int TO_PAY = 1;
    static final int TO_SHIP = 2;
    static final int TO_RECEIVE = 4;
    static final int DONE = 8;
    static final int CANCELLED = 16;

    /** An unpaid order is cancelled this long after it was placed. */
    static final long PAY_WINDOW_MILLIS = 15 * 60 * 1000L;
    static final int MAX_ADDRESSES = 20;
    /** Most units of one product a cart line or order line may hold (the app caps at 100 too). */
    static final int MAX_UNITS = 100;

    /** One product in a cart. */
    static final class CartLine {
        final String refNo;
        final Item item;
        final String skuNo;
        final Product product;
        final String storeNo;
        int count;
        int productSource;
        final long addedAt;

        CartLine(String refNo, Item item, String storeNo, int count, int productSource, long addedAt) {
            this.refNo = refNo;
            this.item = item;
            this.skuNo = item.skuNo();
            this.product = item.product;
            this.storeNo = storeNo;
            this.count = count;
            this.productSource = productSource;
            this.addedAt = addedAt;
        }
    }

    /** A delivery address. */
    static final class Address {
        final String addressNo;
        final String customerNo;
        String contactPerson;
        String mobile;
        String province;
        String city;
        String district;
        String districtNo;
        String street;
        String detail;
        boolean isDefault;

        Address(String addressNo, String customerNo) {
            this.addressNo = addressNo;
            this.customerNo = customerNo;
        }
    }

    /** A coupon held by one account. */
    static final class Coupon {
        final int couponId;
        final String name;
        /** 1 spend-threshold reduction (满减), 2 direct reduction (无门槛). */
        final int couponType;
        /** 1 whole shop, 4 one category (top-level). */
        final int conditionType;
        /** The category of a conditionType 4 coupon. */
        final String categoryNo;
        final double need;
        final double value;
        final long validFrom;
        final long validTo;
        /** Order that used it, null while unused. */
        String usedBy;
        /** 2 it can be given away, 1 not (Campaign). */
        int donationType = 1;
        /** 1 a coupon for buying selected goods (优惠购, Campaign), 0 a plain coupon. */
        int businessType = 0;

        Coupon(int couponId, String name, int couponType, int conditionType, String categoryNo, double need,
               double value, long validFrom, long validTo) {
            this.couponId = couponId;
            this.name = name;
            this.couponType = couponType;
            this.conditionType = conditionType;
            this.categoryNo = categoryNo;
            this.need = need;
            this.value = value;
            this.validFrom = validFrom;
            this.validTo = validTo;
        }

        boolean usable(long now) {
            return usedBy == null && now >= validFrom && now <= validTo;
        }

        boolean covers(Product p) {
            return conditionType != 4 || p.categoryNo.equals(categoryNo);
        }
    }

    /** One product line of an order (an "order record"). */
    static final class Record {
        final String recordNo;
        final Order order;
        final Item item;
        final String skuNo;
        final Product product;
        final int num;
        /** Changed only by the store, before payment (ShopOrders). */
        double unitPrice;
        final int productSource;
        /** The store the line is bought from. */
        String storeNo = DEFAULT_STORE_NO;
        double couponShare;
        double freightShare;
        int status;
        String datDelivery = "";
        String expressOrg = "";
        String expressNo = "";
        String datConfirm = "";
        String datFinish = "";

        Record(String recordNo, Order order, Item item, int num, double unitPrice, int productSource) {
            this.recordNo = recordNo;
            this.order = order;
            this.item = item;
            this.skuNo = item.skuNo();
            this.product = item.product;
            this.num = num;
            this.unitPrice = unitPrice;
            this.productSource = productSource;
            this.status = TO_PAY;
        }

        double amtPrice() {
            return round(unitPrice * num);
        }

        double amtPay() {
            return round(amtPrice() - couponShare + freightShare);
        }
    }

    /** An order placed by one account; it is paid or cancelled as a whole. */
    static final class Order {
        final String orderNo;
        final String customerNo;
        final String sn;
        final long placedAt;
        final long payExpireAt;
        final List<Record> records = new ArrayList<>();
        String storeNo = DEFAULT_STORE_NO;
        String contactPerson;
        String mobile;
        String province;
        String city;
        String district;
        String street;
        String detail;
        String leaveMsg = "";
        double productTotal;
        double freight;
        double couponAmount;
        Coupon coupon;
        int payType;
        String payFinish = "";
        int cancelType;
        String cancelReason = "";

        Order(String orderNo, String customerNo, String sn, long placedAt) {
            this.orderNo = orderNo;
            this.customerNo = customerNo;
            this.sn = sn;
            this.placedAt = placedAt;
            this.payExpireAt = placedAt + PAY_WINDOW_MILLIS;
        }

        double payTotal() {
            return round(productTotal - couponAmount + freight);
        }

        /** The order's status: the one all its records share, else the least advanced one. */
        int status() {
            int min = Integer.MAX_VALUE;
            for (Record r : records) {
                min = Math.min(min, r.status);
            }
            return records.isEmpty() ? TO_PAY : min;
        }
    }

    /** One payment started for an order (PAY_APPLY). Nothing is ever paid here; only a test marks it paid. */
    static final class PayRecord {
        final String payRecordNo;
        final Order order;
        final int payType;
        final double amount;
        boolean paid;

        PayRecord(String payRecordNo, Order order, int payType, double amount) {
            this.payRecordNo = payRecordNo;
            this.order = order;
            this.payType = payType;
            this.amount = amount;
        }
    }

    /** Everything one account has: cart, addresses, coupons, orders. */
    static final class Buyer {
        final String customerNo;
        final List<CartLine> cart = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();

        Buyer(String customerNo) {
            this.customerNo = customerNo;
        }

        Address address(String addressNo) {
            for (Address a : addresses) {
                if (a.addressNo.equals(addressNo)) {
                    return a;
                }
            }
            return null;
        }

        Address defaultAddress() {
            for (Address a : addresses) {
                if (a.isDefault) {
                    return a;
                }
            }
            return addresses.isEmpty() ? null : addresses.get(0);
        }

        CartLine line(String refNo) {
            for (CartLine l : cart) {
                if (l.refNo.equals(refNo)) {
                    return l;
                }
            }
            return null;
        }

        Coupon coupon(String couponId) {
            for (Coupon c : coupons) {
                if (String.valueOf(c.couponId).equals(couponId)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** A pay channel offered to the app (PAYMENT_INQUIRY). payType 2 WeChat, 4 Alipay, 8 UnionPay. */
    static final class Channel {
        final int payType;
        final String channelNo;
        final String name;

        Channel(int payType, String channelNo, String name) {
            this.payType = payType;
            this.channelNo = channelNo;
            this.name = name;
        }
    }

    final Map<String, Buyer> buyers = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, PayRecord> payRecords = new LinkedHashMap<>();
    final List<Channel> channels = new ArrayList<>();
    /** Notices shown on the checkout screen (INFORM_DETAIL) and in the cart. */
    final List<String> notices = new ArrayList<>();
    private int seq = 1;
    int couponSeq = 1001;

    Shopping() {
        channels.add(new Channel(2, "WXPAY01", "微信支付"));
        channels.add(new Channel(4, "ALIPAY01", "支付宝支付"));
        channels.add(new Channel(8, "UNIONPAY01", "云闪付"));
        notices.add("订单满99元包邮（大家电满500元包邮），下单后15分钟内未支付将自动取消");
    }

    /** A new number with the prefix, unique across this server. */
    String next(String prefix, long now) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%06d", seq++);
    }

    /** The account's shopping state, created (with the new-customer coupons) the first time it is needed. */
    Buyer buyer(State state, User u) {
        Buyer b = buyers.get(u.customerNo);
        if (b == null) {
            b = new Buyer(u.customerNo);
            long now = state.now();
            long month = 30L * 24 * 60 * 60 * 1000;
            b.coupons.add(new Coupon(couponSeq++, "新人满减券", 1, 1, "", 100, 10, now, now + month));
            b.coupons.add(new Coupon(couponSeq++, "新人无门槛券", 2, 1, "", 0, 5, now, now + month));
            b.coupons.add(new Coupon(couponSeq++, "生鲜满减券", 1, 4, "C03", 99, 15, now, now + month));
            buyers.put(u.customerNo, b);
        }
        return b;
    }

    static Buyer of(Req r) {
        return r.state.shopping.buyer(r.state, r.user());
    }

    /** Cancels every unpaid order of the account whose pay window has passed. */
    void expireOrders(State s, Buyer b) {
        long now = s.now();
        for (Order o : b.orders) {
            if (o.status() == TO_PAY && now > o.payExpireAt) {
                cancel(s, o, 1, "订单超时未支付，已自动取消");
            }
        }
    }

    /** Cancels an unpaid order: stock and coupon go back. */
    void cancel(State s, Order o, int cancelType, String reason) {
        for (Record r : o.records) {
            r.status = CANCELLED;
            r.item.take(s, -r.num);
        }
        if (o.coupon != null) {
            o.coupon.usedBy = null;
        }
        o.cancelType = cancelType;
        o.cancelReason = reason;
    }

    // ---------------------------------------------------------------- products

    /** One sellable variant as the buyer's actions see it: the catalogue's SKU of a product. */
    static final class Item {
        final Product product;
        final Catalogue.Sku sku;

        Item(Product product, Catalogue.Sku sku) {
            this.product = product;
            this.sku = sku;
        }

        String skuNo() {
            return sku == null ? product.spuNo : sku.skuNo;
        }

        double price() {
            return sku == null ? product.priceSales : sku.priceSales;
        }

        double cost() {
            return sku == null ? product.priceCost : sku.priceCost;
        }

        int stock() {
            return Math.max(0, sku == null ? product.stock : sku.stock);
        }

        /** Most units one order may take; 0 means no limit. */
        int limit() {
            return sku == null ? 0 : sku.limitNum;
        }

        boolean onSale() {
            return product.onSale();
        }

        String title() {
            return product.title;
        }

        String image(State s) {
            return s.imageUrl(sku == null ? "p/" + product.spuNo : sku.imageKey);
        }

        /** The chosen spec values, e.g. "黑色/M". */
        String featText() {
            if (sku == null || sku.feat.isEmpty()) {
                return product.info;
            }
            StringBuilder sb = new StringBuilder();
            for (String kv : sku.feat.split(";")) {
                String[] p = kv.split(":", 2);
                sb.append(sb.length() == 0 ? "" : "/").append(p.length > 1 ? p[1] : p[0]);
            }
            return sb.toString();
        }

        /** The spec as the app parses it: a JSON array of {paramName, vals}. */
        String ownFeat() {
            JSONArray a = new JSONArray();
            if (sku == null || sku.feat.isEmpty()) {
                JSONObject o = new JSONObject(true);
                o.put("paramName", "规格");
                o.put("vals", product.info);
                a.add(o);
            } else {
                for (String kv : sku.feat.split(";")) {
                    String[] p = kv.split(":", 2);
                    JSONObject o = new JSONObject(true);
                    o.put("paramName", p[0]);
                    o.put("vals", p.length > 1 ? p[1] : "");
                    a.add(o);
                }
            }
            return a.toJSONString();
        }

        String template(State s) {
            return Shopping.template(product);
        }

        int productSource(State s) {
            return s.catalogue.extra(product).productSource;
        }

        /** Takes units from (or, negative, gives them back to) the variant's stock. */
        void take(State s, int units) {
            if (sku == null) {
                product.stock -= units;
            } else {
                s.catalogue.takeStock(sku, units, s);
            }
        }
    }

    /**
     * The variant a sku number names: the catalogue's SKU, or for a bare product number its first
     * SKU in stock (the first one when all are sold out). Null when nothing matches.
     */
    static Item item(State s, String skuNo) {
        Catalogue.Sku k = skuNo == null ? null : s.catalogue.skus.get(skuNo);
        if (k != null) {
            Product p = s.products.get(k.spuNo);
            return p == null ? null : new Item(p, k);
        }
        Product p = productOfSku(s, skuNo);
        if (p == null) {
            return null;
        }
        List<Catalogue.Sku> skus = s.catalogue.extra(p).skus;
        for (Catalogue.Sku x : skus) {
            if (x.stock > 0) {
                return new Item(p, x);
            }
        }
        return new Item(p, skus.isEmpty() ? null : skus.get(0));
    }

    /**
     * The product a sku number names: the product whose spuNo it is, or the one whose spuNo it
     * starts with (a spec of that product), the longest such match.
     */
    static Product productOfSku(State s, String skuNo) {
        if (skuNo == null || skuNo.isEmpty()) {
            return null;
        }
        Product exact = s.products.get(skuNo);
        if (exact != null) {
            return exact;
        }
        Product best = null;
        for (Product p : s.products.values()) {
            if (skuNo.startsWith(p.spuNo) && (best == null || p.spuNo.length() > best.spuNo.length())) {
                best = p;
            }
        }
        return best;
    }

    static String image(State s, Product p) {
        return s.imageUrl("p/" + p.spuNo);
    }

    /** The product's spec line as the app parses it (a JSON array of {paramName, vals}). */
    static String ownFeat(Product p) {
        return new Item(p, null).ownFeat();
    }

    static String storeName(State s, String storeNo) {
        Catalogue.Store st = s.catalogue.store(storeNo);
        if (st != null) {
            return st.storeName;
        }
        User owner = DEFAULT_STORE_NO.equals(storeNo) ? null : s.userByCustomerNo(storeNo);
        return owner == null ? DEFAULT_STORE_NAME : owner.nickname + "的小店";
    }

    /** The store an order line is placed with: a store owner's account number, else the default store. */
    static String storeOf(State s, String storeNo) {
        if (storeNo == null || storeNo.isEmpty() || "null".equals(storeNo) || DEFAULT_STORE_NO.equals(storeNo)) {
            return DEFAULT_STORE_NO;
        }
        User owner = s.userByCustomerNo(storeNo);
        return owner != null && owner.isStore() ? storeNo : DEFAULT_STORE_NO;
    }

    static String storeUrl(State s, String storeNo) {
        return s.imageUrl("nav/store-" + storeNo);
    }

    /**
     * The store an item is ordered from: the one named if it sells the product, else (none named)
     * the product's own store, else the default store.
     */
    static String storeOf(State s, String storeNo, Item item) {
        Catalogue.Store st = s.catalogue.store(storeNo);
        if (st != null && st.spuNos.contains(item.product.spuNo)) {
            return st.storeNo;
        }
        if (storeNo == null || storeNo.isEmpty() || "null".equals(storeNo)) {
            String own = s.catalogue.extra(item.product).storeNo;
            if (own != null && s.catalogue.store(own) != null) {
                return own;
            }
        }
        return storeOf(s, storeNo);
    }

    /** True when the app named a store that cannot take the item. */
    static boolean storeMoved(State s, String storeNo, Item item) {
        return storeNo != null && !storeNo.isEmpty() && !"null".equals(storeNo) && !storeNo.equals(storeOf(s, storeNo, item));
    }

    // ---------------------------------------------------------------- freight

    /** Freight template of a product: large appliances (C02) ship on FT2, everything else on FT1. */
    static String template(Product p) {
        return "C02".equals(p.categoryNo) ? "FT2" : "FT1";
    }

    static String templateText(String templateNo) {
        return "FT2".equals(templateNo) ? "大件物流：满500元包邮，不满收15元" : "普通快递：满99元包邮，不满收8元";
    }

    /** Freight of one template's goods. */
    static double freight(String templateNo, double goods) {
        if ("FT2".equals(templateNo)) {
            return goods >= 500 ? 0 : 15;
        }
        return goods >= 99 ? 0 : 8;
    }

    // ---------------------------------------------------------------- coupons

    /** One priced line: the variant, units and where it came from. */
    static final class Line {
        final Item item;
        final Product product;
        final String skuNo;
        final int count;
        final int productSource;

        Line(Item item, int count, int productSource) {
            this.item = item;
            this.product = item.product;
            this.skuNo = item.skuNo();
            this.count = count;
            this.productSource = productSource;
        }

        double amount() {
            return round(item.price() * count);
        }
    }

    static double total(List<Line> lines) {
        double t = 0;
        for (Line l : lines) {
            t += l.amount();
        }
        return round(t);
    }

    /** What the coupon takes off these lines; 0 when it does not apply (threshold not met, no covered goods). */
    static double discount(Coupon c, List<Line> lines, long now) {
        if (!c.usable(now)) {
            return 0;
        }
        double covered = 0;
        for (Line l : lines) {
            if (c.covers(l.product)) {
                covered += l.amount();
            }
        }
        covered = round(covered);
        if (covered <= 0 || covered < c.need) {
            return 0;
        }
        // The goods always cost at least 0.01 after the coupon.
        return round(Math.min(c.value, Math.max(0, total(lines) - 0.01)));
    }

    /** The coupon that takes most off these lines, or null when none applies. */
    static Coupon best(Buyer b, List<Line> lines, long now) {
        Coupon best = null;
        double most = 0;
        for (Coupon c : b.coupons) {
            double d = discount(c, lines, now);
            if (d > most) {
                most = d;
                best = c;
            }
        }
        return best;
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(millis));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
