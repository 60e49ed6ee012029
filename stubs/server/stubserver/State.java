// Stand-in for the app's server (which cannot be had): all in-memory state (users, SMS codes,
// catalogue, app releases) and the seed data built at start. Handlers read and change it under
// the server's lock, one request at a time.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {
    /** An SMS code sent to a phone for one purpose (sendType). */
    static final class SmsCode {
        final String phone;
        final int sendType;
        final String code;
        final long expiresAt;

        SmsCode(String phone, int sendType, String code, long expiresAt) {
            this.phone = phone;
            this.sendType = sendType;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** One published app version (APP_UPDATA). */
    static final class Release {
        final String versionNo;
        final int versionCode;
        /** Forced releases cannot be skipped (codVersionType 3); others are optional (1). */
        final boolean forced;
        final String title;
        final String desc;
        final String recordNo;

        Release(String versionNo, int versionCode, boolean forced, String title, String desc, String recordNo) {
            this.versionNo = versionNo;
            this.versionCode = versionCode;
            this.forced = forced;
            this.title = title;
            this.desc = desc;
            this.recordNo = recordNo;
        }
    }

    static final long SMS_VALID_MILLIS = 5 * 60 * 1000L;

    final SecureRandom random = new SecureRandom();
    /** Root address (http://127.0.0.1:port/), set once the server has bound its port. */
    String root = "http://127.0.0.1/";
    /** Added to the wall clock; tests move time forward with it (e.g. to expire a code). */
    long clockOffset = 0;

    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    /** Key: phone + "#" + sendType. */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** The last code sent to each phone, whatever its purpose. */
    final Map<String, SmsCode> lastSmsByPhone = new HashMap<>();
    final Map<String, Category> categories = new LinkedHashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final List<Release> releases = new ArrayList<>();
    /** Every action served, in order. */
    final List<String> calls = new ArrayList<>();
    /** Carts, addresses, coupons, orders and payments of the buyers (Cart, Addresses, Checkout, Orders). */
    final Shopping shopping = new Shopping();
    /** Sub-categories, SKUs, stores, brand areas, comments and favourites (Browse, Search, Details). */
    final Catalogue catalogue = new Catalogue();
    /** The store owners' side: visits to their stores, dealer and division bindings, awards (Stores). */
    final Stores.Data owners = new Stores.Data();
    /** After-sales requests, parcel scans, reviews and uploaded pictures (AfterSale, Reviews). */
    final AfterSale.Book orderCare = new AfterSale.Book();
    /** Campaigns, flash sales, red packets, prizes (Campaign), made when first needed. */
    Campaign campaign;
    /** Wallet records, identities and bank cards (Wallet). */
    final Wallet.Book wallet = new Wallet.Book();
    /** Teams, groups, join requests and quota claims (Team), made when first needed. */
    Team.Book teams;
    private int nextCustomerSeq = 1;

    State() {
        seedCatalogue();
        seedUsers();
        catalogue.seed(this);
        wallet.seed(this);
        releases.add(new Release("1.7.1", 64, false, "发现新版本 1.7.1", "性能优化与问题修复", "R0064"));
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Address of a generated picture served by this server under /img/. */
    String imageUrl(String key) {
        return root + "img/" + key + ".png";
    }

    // ---------------------------------------------------------------- users

    User createUser(String phone) {
        String customerNo = String.format("C%09d", nextCustomerSeq++);
        String invite = inviteCode();
        User u = new User(customerNo, phone, invite, now());
        usersByPhone.put(phone, u);
        return u;
    }

    /** Starts a new session for the user, ending the previous one. */
    String signIn(User u) {
        if (u.token != null) {
            usersByToken.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(u.token, u);
        return u.token;
    }

    User userByCustomerNo(String customerNo) {
        for (User u : usersByPhone.values()) {
            if (u.customerNo.equals(customerNo)) {
                return u;
            }
        }
        return null;
    }

    /** Number of accounts this user invited. */
    int invitedCount(User u) {
        int n = 0;
        for (User other : usersByPhone.values()) {
            if (u.customerNo.equals(other.invitedBy)) {
                n++;
            }
        }
        return n;
    }

    /** A new 6-character invite code no other account has. */
    private String inviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(letters.charAt(random.nextInt(letters.length())));
            }
            String code = sb.toString();
            boolean taken = false;
            for (User u : usersByPhone.values()) {
                taken |= u.invite.equals(code);
            }
            if (!taken) {
                return code;
            }
        }
    }

    // ---------------------------------------------------------------- SMS codes

    SmsCode issueSmsCode(String phone, int sendType) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        SmsCode sms = new SmsCode(phone, sendType, code, now() + SMS_VALID_MILLIS);
        smsCodes.put(phone + "#" + sendType, sms);
        lastSmsByPhone.put(phone, sms);
        return sms;
    }

    /**
     * Checks a code the user typed; a right code is used up. Throws the error the user sees
     * otherwise.
     */
    void useSmsCode(String phone, int sendType, String code) {
        SmsCode sms = smsCodes.get(phone + "#" + sendType);
        if (sms == null) {
            throw ApiError.fail("请先获取验证码");
        }
        if (now() > sms.expiresAt) {
            smsCodes.remove(phone + "#" + sendType);
            throw ApiError.fail("验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code)) {
            throw ApiError.fail("验证码错误");
        }
        smsCodes.remove(phone + "#" + sendType);
    }

    // ---------------------------------------------------------------- catalogue

    List<Category> topCategories() {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.parentCategoryNo.isEmpty()) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingInt(c -> c.sort));
        return list;
    }

    /** On-sale products of a category and its sub-categories, in home-page order. */
    List<Product> productsIn(String categoryNo) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            Category c = categories.get(p.categoryNo);
            boolean inside = p.categoryNo.equals(categoryNo) || (c != null && c.parentCategoryNo.equals(categoryNo));
            if (inside && p.onSale()) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt(p -> p.productSort));
        return list;
    }

    List<Product> onSaleProducts() {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.onSale()) {
                list.add(p);
            }
        }
        return list;
    }

    private void seedCatalogue() {
        String[][] cats = {
            {"C01", "手机数码"}, {"C02", "家用电器"}, {"C03", "食品生鲜"}, {"C04", "美妆个护"},
            {"C05", "服饰鞋包"}, {"C06", "家居日用"}, {"C07", "母婴玩具"},
        };
        for (int i = 0; i < cats.length; i++) {
            categories.put(cats[i][0], new Category(cats[i][0], cats[i][1], "", i + 1));
        }
        // spuNo, categoryNo, title, spec, price, list price, sold, stock, flags (h hot, n new, o own brand)
        Object[][] rows = {
            {"SPU1001", "C01", "青柠无线蓝牙耳机", "降噪 / 续航30小时", 199.0, 299.0, 1520, 300, "h"},
            {"SPU1002", "C01", "星河快充充电宝 20000mAh", "双向快充 / 轻薄", 129.0, 169.0, 860, 200, "n"},
            {"SPU1003", "C01", "晨光智能手环 6", "心率血氧 / 防水", 239.0, 279.0, 640, 150, "o"},
            {"SPU2001", "C02", "暖阳破壁料理机", "1.75L / 8档调速", 399.0, 599.0, 410, 80, "h"},
            {"SPU2002", "C02", "清风空气净化器", "除甲醛 / 静音", 899.0, 1299.0, 230, 40, "n"},
            {"SPU2003", "C02", "小暖电热水壶", "1.7L / 304不锈钢", 89.0, 119.0, 1980, 500, ""},
            {"SPU3001", "C03", "高山有机大米 5kg", "东北五常 / 当季新米", 69.9, 89.0, 3210, 1000, "ho"},
            {"SPU3002", "C03", "每日坚果 30包", "混合坚果 / 独立包装", 99.0, 139.0, 2750, 800, "h"},
            {"SPU3003", "C03", "赣南脐橙 5斤装", "现摘现发 / 果径75mm", 39.9, 59.9, 1890, 600, "n"},
            {"SPU4001", "C04", "水润保湿面霜 50g", "补水锁水 / 温和", 159.0, 229.0, 970, 260, "o"},
            {"SPU4002", "C04", "氨基酸洁面乳 120g", "温和清洁 / 不紧绷", 59.0, 79.0, 1340, 400, ""},
            {"SPU4003", "C04", "清爽防晒喷雾 150ml", "SPF50+ / 防水防汗", 89.0, 129.0, 760, 300, "n"},
            {"SPU5001", "C05", "纯棉短袖T恤", "新疆长绒棉 / 多色", 79.0, 129.0, 2210, 900, "h"},
            {"SPU5002", "C05", "轻便休闲运动鞋", "透气网面 / 防滑", 259.0, 359.0, 540, 120, ""},
            {"SPU5003", "C05", "简约双肩通勤包", "防泼水 / 15.6寸", 169.0, 239.0, 430, 150, "o"},
            {"SPU6001", "C06", "加厚竹纤维抹布 10条", "吸水不掉毛", 19.9, 29.9, 5120, 3000, "h"},
            {"SPU6002", "C06", "记忆棉护颈枕", "慢回弹 / 可拆洗", 129.0, 199.0, 680, 200, "n"},
            {"SPU6003", "C06", "北欧陶瓷餐具套装", "16件套 / 可微波", 199.0, 289.0, 350, 90, ""},
            {"SPU7001", "C07", "婴儿纯棉连体衣", "A类面料 / 3件装", 99.0, 149.0, 1260, 400, "h"},
            {"SPU7002", "C07", "益智积木 200粒", "大颗粒 / 环保材质", 129.0, 169.0, 890, 260, "n"},
            {"SPU7003", "C07", "宝宝辅食研磨碗", "硅胶吸盘 / 防摔", 49.0, 69.0, 1470, 500, ""},
            {"SPU7004", "C07", "儿童保温水杯 400ml", "316不锈钢 / 吸管", 79.0, 109.0, 1030, 350, "o"},
            {"SPU7005", "C07", "早教点读绘本 10册", "中英双语 / 可点读", 159.0, 219.0, 620, 180, ""},
        };
        int sort = 0;
        for (Object[] r : rows) {
            Product p = new Product((String) r[0], (String) r[1], (String) r[2], (String) r[3],
                (Double) r[4], (Double) r[5], (Integer) r[6], (Integer) r[7], ++sort);
            String flags = (String) r[8];
            p.hot = flags.contains("h");
            p.isNew = flags.contains("n");
            p.ownBrand = flags.contains("o");
            products.put(p.spuNo, p);
        }
    }

    private void seedUsers() {
        User buyer = createUser("13800000000");
        buyer.nickname = "演示买家";
        buyer.password = "123456";
        User store = createUser("13900000000");
        store.nickname = "演示店主";
        store.password = "123456";
        store.customerType = 3;
        store.memberType = 1;
        store.customerName = "王小店";
        store.realStatus = 1;
    }
}
