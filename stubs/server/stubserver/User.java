// Stand-in for the app's server (which cannot be had): one customer account kept in memory.
package stubserver;

import java.util.LinkedHashSet;
import java.util.Set;

final class User {
    final String customerNo;
    final String phone;
    String nickname;
    /** Real name, set by real-name authentication; "" until then. */
    String customerName = "";
    /** null until the account sets a password; such an account signs in by SMS code only. */
    String password;
    /** The current session token (one per account; a new sign-in replaces it). */
    String token;
    /** "0" unknown, "1" male, "2" female. */
    String gender = "0";
    /** Bit 2 marks a store owner (e.g. 1 buyer, 3 store). */
    int customerType = 1;
    int customerLevel = 0;
    int memberType = 0;
    /** 1 verified, 2 not verified. */
    int realStatus = 2;
    int gradeNum = 0;
    String photoUrl = "";
    String wechatId = "";
    /** WeChat openId bound to the account, "" when none. */
    String wechatOpenId = "";
    /** The account signs in only with a WeChat identity bound (login reply authBit lacks 2 until then). */
    boolean wechatRequired;
    /** This account's own invite code. */
    final String invite;
    /** customerNo of the account that invited this one, "" when none. */
    String invitedBy = "";
    /** Prompt types (closePromptType of MAINTENANCE) the user has closed. */
    final Set<Integer> closedPrompts = new LinkedHashSet<>();
    /** Bank card registered for withdrawals, "" when none. */
    String bankName = "";
    String bankCardNo = "";
    double balance = 0.0;
    double totalIncome = 0.0;
    double recordedIncome = 0.0;
    double expectIncome = 0.0;
    final long createdAt;

    User(String customerNo, String phone, String invite, long createdAt) {
        this.customerNo = customerNo;
        this.phone = phone;
        this.invite = invite;
        this.createdAt = createdAt;
        this.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
    }

    boolean isStore() {
        return (customerType & 2) > 0;
    }
}
