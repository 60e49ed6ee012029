// Stand-in for the app's server (which cannot be had): the catalogue beyond State's basic products
// (sub-categories, spec groups and SKUs, stores, brand areas, comments, recent purchases, group
// buys) and each user's favourites. State seeds it once; handlers read and change it under the
// server's lock.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalogue {
    /** One spec row of a product (keyName), its values and what each value adds to the price. */
    static final class SpecGroup {
        final String keyName;
        final List<String> vals = new ArrayList<>();
        final List<Double> extras = new ArrayList<>();

        SpecGroup(String keyName) {
            this.keyName = keyName;
        }
    }

    /**
     * One sellable variant: a value from each spec group, addressed by its 1-based index "1-2", with
     * its own price and stock (the product's stock is the sum; change it through takeStock).
     */
    static final class Sku {
        final String skuNo;
        final String spuNo;
        final String index;
        /** "颜色:黑色;尺码:M" style text of the chosen values. */
        final String feat;
        final double priceSales;
        final double priceCost;
        int stock;
        /** No stock left; kept in step with stock by takeStock. */
        boolean soldOut;
        /** Most one order may take; 0 means no limit. */
        final int limitNum;
        final String imageKey;

        Sku(String skuNo, String spuNo, String index, String feat, double priceSales, double priceCost, int stock,
            int limitNum, String imageKey) {
            this.skuNo = skuNo;
            this.spuNo = spuNo;
            this.index = index;
            this.feat = feat;
            this.priceSales = priceSales;
            this.priceCost = priceCost;
            this.stock = stock;
            this.soldOut = stock <= 0;
            this.limitNum = limitNum;
            this.imageKey = imageKey;
        }
    }

    /**
     * A store selling part of the catalogue: the platform's own store (Shopping.DEFAULT_STORE_NO) or
     * a store owner's, numbered by the owner's customerNo as the cart and orders expect.
     */
    static final class Store {
        final String storeNo;
        final String storeName;
        final String ownerName;
        final String ownerNickname;
        /** customerNo of the owner's account, "" when the owner has none here. */
        final String ownerCustomerNo;
        /** 1..4, shown as LV1..LV4; its bit (1, 2, 4, 8) is the storeLevel the app sends. */
        final int level;
        final String wechatId;
        final long createdAt;
        /** The platform's own store behind the self-buy pages (SELF_SUSTAINMENT). */
        final boolean selfSustainment;
        final Set<String> spuNos = new LinkedHashSet<>();

        Store(String storeNo, String storeName, String ownerName, String ownerNickname, String ownerCustomerNo,
              int level, String wechatId, long createdAt, boolean selfSustainment) {
            this.storeNo = storeNo;
            this.storeName = storeName;
            this.ownerName = ownerName;
            this.ownerNickname = ownerNickname;
            this.ownerCustomerNo = ownerCustomerNo;
            this.level = level;
            this.wechatId = wechatId;
            this.createdAt = createdAt;
            this.selfSustainment = selfSustainment;
        }

        /** The owner's store is "<nickname>的小店" (follows a nickname change); the platform's keeps its name. */
        String name(State s) {
            User owner = ownerCustomerNo.isEmpty() ? null : s.userByCustomerNo(ownerCustomerNo);
            return owner == null ? storeName : owner.nickname + "的小店";
        }

        String levelName() {
            return "LV" + level;
        }

        int levelBit() {
            return 1 << (level - 1);
        }
    }

    /** A brand area (homeNo) grouping products under one title. */
    static final class Brand {
        final String homeNo;
        final String title;
        final String subtitle;
        final List<String> spuNos = new ArrayList<>();

        Brand(String homeNo, String title, String subtitle) {
            this.homeNo = homeNo;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /** A buyer's review of a product. */
    static final class Comment {
        final String spuNo;
        final String nickname;
        final String photoUrlKey;
        final String feat;
        final String content;
        /** 1..5; 4 and 5 are good reviews, 1..3 middling or bad. */
        final int stars;
        final long at;
        final List<String> imageKeys = new ArrayList<>();
        String reply = "";

        Comment(String spuNo, String nickname, String photoUrlKey, String feat, String content, int stars, long at) {
            this.spuNo = spuNo;
            this.nickname = nickname;
            this.photoUrlKey = photoUrlKey;
            this.feat = feat;
            this.content = content;
            this.stars = stars;
            this.at = at;
        }
    }

    /** Someone bought a product at a time (the "recent orders" ticker of the detail page). */
    static final class Purchase {
        final String spuNo;
        final String nickname;
        final String photoKey;
        final long at;

        Purchase(String spuNo, String nickname, String photoKey, long at) {
            this.spuNo = spuNo;
            this.nickname = nickname;
            this.photoKey = photoKey;
            this.at = at;
        }
    }

    /** What a product has beyond State's Product. */
    static final class Extra {
        final String spuNo;
        String subCategoryNo = "";
        String brandName = "";
        /** Store shown on the detail page when the app names none. */
        String storeNo = "";
        /** 1 normal, 2 group buy (the self-buy commune lists ask for 2, the savings lists for 1). */
        int productSource = 1;
        /** Freight template: "T01" free from 99 yuan, "T02" always charged. */
        String templateNo = "T01";
        int limitNum = 0;
        int detailImages = 3;
        final List<SpecGroup> specs = new ArrayList<>();
        final List<Sku> skus = new ArrayList<>();
        /** Group buy (productSource 2): people needed, people joined, end time. */
        int groupMax = 0;
        int groupJoined = 0;
        long groupEnds = 0;

        Extra(String spuNo) {
            this.spuNo = spuNo;
        }
    }

    /** Free delivery from this order amount on template T01. */
    static final double FREE_FREIGHT_FROM = 99.0;
    static final double BASE_FREIGHT = 8.0;
    static final double EXTRA_PIECE_FREIGHT = 2.0;

    final Map<String, Extra> extras = new LinkedHashMap<>();
    final Map<String, Sku> skus = new LinkedHashMap<>();
    final Map<String, Store> stores = new LinkedHashMap<>();
    final Map<String, Brand> brands = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    /** customerNo -> spuNo -> time it was added (insertion order kept). */
    final Map<String, LinkedHashMap<String, Long>> favourites = new LinkedHashMap<>();
    /** customerNo -> spuNo -> when the user last shared it (CUSTOMER_SHARE). */
    final Map<String, LinkedHashMap<String, Long>> shares = new LinkedHashMap<>();

    static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    Extra extra(Product p) {
        return extras.computeIfAbsent(p.spuNo, Extra::new);
    }

    Store store(String storeNo) {
        return storeNo == null ? null : stores.get(storeNo);
    }

    /** The store an account owns, or null. */
    Store storeOf(String customerNo) {
        for (Store s : stores.values()) {
            if (!s.ownerCustomerNo.isEmpty() && s.ownerCustomerNo.equals(customerNo)) {
                return s;
            }
        }
        return null;
    }

    Store selfStore() {
        for (Store s : stores.values()) {
            if (s.selfSustainment) {
                return s;
            }
        }
        return null;
    }

    /** The lowest SKU price (the list price of the product). */
    double minPrice(Product p) {
        double min = Double.MAX_VALUE;
        for (Sku k : extra(p).skus) {
            min = Math.min(min, k.priceSales);
        }
        return min == Double.MAX_VALUE ? p.priceSales : min;
    }

    int stockOf(Product p) {
        int n = 0;
        for (Sku k : extra(p).skus) {
            n += Math.max(0, k.stock);
        }
        return extra(p).skus.isEmpty() ? p.stock : n;
    }

    /** Stock left of a variant. */
    static int stockOf(Sku k, Product p) {
        return Math.max(0, k.stock);
    }

    /** Takes stock from a SKU (negative gives it back), keeping the product's total in step. */
    void takeStock(Sku k, int quantity, State state) {
        k.stock -= quantity;
        k.soldOut = k.stock <= 0;
        Product p = state.products.get(k.spuNo);
        if (p != null) {
            p.stock = stockOf(p);
        }
    }

    /** Freight of an order line by its template: T01 is free from 99 yuan, else 8 yuan plus 2 per further piece. */
    static double freight(String templateNo, double amount, int quantity) {
        if ("T01".equals(templateNo) && amount >= FREE_FREIGHT_FROM) {
            return 0.0;
        }
        return BASE_FREIGHT + EXTRA_PIECE_FREIGHT * Math.max(0, quantity - 1);
    }

    void recordPurchase(String spuNo, String nickname, String photoKey, long at) {
        purchases.add(new Purchase(spuNo, nickname, photoKey, at));
    }

    LinkedHashMap<String, Long> favouritesOf(User u) {
        return favourites.computeIfAbsent(u.customerNo, k -> new LinkedHashMap<>());
    }

    int favouriteCount(String spuNo) {
        int n = 0;
        for (LinkedHashMap<String, Long> f : favourites.values()) {
            n += f.containsKey(spuNo) ? 1 : 0;
        }
        return n;
    }

    List<Comment> commentsOf(String spuNo) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.spuNo.equals(spuNo)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(b.at, a.at));
        return list;
    }

    // ---------------------------------------------------------------- seed

    void seed(State s) {
        seedSubCategories(s);
        seedSpecs(s);
        seedStores(s);
        seedBrands(s);
        seedComments(s);
        seedPurchasesAndGroups(s);
    }

    private void seedSubCategories(State s) {
        // subNo, name, parent, products
        String[][] subs = {
            {"C0101", "耳机音箱", "C01", "SPU1001"}, {"C0102", "充电配件", "C01", "SPU1002"},
            {"C0103", "智能穿戴", "C01", "SPU1003"},
            {"C0201", "厨房电器", "C02", "SPU2001,SPU2003"}, {"C0202", "生活电器", "C02", "SPU2002"},
            {"C0301", "米面粮油", "C03", "SPU3001"}, {"C0302", "休闲零食", "C03", "SPU3002"},
            {"C0303", "新鲜水果", "C03", "SPU3003"}, {"C0304", "调味酱料", "C03", ""},
            {"C0401", "面部护肤", "C04", "SPU4001,SPU4002"}, {"C0402", "防晒隔离", "C04", "SPU4003"},
            {"C0501", "男女上装", "C05", "SPU5001"}, {"C0502", "运动鞋", "C05", "SPU5002"},
            {"C0503", "箱包", "C05", "SPU5003"},
            {"C0601", "清洁用品", "C06", "SPU6001"}, {"C0602", "床上用品", "C06", "SPU6002"},
            {"C0603", "餐具厨具", "C06", "SPU6003"},
            {"C0701", "童装", "C07", "SPU7001"}, {"C0702", "益智玩具", "C07", "SPU7002"},
            {"C0703", "童书绘本", "C07", "SPU7005"}, {"C0704", "喂养用品", "C07", "SPU7003,SPU7004"},
        };
        Map<String, Integer> sortInParent = new LinkedHashMap<>();
        for (String[] sub : subs) {
            int sort = sortInParent.merge(sub[2], 1, Integer::sum);
            s.categories.put(sub[0], new Category(sub[0], sub[1], sub[2], sort));
            for (String spuNo : sub[3].split(",")) {
                Product p = s.products.get(spuNo);
                if (p != null) {
                    extra(p).subCategoryNo = sub[0];
                }
            }
        }
    }

    private void seedSpecs(State s) {
        // spuNo, brand, spec groups ("key:val,val+extra;key:..."), productSource, template, limit per order
        Object[][] rows = {
            {"SPU1001", "青柠", "颜色:曜石黑,珍珠白,薄荷绿", 1, "T01", 0},
            {"SPU1002", "星河", "颜色:黑色,白色", 2, "T01", 0},
            {"SPU1003", "惊喜汇", "颜色:黑色,粉色;版本:标准版,NFC版+30", 1, "T01", 0},
            {"SPU2001", "暖阳", "颜色:白色,灰色", 1, "T01", 0},
            {"SPU2002", "清风", "规格:标准款,增强款+200", 1, "T01", 0},
            {"SPU2003", "暖阳", "颜色:白色", 2, "T02", 0},
            {"SPU3001", "惊喜汇", "重量:5kg,10kg+62", 1, "T01", 5},
            {"SPU3002", "果仁坊", "规格:30包,60包+89", 2, "T01", 0},
            {"SPU3003", "赣南果园", "规格:5斤装,10斤装+30", 2, "T02", 3},
            {"SPU4001", "惊喜汇", "规格:50g", 1, "T01", 0},
            {"SPU4002", "净颜", "规格:120g,2支装+49", 1, "T02", 0},
            {"SPU4003", "净颜", "规格:150ml", 1, "T02", 0},
            {"SPU5001", "棉语", "颜色:白色,黑色,灰色;尺码:S,M,L,XL+10", 2, "T02", 0},
            {"SPU5002", "疾风", "颜色:黑色,白色;尺码:39,40,41,42,43", 1, "T01", 0},
            {"SPU5003", "惊喜汇", "颜色:黑色,灰色", 1, "T01", 0},
            {"SPU6001", "洁家", "规格:10条装,20条装+15", 2, "T02", 0},
            {"SPU6002", "眠享", "规格:标准款", 1, "T01", 0},
            {"SPU6003", "瓷韵", "颜色:米白,雾蓝", 1, "T01", 0},
            {"SPU7001", "贝贝熊", "尺码:59cm,66cm,73cm", 1, "T02", 0},
            {"SPU7002", "乐高拼", "规格:200粒,400粒+80", 1, "T01", 0},
            {"SPU7003", "贝贝熊", "颜色:粉色,蓝色", 2, "T02", 0},
            {"SPU7004", "惊喜汇", "颜色:粉色,蓝色", 1, "T02", 0},
            {"SPU7005", "小书虫", "规格:10册", 1, "T01", 0},
        };
        for (Object[] r : rows) {
            Product p = s.products.get((String) r[0]);
            if (p == null) {
                continue;
            }
            Extra e = extra(p);
            e.brandName = (String) r[1];
            e.productSource = (Integer) r[3];
            e.templateNo = (String) r[4];
            e.limitNum = (Integer) r[5];
            for (String group : ((String) r[2]).split(";")) {
                String[] kv = group.split(":", 2);
                SpecGroup g = new SpecGroup(kv[0]);
                for (String v : kv[1].split(",")) {
                    int plus = v.indexOf('+');
                    g.vals.add(plus < 0 ? v : v.substring(0, plus));
                    g.extras.add(plus < 0 ? 0.0 : Double.parseDouble(v.substring(plus + 1)));
                }
                e.specs.add(g);
            }
            buildSkus(p, e);
        }
    }

    /** One SKU per combination of values; the product's stock is spread over them, the last of four or more sold out. */
    private void buildSkus(Product p, Extra e) {
        List<int[]> combos = new ArrayList<>();
        combos.add(new int[0]);
        for (SpecGroup g : e.specs) {
            List<int[]> next = new ArrayList<>();
            for (int[] c : combos) {
                for (int i = 0; i < g.vals.size(); i++) {
                    int[] n = java.util.Arrays.copyOf(c, c.length + 1);
                    n[c.length] = i;
                    next.add(n);
                }
            }
            combos = next;
        }
        int each = Math.max(1, p.stock / combos.size());
        int seq = 0;
        for (int[] c : combos) {
            StringBuilder index = new StringBuilder();
            StringBuilder feat = new StringBuilder();
            double extra = 0;
            for (int g = 0; g < c.length; g++) {
                SpecGroup group = e.specs.get(g);
                index.append(g == 0 ? "" : "-").append(c[g] + 1);
                feat.append(g == 0 ? "" : ";").append(group.keyName).append(':').append(group.vals.get(c[g]));
                extra += group.extras.get(c[g]);
            }
            seq++;
            int stock = combos.size() >= 4 && seq == combos.size() ? 0 : each;
            String skuNo = p.spuNo.replace("SPU", "SKU") + String.format("%02d", seq);
            String image = "p/" + p.spuNo + (c.length == 0 || c[0] == 0 ? "" : "-v" + (c[0] + 1));
            Sku k = new Sku(skuNo, p.spuNo, index.toString(), feat.toString(), p.priceSales + extra,
                p.priceCost + extra, stock, e.limitNum, image);
            e.skus.add(k);
            skus.put(skuNo, k);
        }
        p.stock = stockOf(p);
    }

    private void seedStores(State s) {
        long day = 24L * 3600 * 1000;
        User owner = s.usersByPhone.get("13900000000");
        Store self = new Store(Shopping.DEFAULT_STORE_NO, Shopping.DEFAULT_STORE_NAME, "惊喜汇", "惊喜汇官方", "", 4,
            "jxh_official", s.now() - 400 * day, true);
        Store own = ownerStore(s, owner, 2, "wxd_shop", s.now() - 90 * day);
        Store digital = ownerStore(s, storeOwner(s, "13700000001", "青柠数码", "李青柠"), 3, "qn_digital",
            s.now() - 200 * day);
        Store beauty = ownerStore(s, storeOwner(s, "13700000002", "悦美", "赵悦"), 1, "",
            s.now() - 30 * day);
        for (Store st : new Store[] {self, own, digital, beauty}) {
            stores.put(st.storeNo, st);
        }
        for (Product p : s.products.values()) {
            self.spuNos.add(p.spuNo);
            String top = p.categoryNo;
            Store home;
            if (top.equals("C01") || top.equals("C02")) {
                home = digital;
            } else if (top.equals("C04") || top.equals("C05")) {
                home = beauty;
            } else {
                home = own;
            }
            home.spuNos.add(p.spuNo);
            extra(p).storeNo = p.ownBrand ? self.storeNo : home.storeNo;
        }
    }

    /** A store owner's account (customerType 3), made when the phone has none. */
    private static User storeOwner(State s, String phone, String nickname, String realName) {
        User u = s.usersByPhone.get(phone);
        if (u == null) {
            u = s.createUser(phone);
            u.nickname = nickname;
            u.customerName = realName;
            u.customerType = 3;
            u.memberType = 1;
            u.realStatus = 1;
        }
        return u;
    }

    private static Store ownerStore(State s, User owner, int level, String wechatId, long createdAt) {
        return new Store(owner.customerNo, owner.nickname + "的小店", owner.customerName, owner.nickname,
            owner.customerNo, level, wechatId, createdAt, false);
    }

    private void seedBrands(State s) {
        Brand own = new Brand("H01", "惊喜汇自营品牌专区", "自有品牌 品质优选");
        Brand appliance = new Brand("H02", "暖阳家电品牌馆", "厨房好物 温暖到家");
        for (Product p : s.products.values()) {
            if (p.ownBrand) {
                own.spuNos.add(p.spuNo);
            }
            if (p.categoryNo.equals("C02")) {
                appliance.spuNos.add(p.spuNo);
            }
        }
        brands.put(own.homeNo, own);
        brands.put(appliance.homeNo, appliance);
    }

    private void seedComments(State s) {
        String[] names = {"小鹿", "阿杰", "晴天", "橙子", "木木", "大熊", "苏苏", "老周"};
        String[][] texts = {
            {"质量很好，做工精细，和描述一致，会回购。", "5"},
            {"物流很快，包装完好，性价比高。", "5"},
            {"用了一周，整体满意，细节还可以更好。", "4"},
            {"颜色和图片有点色差，其他还行。", "3"},
            {"客服态度好，发货及时，推荐购买。", "5"},
            {"一般般吧，价格有点小贵。", "2"},
            {"第二次买了，一如既往的好。", "5"},
            {"包装有点破损，东西没问题。", "3"},
        };
        long hour = 3600L * 1000;
        int i = 0;
        for (Product p : s.products.values()) {
            int count = (i * 3) % 9;
            Extra e = extra(p);
            for (int c = 0; c < count; c++) {
                String[] t = texts[(i + c) % texts.length];
                Sku k = e.skus.get(c % e.skus.size());
                Comment cm = new Comment(p.spuNo, names[(i + c) % names.length] + "**",
                    "p/avatar-" + ((i + c) % names.length), k.feat, t[0], Integer.parseInt(t[1]),
                    s.now() - (c + 1) * 26 * hour - i * hour);
                if ((i + c) % 3 == 0) {
                    cm.imageKeys.add("p/comment-" + p.spuNo + "-" + c + "-1");
                    cm.imageKeys.add("p/comment-" + p.spuNo + "-" + c + "-2");
                }
                if (cm.stars <= 3) {
                    cm.reply = "亲，非常抱歉给您带来不便，我们会继续改进。";
                }
                comments.add(cm);
            }
            i++;
        }
    }

    private void seedPurchasesAndGroups(State s) {
        String[] names = {"用户8123", "用户5520", "用户9031", "用户1274", "用户6618"};
        long minute = 60L * 1000;
        int i = 0;
        for (Product p : s.products.values()) {
            Extra e = extra(p);
            if (p.hot || e.productSource == 2) {
                for (int n = 0; n < 3; n++) {
                    recordPurchase(p.spuNo, names[(i + n) % names.length], "p/avatar-" + ((i + n) % 8),
                        s.now() - (5 + 17 * n + i) * minute);
                }
            }
            if (e.productSource == 2) {
                e.groupMax = 5 + i % 3;
                e.groupJoined = 2 + i % 3;
                e.groupEnds = s.now() + (6 + i % 5) * 60 * minute;
            }
            i++;
        }
    }
}
