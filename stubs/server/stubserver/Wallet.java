// Part of the stand-in for the app's server (which cannot be had): the wallet — balance, income and
// withdrawal records (BalanceDetailsActivity), the withdrawal fee and request (WithdrawalActivity),
// real-name identity with bank card (RealNameAuthenActivity, SelectBankActivity) and the two ID
// pictures (IdCardActivity). A store owner's income is the seed below plus the profit of every paid
// line bought in the owner's store (ShopOrders.profit); a withdrawal takes its amount off the balance
// at once and stays "申请中" until the platform pays it.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Wallet {
    /** MyParms.CENTER_BALANCE */
    static final String CENTER_BALANCE = "shop/customer/center/balance";
    /** MyParms.INCOME_DETAIL */
    static final String INCOME_DETAIL = "shop/customer/center/incomeDetail";
    /** MyParms.PAYMENT_FEE */
    static final String PAYMENT_FEE = "shop/withdraw/payment/fee";
    /** MyParms.WITHDRAW_PAYMENT */
    static final String WITHDRAW_PAYMENT = "shop/withdraw/payment";
    /** MyParms.REALNAME_DETAIL */
    static final String REALNAME_DETAIL = "shop/customer/realname/detail";
    /** MyParms.REAL_NAME */
    static final String REAL_NAME = "shop/customer/realname/add";
    /** MyParms.BANK_LIST */
    static final String BANK_LIST = "shop/realname/banklist";
    /** MyParms.FILE_UPLOAD_NEW */
    static final String FILE_UPLOAD_NEW = "shop/file/upload/new";
    /** MyParms.PERS_REGISTER */
    static final String PERS_REGISTER = "shop/withdraw/pers/register";

    /** Record types (IncomeShopBean.sourceType): 1 order profit, 2 member award, 3 withdrawal, 5 past withdrawal. */
    static final int ORDER_PROFIT = 1;
    static final int MEMBER_AWARD = 2;
    static final int WITHDRAWAL = 3;
    static final int PAST_WITHDRAWAL = 5;
    /** Withdrawal states (rawStatus): 1 applied, 2 paying, 3 paid, 4 failed. */
    static final int APPLIED = 1;
    static final int PAID = 3;
    static final int FAILED = 4;

    static final double MIN_WITHDRAW = 50;
    /** The fee: 1% of the amount, at least 1 yuan. */
    static final double FEE_RATE = 0.01;
    static final double MIN_FEE = 1;
    /** Identity checks an account may fail before real-name entry locks. */
    static final int REALNAME_TIMES = 3;
    /** SMS purpose of the reserved phone's code (VERIFICATION_CODE sendType 2). */
    static final int SEND_REAL_NAME = 2;

    static final String[][] BANKS = {
        {"ICBC", "中国工商银行"}, {"ABC", "中国农业银行"}, {"BOC", "中国银行"}, {"CCB", "中国建设银行"},
        {"CMB", "招商银行"}, {"BOCOM", "交通银行"}, {"PSBC", "中国邮政储蓄银行"},
    };

    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,15}");
    private static final Pattern CERT = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern CARD = Pattern.compile("\\d{12,19}");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** One row of the wallet's records. */
    static final class Entry {
        final int sourceType;
        final double income;
        final long at;
        final String shopName;
        final String rawTitle;
        int rawStatus;

        Entry(int sourceType, double income, long at, String shopName, String rawTitle, int rawStatus) {
            this.sourceType = sourceType;
            this.income = income;
            this.at = at;
            this.shopName = shopName;
            this.rawTitle = rawTitle;
            this.rawStatus = rawStatus;
        }

        boolean isWithdrawal() {
            return sourceType == WITHDRAWAL || sourceType == PAST_WITHDRAWAL;
        }
    }

    /** The verified identity and bank card of an account, and its ID pictures. */
    static final class Identity {
        String name = "";
        String certNo = "";
        String cardName = "";
        String cardType = "";
        String cardNo = "";
        String phoneNo = "";
        String frontUrl = "";
        String backUrl = "";
    }

    /** What the wallet keeps per account (State.wallet). */
    static final class Book {
        /** customerNo -> stored records (seed and withdrawals); order profits are read from the orders. */
        final Map<String, List<Entry>> entries = new HashMap<>();
        final Map<String, Identity> identities = new HashMap<>();
        /** customerNo -> identity checks left. */
        final Map<String, Integer> timesLeft = new HashMap<>();

        List<Entry> of(String customerNo) {
            return entries.computeIfAbsent(customerNo, k -> new ArrayList<>());
        }

        /** Seed: each verified store owner has a bank card, ID pictures and some earlier income. */
        void seed(State s) {
            long day = 24 * 3600 * 1000L;
            String[] cards = {"6225880212345673", "6217000000123451", "6222021000000005"};
            String[][] banks = {BANKS[4], BANKS[3], BANKS[0]};
            int i = 0;
            for (User u : s.usersByPhone.values()) {
                if (!u.isStore() || u.realStatus != 1) {
                    continue;
                }
                Identity id = new Identity();
                id.name = u.customerName;
                id.certNo = "44030519900101123X";
                id.cardType = banks[i % banks.length][0];
                id.cardName = banks[i % banks.length][1];
                id.cardNo = cards[i % cards.length];
                id.phoneNo = u.phone;
                id.frontUrl = s.imageUrl("nav/id-front-" + u.customerNo);
                id.backUrl = s.imageUrl("nav/id-back-" + u.customerNo);
                identities.put(u.customerNo, id);
                u.bankName = id.cardName;
                u.bankCardNo = id.cardNo;
                List<Entry> list = of(u.customerNo);
                list.add(new Entry(MEMBER_AWARD, 300.00, s.now() - 40 * day, "", "", 0));
                list.add(new Entry(ORDER_PROFIT, 988.50, s.now() - 35 * day, u.nickname + "的小店", "", 0));
                list.add(new Entry(PAST_WITHDRAWAL, 200.00, s.now() - 30 * day, "", "提现到" + id.cardName, PAID));
                i++;
            }
        }
    }

    private Wallet() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(CENTER_BALANCE, Wallet::centerBalance);
        actions.put(INCOME_DETAIL, Wallet::incomeDetail);
        actions.put(PAYMENT_FEE, Wallet::paymentFee);
        actions.put(WITHDRAW_PAYMENT, Wallet::withdraw);
        actions.put(REALNAME_DETAIL, Wallet::realNameDetail);
        actions.put(REAL_NAME, Wallet::realName);
        actions.put(BANK_LIST, Wallet::bankList);
        actions.put(FILE_UPLOAD_NEW, Wallet::upload);
        actions.put(PERS_REGISTER, Wallet::register);
    }

    // ------------------------------------------------------------------ reads other areas use

    /** Stored records plus one profit row per paid order placed with the account's store, newest first. */
    static List<Entry> entries(State s, User u) {
        List<Entry> list = new ArrayList<>(s.wallet.of(u.customerNo));
        Catalogue.Store st = s.catalogue.storeOf(u.customerNo);
        if (st != null) {
            Map<String, Double> sums = new HashMap<>();
            for (Shopping.Record rec : Stores.paidRecords(s, st, 0)) {
                sums.merge(rec.order.orderNo, ShopOrders.profit(s, st, rec), Double::sum);
            }
            for (Map.Entry<String, Double> e : sums.entrySet()) {
                Shopping.Order o = s.shopping.orders.get(e.getKey());
                list.add(new Entry(ORDER_PROFIT, Shopping.round(e.getValue()), o.placedAt, st.name(s), "", 0));
            }
        }
        list.sort((a, b) -> Long.compare(b.at, a.at));
        return list;
    }

    /** Brings the account's balance and income totals (read by DETAIL_INFO, the shop tab...) up to date. */
    static void sync(State s, User u) {
        double income = 0;
        double out = 0;
        for (Entry e : entries(s, u)) {
            if (e.isWithdrawal()) {
                out += e.rawStatus == FAILED ? 0 : e.income;
            } else {
                income += e.income;
            }
        }
        u.totalIncome = Shopping.round(income);
        u.recordedIncome = Shopping.round(income);
        u.balance = Shopping.round(income - out);
    }

    /** customerInfoStatus: 2 identity not verified, 3 ID pictures missing, 0 complete. */
    static int infoStatus(State s, User u) {
        if (u.realStatus != 1) {
            return 2;
        }
        Identity id = s.wallet.identities.get(u.customerNo);
        return id == null || id.frontUrl.isEmpty() || id.backUrl.isEmpty() ? 3 : 0;
    }

    /** The withdrawal waiting to be paid, or null. */
    static Entry pending(State s, User u) {
        for (Entry e : s.wallet.of(u.customerNo)) {
            if (e.sourceType == WITHDRAWAL && e.rawStatus < PAID) {
                return e;
            }
        }
        return null;
    }

    static int timesLeft(State s, User u) {
        return s.wallet.timesLeft.getOrDefault(u.customerNo, REALNAME_TIMES);
    }

    static boolean inWindow(State s) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(s.now());
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day >= Users.WITHDRAW_FROM_DAY && day <= Users.WITHDRAW_TO_DAY;
    }

    // ------------------------------------------------------------------ wallet

    /** Body: customerNo. Top-level balance: what may be withdrawn now. */
    static JSONObject centerBalance(Req r) {
        User u = r.user();
        sync(r.state, u);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("balance", u.balance);
        reply.put("totalIncome", u.totalIncome);
        return reply;
    }

    /** Body: customerNo, commType (the tab: 0 all, 1 income, 2 withdrawals), page. dataList: IncomeShopBean rows. */
    static JSONObject incomeDetail(Req r) {
        State s = r.state;
        User u = r.user();
        int commType = r.integer("commType", 0);
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries(s, u)) {
            if (commType == 0 || (commType == 1) != e.isWithdrawal()) {
                list.add(e);
            }
        }
        int from = (r.pageNum() - 1) * r.pageSize();
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(list.size(), from + r.pageSize()); i++) {
            Entry e = list.get(i);
            JSONObject o = new JSONObject(true);
            o.put("sourceType", e.sourceType);
            o.put("income", e.income);
            o.put("datetime", Shopping.time(e.at));
            o.put("shopName", e.shopName);
            o.put("rawTitle", e.rawTitle);
            o.put("rawStatus", e.rawStatus);
            o.put("sendStatus", 1);
            rows.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", rows);
        reply.put("total", list.size());
        return reply;
    }

    private static double amount(Req r) {
        try {
            return Double.parseDouble(r.str("withdrawAmt"));
        } catch (NumberFormatException e) {
            throw ApiError.fail("请输入正确的提现金额");
        }
    }

    static double fee(double amount) {
        return Shopping.round(Math.max(MIN_FEE, amount * FEE_RATE));
    }

    /** Body: withdrawAmt, customerNo. withdrawFee: the fee on that amount, actualAmt what reaches the card. */
    static JSONObject paymentFee(Req r) {
        r.user();
        double amt = amount(r);
        if (amt <= 0) {
            throw ApiError.fail("请输入正确的提现金额");
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("withdrawFee", fee(amt));
        reply.put("actualAmt", Shopping.round(Math.max(0, amt - fee(amt))));
        return reply;
    }

    /**
     * Body: withdrawAmt, customerNo. Asks to pay the amount to the account's bank card: the account must
     * be verified with its ID pictures, inside the monthly window, with no request waiting, and the amount
     * between 50 and the balance. The balance drops at once; the record shows "申请中".
     */
    static JSONObject withdraw(Req r) {
        State s = r.state;
        User u = r.user();
        double amt = amount(r);
        if (amt <= 0) {
            throw ApiError.fail("请输入正确的提现金额");
        }
        if (infoStatus(s, u) != 0) {
            throw ApiError.fail("请先完成实名认证");
        }
        if (u.bankCardNo.isEmpty()) {
            throw ApiError.fail("请先绑定银行卡");
        }
        if (u.memberType == 0 && !u.isStore()) {
            throw ApiError.fail("升级为大会员可获得提现特权");
        }
        if (pending(s, u) != null) {
            throw ApiError.fail("您已申请提现，提现后48小时内到账，请耐心等候哦~");
        }
        if (!inWindow(s)) {
            throw ApiError.fail("暂未到达提现时间，每月10-15号可申请提现");
        }
        if (amt < MIN_WITHDRAW) {
            throw ApiError.fail("最低提现金额为50元");
        }
        sync(s, u);
        if (amt > u.balance) {
            throw ApiError.fail("提现金额超出可提现余额");
        }
        String card = u.bankCardNo.substring(Math.max(0, u.bankCardNo.length() - 4));
        s.wallet.of(u.customerNo).add(new Entry(WITHDRAWAL, Shopping.round(amt), s.now(), "",
            "提现到" + u.bankName + "(" + card + ")", APPLIED));
        sync(s, u);
        JSONObject reply = Reply.ok("提现申请已提交");
        reply.put("withdrawFee", fee(amt));
        reply.put("balance", u.balance);
        return reply;
    }

    // ------------------------------------------------------------------ identity

    /** Body: sendType. Data (AuthBean): the verified identity, ID and card numbers masked. */
    static JSONObject realNameDetail(Req r) {
        User u = r.user();
        Identity id = r.state.wallet.identities.get(u.customerNo);
        if (u.realStatus != 1 || id == null) {
            throw ApiError.fail("您还未实名认证");
        }
        JSONObject d = new JSONObject(true);
        d.put("name", id.name);
        d.put("certNo", id.certNo.substring(0, 6) + "********" + id.certNo.substring(14));
        d.put("cardName", id.cardName);
        d.put("cardNo", id.cardNo.substring(0, 4) + " **** **** " + id.cardNo.substring(id.cardNo.length() - 4));
        d.put("phoneNo", id.phoneNo.substring(0, 3) + "****" + id.phoneNo.substring(7));
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** dataList of BankBean: name, type (sent back as cardType), bankImg. */
    static JSONObject bankList(Req r) {
        JSONArray list = new JSONArray();
        for (String[] b : BANKS) {
            JSONObject o = new JSONObject(true);
            o.put("name", b[1]);
            o.put("type", b[0]);
            o.put("bankImg", r.state.imageUrl("nav/bank-" + b[0]));
            list.add(o);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("dataList", list);
        return reply;
    }

    /**
     * Body: name, certNo, cardName, cardType, cardNo, phoneNo (the card's reserved phone) and
     * verificationCode (sent to it, sendType 2). A wrong code or a malformed field is refused; an
     * identity that fails the check (ID number checksum, card number checksum) answers status 2
     * with the checks left (times); a passing one answers status 1 and verifies the account.
     */
    static JSONObject realName(Req r) {
        State s = r.state;
        User u = r.user();
        if (u.realStatus == 1) {
            throw ApiError.fail("您已完成实名认证");
        }
        int left = timesLeft(s, u);
        if (left <= 0) {
            throw ApiError.fail("认证次数已用完，请联系客服");
        }
        String name = r.str("name");
        String certNo = r.str("certNo").toUpperCase();
        String cardName = r.str("cardName");
        String cardType = r.str("cardType");
        String cardNo = r.str("cardNo").replace(" ", "");
        String phone = r.str("phoneNo");
        if (!NAME.matcher(name).matches()) {
            throw ApiError.fail("请输入正确的姓名");
        }
        if (!CERT.matcher(certNo).matches()) {
            throw ApiError.fail("请输入正确的身份证号");
        }
        String bank = null;
        for (String[] b : BANKS) {
            if (b[1].equals(cardName) && (cardType.isEmpty() || b[0].equals(cardType))) {
                bank = b[0];
            }
        }
        if (bank == null) {
            throw ApiError.fail("请选择开户银行");
        }
        if (!CARD.matcher(cardNo).matches()) {
            throw ApiError.fail("请输入正确的银行卡号");
        }
        if (!MOBILE.matcher(phone).matches()) {
            throw ApiError.fail("手机号码有误");
        }
        String code = r.str("verificationCode");
        if (code.isEmpty()) {
            throw ApiError.fail("验证码不能为空");
        }
        s.useSmsCode(phone, SEND_REAL_NAME, code);
        String failed = !certOk(certNo) ? "身份证号码校验失败，请核对后重试"
            : !luhn(cardNo) ? "银行卡号校验失败，请核对后重试" : null;
        if (failed != null) {
            s.wallet.timesLeft.put(u.customerNo, left - 1);
            JSONObject reply = Reply.ok(failed);
            reply.put("status", 2);
            reply.put("times", left - 1);
            return reply;
        }
        Identity id = s.wallet.identities.computeIfAbsent(u.customerNo, k -> new Identity());
        id.name = name;
        id.certNo = certNo;
        id.cardName = cardName;
        id.cardType = bank;
        id.cardNo = cardNo;
        id.phoneNo = phone;
        u.customerName = name;
        u.realStatus = 1;
        u.bankName = cardName;
        u.bankCardNo = cardNo;
        JSONObject reply = Reply.ok("认证成功");
        reply.put("status", 1);
        reply.put("times", left);
        return reply;
    }

    /** GB 11643 check digit of an 18-digit ID number. */
    static boolean certOk(String certNo) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (certNo.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == certNo.charAt(17);
    }

    static boolean luhn(String no) {
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Multipart body: customerNo, file (one picture). Top-level fileUrl: [its address]. */
    static JSONObject upload(Req r) {
        User u = r.userOrNull();
        if (u == null) {
            u = r.state.userByCustomerNo(r.str("customerNo"));
        }
        if (u == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        JSONArray files = r.body.getJSONArray("file");
        if (files == null || files.isEmpty()) {
            throw ApiError.fail("请选择要上传的图片");
        }
        JSONArray urls = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (f.getIntValue("size") > Reviews.MAX_IMAGE_BYTES) {
                throw ApiError.fail("图片不能超过5M");
            }
            if (!f.getBooleanValue("image")) {
                throw ApiError.fail("图片格式有误，请重新选择");
            }
            urls.add(r.state.imageUrl(f.getString("key")));
        }
        JSONObject reply = Reply.ok("上传成功");
        reply.put("fileUrl", urls);
        return reply;
    }

    /**
     * Body: cardFrontUrl, cardBackUrl (pictures uploaded here), customerNo. Registers the verified
     * account's ID pictures for withdrawals. signUrl: "" (no contract to sign here).
     */
    static JSONObject register(Req r) {
        State s = r.state;
        User u = r.user();
        if (u.realStatus != 1) {
            throw ApiError.fail("请先完成实名认证");
        }
        String front = r.str("cardFrontUrl");
        String back = r.str("cardBackUrl");
        String uploads = s.root + "img/up/";
        if (!front.startsWith(uploads) || !back.startsWith(uploads)) {
            throw ApiError.fail("请上传身份证正反面照片");
        }
        if (front.equals(back)) {
            throw ApiError.fail("身份证正反面不能是同一张照片");
        }
        Identity id = s.wallet.identities.computeIfAbsent(u.customerNo, k -> new Identity());
        id.frontUrl = front;
        id.backUrl = back;
        JSONObject reply = Reply.ok("提交成功");
        reply.put("signUrl", "");
        return reply;
    }
}
