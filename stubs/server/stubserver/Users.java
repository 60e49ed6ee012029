// Stand-in for the app's server (which cannot be had): login and account actions
// (SMS code, SMS / password / WeChat login, profile).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import java.util.Map;
import java.util.regex.Pattern;

final class Users {
    /** MyParms.VERIFICATION_CODE */
    static final String VERIFICATION_CODE = "shop/send/verificationCode";
    /** MyParms.CUSTOMER_LOGIN */
    static final String CUSTOMER_LOGIN = "shop/customer/login";
    /** MyParms.DETAIL_INFO */
    static final String DETAIL_INFO = "shop/customer/detailInfo/inquiry";
    /** MyParms.AUTH_BIND */
    static final String AUTH_BIND = "shop/customer/authBind";
    /** MyParms.CUSTOMER_MAINTENANCE */
    static final String CUSTOMER_MAINTENANCE = "shop/customer/maintenance";
    /** MyParms.CANCEL_ACCOUNT */
    static final String CANCEL_ACCOUNT = "shop/customer/cancel/account";
    /** MyParms.PAYMENT_LIMIT */
    static final String PAYMENT_LIMIT = "shop/withdraw/payment/limit";

    /** sendType of VERIFICATION_CODE: 1 login / register / bind phone, 2 real-name check, 4 account deletion. */
    static final int SEND_LOGIN = 1;
    static final int SEND_CANCEL_ACCOUNT = 4;

    /** authBit of the login reply: 1 the account has a phone, 2 sign-in complete. */
    static final int AUTH_PHONE = 1;
    static final int AUTH_DONE = 2;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private Users() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(VERIFICATION_CODE, Users::verificationCode);
        actions.put(CUSTOMER_LOGIN, Users::login);
        actions.put(DETAIL_INFO, Users::detailInfo);
        actions.put(AUTH_BIND, Users::authBind);
        actions.put(CUSTOMER_MAINTENANCE, Users::maintenance);
        actions.put(CANCEL_ACCOUNT, Users::cancelAccount);
        actions.put(PAYMENT_LIMIT, Users::paymentLimit);
    }

    /** Checks a phone number as the app's own messages do. */
    static String mobile(String phone) {
        if (phone.isEmpty()) {
            throw ApiError.fail("请输入手机号");
        }
        if (!MOBILE.matcher(phone).matches()) {
            throw ApiError.fail("手机号码有误");
        }
        return phone;
    }

    /** Body: mobile, sendType. Issues a fresh 6-digit code (replacing an earlier one of that purpose). */
    static JSONObject verificationCode(Req r) {
        String phone = mobile(r.str("mobile"));
        int sendType = r.integer("sendType", SEND_LOGIN);
        if (sendType == SEND_CANCEL_ACCOUNT && !r.state.usersByPhone.containsKey(phone)) {
            throw ApiError.fail("该手机号未注册");
        }
        State.SmsCode sms = r.state.issueSmsCode(phone, sendType);
        StubServer.log("[SMS] " + phone + " (sendType " + sendType + "): " + sms.code);
        return Reply.ok("验证码已发送");
    }

    /**
     * Body: loginType "1" (verificationCode + phoneNumber), "2" (password + phoneNumber) or "4"
     * (wxJsCode, optional phoneNumber). Reply: top-level token (and unionId/openId for an unbound
     * WeChat account) and data with the account.
     */
    static JSONObject login(Req r) {
        String loginType = r.str("loginType");
        switch (loginType) {
            case "1":
                return smsLogin(r);
            case "2":
                return passwordLogin(r);
            case "4":
                return wechatLogin(r);
            default:
                throw ApiError.fail("不支持的登录方式");
        }
    }

    private static JSONObject smsLogin(Req r) {
        String phone = r.str("phoneNumber");
        if (phone.isEmpty()) {
            throw ApiError.fail("电话号码不能为空");
        }
        mobile(phone);
        String code = r.str("verificationCode");
        if (code.isEmpty()) {
            throw ApiError.fail("验证码不能为空");
        }
        r.state.useSmsCode(phone, SEND_LOGIN, code);
        User u = r.state.usersByPhone.get(phone);
        boolean created = u == null;
        if (created) {
            u = r.state.createUser(phone);
        }
        return signedIn(r, u, created ? "注册成功" : "登录成功");
    }

    private static JSONObject passwordLogin(Req r) {
        String phone = r.str("phoneNumber");
        if (phone.isEmpty()) {
            throw ApiError.fail("账号不能为空");
        }
        String password = r.str("password");
        if (password.isEmpty()) {
            throw ApiError.fail("密码不能为空");
        }
        User u = r.state.usersByPhone.get(phone);
        if (u == null) {
            throw ApiError.fail("账号不存在，请使用验证码登录");
        }
        if (u.password == null) {
            throw ApiError.fail("该账号未设置密码，请使用验证码登录");
        }
        if (!u.password.equals(password)) {
            throw ApiError.fail("账号或密码错误");
        }
        return signedIn(r, u, "登录成功");
    }

    /**
     * The code stands for a WeChat identity (openId "wx_" + code). A bound account signs in; with a
     * phoneNumber (WeChatAuthorizationActivity) the identity is bound to that phone's account;
     * otherwise the reply carries unionId/openId and authBit 0 so the app asks to bind a phone.
     */
    private static JSONObject wechatLogin(Req r) {
        String code = r.str("wxJsCode");
        if (code.isEmpty() || "null".equals(code)) {
            throw ApiError.fail("微信授权失败，请重试");
        }
        String openId = "wx_" + code;
        for (User u : r.state.usersByPhone.values()) {
            if (openId.equals(u.wechatOpenId)) {
                return signedIn(r, u, "登录成功");
            }
        }
        String phone = r.str("phoneNumber");
        if (!phone.isEmpty() && !"null".equals(phone)) {
            mobile(phone);
            User u = r.state.usersByPhone.get(phone);
            if (u == null) {
                u = r.state.createUser(phone);
            }
            u.wechatOpenId = openId;
            u.wechatId = openId;
            return signedIn(r, u, "授权成功");
        }
        JSONObject reply = Reply.ok("请绑定手机号");
        reply.put("token", "");
        reply.put("unionId", "un_" + code);
        reply.put("openId", openId);
        JSONObject data = new JSONObject(true);
        data.put("customerNo", "");
        data.put("customerMobile", "");
        data.put("authBit", 0);
        reply.put("data", data);
        return reply;
    }

    /**
     * Body: phoneNumber, verificationCode (sendType 1), openId, unionId (from the unbound WeChat
     * login reply), authType, authOrg. Binds the WeChat identity to the phone's account (made when
     * the phone has none) and signs it in, as CUSTOMER_LOGIN does.
     */
    static JSONObject authBind(Req r) {
        String phone = r.str("phoneNumber");
        if (phone.isEmpty()) {
            throw ApiError.fail("请输入电话号码");
        }
        mobile(phone);
        String code = r.str("verificationCode");
        if (code.isEmpty()) {
            throw ApiError.fail("请输入验证码");
        }
        String openId = r.str("openId");
        if (openId.isEmpty() || "null".equals(openId)) {
            throw ApiError.fail("微信授权已失效，请重新登录");
        }
        User owner = r.state.usersByPhone.get(phone);
        for (User u : r.state.usersByPhone.values()) {
            if (openId.equals(u.wechatOpenId) && u != owner) {
                throw ApiError.fail("该微信已绑定其他手机号");
            }
        }
        if (owner != null && !owner.wechatOpenId.isEmpty() && !openId.equals(owner.wechatOpenId)) {
            throw ApiError.fail("该手机号已绑定其他微信");
        }
        r.state.useSmsCode(phone, SEND_LOGIN, code);
        if (owner == null) {
            owner = r.state.createUser(phone);
        }
        owner.wechatOpenId = openId;
        owner.wechatId = openId;
        return signedIn(r, owner, "绑定成功");
    }

    private static JSONObject signedIn(Req r, User u, String text) {
        if (u.wechatRequired && u.wechatOpenId.isEmpty()) {
            // The account must authorize WeChat first (WeChatAuthorizationActivity): no session yet.
            JSONObject reply = Reply.ok("请先完成微信授权");
            reply.put("token", "");
            JSONObject data = account(r.state, u);
            data.put("authBit", AUTH_PHONE);
            reply.put("data", data);
            return reply;
        }
        String token = r.state.signIn(u);
        JSONObject reply = Reply.ok(text);
        reply.put("token", token);
        JSONObject data = account(r.state, u);
        data.put("authBit", AUTH_PHONE | AUTH_DONE);
        reply.put("data", data);
        return reply;
    }

    /** The account fields LoginActivity / WeChatAuthorizationActivity store. */
    static JSONObject account(State state, User u) {
        JSONObject d = new JSONObject(true);
        d.put("customerNo", u.customerNo);
        d.put("customerMobile", u.phone);
        d.put("customerName", u.customerName);
        d.put("customerNickname", u.nickname);
        d.put("customerType", u.customerType);
        d.put("customerLevel", u.customerLevel);
        d.put("levelSum", state.invitedCount(u));
        d.put("photoUrl", u.photoUrl);
        d.put("wechatId", u.wechatId);
        d.put("invite", u.invite);
        d.put("memberType", u.memberType);
        return d;
    }

    /**
     * Body: customerNo. Reply data is the profile (UserBean, read by MainActivity, SurprisedFragment,
     * MyFragment and SettingActivity); the withdrawal summary MyFragment reads from the whole reply
     * sits at the top level.
     */
    static JSONObject detailInfo(Req r) {
        User u = r.user();
        Wallet.sync(r.state, u);
        String customerNo = r.str("customerNo");
        if (!customerNo.isEmpty() && !customerNo.equals(u.customerNo)) {
            throw ApiError.fail("用户信息不匹配，请重新登录");
        }
        JSONObject d = new JSONObject(true);
        d.put("customerNo", u.customerNo);
        d.put("invite", u.invite);
        d.put("customerType", u.customerType);
        d.put("customerGender", u.gender);
        d.put("customerNickname", u.nickname);
        d.put("customerName", u.customerName);
        d.put("customerMobile", u.phone);
        d.put("wechatId", u.wechatId);
        d.put("gradeNum", u.gradeNum);
        d.put("levelSum", r.state.invitedCount(u));
        d.put("photoUrl", u.photoUrl);
        d.put("realStatus", u.realStatus);
        d.put("realnameTimes", Wallet.timesLeft(r.state, u));
        d.put("memberType", u.memberType);
        d.put("customerOwnerType", 2);
        // VipSuccessDialog: once the upgrade notice (VipSmallDialog) is closed, until its own close.
        d.put("bigMemberPrompt", u.closedPrompts.contains(Config.PROMPT_UPGRADE)
            && !u.closedPrompts.contains(Config.PROMPT_BIG_MEMBER) ? 1 : 2);
        d.put("memberWelfareIcon", 2);
        d.put("showWholesale", 2);
        d.put("stockRightNeedInviteNum", 0);
        // The member upgrade page (the wallet's "去升级" opens it; MyFragment hands it to the wallet).
        d.put("openMemberUrl", r.state.root + "h5/member/open");
        if (u.isStore()) {
            JSONObject income = new JSONObject(true);
            income.put("balance", u.balance);
            income.put("totalIncome", u.totalIncome);
            income.put("recordedIncome", u.recordedIncome);
            income.put("expectIncome", u.expectIncome);
            d.put("shopCenterIncomeDTO", income);
        }
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        reply.put("customerName", u.customerName);
        reply.put("signStatus", 0);
        reply.put("totalAward", String.format("%.2f", u.totalIncome));
        reply.put("withdrawed", 0);
        withdrawal(r.state, u, reply);
        return reply;
    }

    /** Days of the month (inclusive) on which a withdrawal may be asked for. */
    static final int WITHDRAW_FROM_DAY = 10;
    static final int WITHDRAW_TO_DAY = 15;

    /**
     * The withdrawal summary (PerfectInfoBean keys) of DETAIL_INFO and PAYMENT_LIMIT. withdrawFlag:
     * 5 identity not complete (customerInfoStatus 2 sends the user to real-name entry, 3 to the ID
     * pictures; Wallet), 2 no bank card on record, 3 a buyer who is no big member (memberType 0) with a
     * balance, 1 may withdraw; lastWithdraw: 1 inside the monthly window, 2 outside it, 3 a withdrawal
     * is waiting to be paid. The balance (freeTotal) is the wallet's (Wallet.sync).
     */
    static void withdrawal(State state, User u, JSONObject reply) {
        Wallet.sync(state, u);
        int customerInfoStatus = Wallet.infoStatus(state, u);
        int flag;
        if (customerInfoStatus != 0) {
            flag = 5;
        } else if (u.bankCardNo.isEmpty()) {
            flag = 2;
        } else if (u.memberType == 0 && !u.isStore()) {
            flag = 3;
        } else {
            flag = 1;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(state.now());
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);
        reply.put("freeTotal", u.balance);
        Wallet.Entry pending = Wallet.pending(state, u);
        reply.put("freezeTotal", pending == null ? 0.0 : pending.income);
        reply.put("balanceFreeTotal", u.balance);
        reply.put("customerInfoStatus", customerInfoStatus);
        reply.put("withdrawFlag", flag);
        reply.put("lastWithdraw", pending != null ? 3 : day >= WITHDRAW_FROM_DAY && day <= WITHDRAW_TO_DAY ? 1 : 2);
        reply.put("bankName", u.bankName);
        reply.put("bankCardNo", u.bankCardNo);
    }

    /** Body: customerNo. Reply: the withdrawal summary at the top level (MyFragment, BalanceDetailsActivity). */
    static JSONObject paymentLimit(Req r) {
        User u = r.user();
        JSONObject reply = Reply.ok("查询成功");
        withdrawal(r.state, u, reply);
        return reply;
    }

    /** WeChat IDs as the edit screen's tip asks for them: 6-20 letters, digits, '_' or '-', with a letter and a digit. */
    private static final Pattern WECHAT_ID = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9_-]{6,20}");

    /**
     * Body: customerNo and one of nickName (EditNameActivity), sex 1/2 (EditSexActivity) or wechatId
     * (EditWxNumActivity). Changes that profile field; DETAIL_INFO reads it back.
     */
    static JSONObject maintenance(Req r) {
        User u = r.user();
        String customerNo = r.str("customerNo");
        if (!customerNo.isEmpty() && !customerNo.equals(u.customerNo)) {
            throw ApiError.fail("用户信息不匹配，请重新登录");
        }
        if (r.body.containsKey("nickName")) {
            String name = r.str("nickName");
            if (name.isEmpty()) {
                throw ApiError.fail("请输入昵称");
            }
            if (name.length() > 16) {
                throw ApiError.fail("昵称不能超过16个字");
            }
            u.nickname = name;
        }
        if (r.body.containsKey("sex")) {
            int sex = r.integer("sex", 0);
            if (sex != 1 && sex != 2) {
                throw ApiError.fail("请选择一个性别");
            }
            u.gender = String.valueOf(sex);
        }
        if (r.body.containsKey("wechatId")) {
            String wechatId = r.str("wechatId");
            if (!WECHAT_ID.matcher(wechatId).matches()) {
                throw ApiError.fail("微信号需为6-20位字母和数字组合");
            }
            u.wechatId = wechatId;
        }
        return Reply.ok("修改成功");
    }

    /**
     * Body: mobile, verificationCode (sendType 4). Deletes the signed-in account with its session,
     * cart, addresses, orders and favourites; signing in again with the phone makes a new account.
     */
    static JSONObject cancelAccount(Req r) {
        User u = r.user();
        String phone = r.str("mobile");
        if (!phone.equals(u.phone)) {
            throw ApiError.fail("手机号与当前账号不一致");
        }
        String code = r.str("verificationCode");
        if (code.isEmpty()) {
            throw ApiError.fail("验证码不能为空");
        }
        r.state.useSmsCode(phone, SEND_CANCEL_ACCOUNT, code);
        r.state.usersByPhone.remove(u.phone);
        r.state.usersByToken.remove(u.token);
        r.state.shopping.buyers.remove(u.customerNo);
        r.state.catalogue.favourites.remove(u.customerNo);
        u.token = null;
        return Reply.ok("注销成功");
    }
}
