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

    private static JSONObject signedIn(Req r, User u, String text) {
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
        d.put("memberType", u.memberType);
        d.put("customerOwnerType", 2);
        d.put("bigMemberPrompt", 2);
        d.put("memberWelfareIcon", 2);
        d.put("showWholesale", 2);
        d.put("stockRightNeedInviteNum", 0);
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
        reply.put("freeTotal", u.balance);
        reply.put("freezeTotal", 0.0);
        reply.put("balanceFreeTotal", u.balance);
        reply.put("customerInfoStatus", 0);
        reply.put("withdrawFlag", 0);
        reply.put("lastWithdraw", 2);
        return reply;
    }
}
