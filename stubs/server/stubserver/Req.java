// Stand-in for the app's server (which cannot be had): one parsed request as a handler sees it,
// the action path, the JSON body, the authorization_berear / userId headers and the shared state.
package stubserver;

import com.alibaba.fastjson.JSONObject;

final class Req {
    final String action;
    final JSONObject body;
    /** Header authorization_berear ("" when absent). */
    final String token;
    /** Header userId ("" when absent). */
    final String userIdHeader;
    final State state;

    Req(String action, JSONObject body, String token, String userIdHeader, State state) {
        this.action = action;
        this.body = body;
        this.token = token == null ? "" : token.trim();
        this.userIdHeader = userIdHeader == null ? "" : userIdHeader.trim();
        this.state = state;
    }

    /** A body value as trimmed text, "" when absent or null. */
    String str(String key) {
        Object v = body.get(key);
        return v == null ? "" : v.toString().trim();
    }

    /** A body value as an int, or the fallback when absent or not a number. */
    int integer(String key, int fallback) {
        Object v = body.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /** page.pageNum from PublicTools.pageMap, at least 1. */
    int pageNum() {
        JSONObject page = body.getJSONObject("page");
        int n = page == null ? 1 : page.getIntValue("pageNum");
        return Math.max(n, 1);
    }

    /** page.pageSize from PublicTools.pageMap, 10 when absent. */
    int pageSize() {
        JSONObject page = body.getJSONObject("page");
        int n = page == null ? 10 : page.getIntValue("pageSize");
        return n <= 0 ? 10 : n;
    }

    /** The signed-in user found by the token header; an error reply when there is none. */
    User user() {
        User u = token.isEmpty() ? null : state.usersByToken.get(token);
        if (u == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        return u;
    }

    /** The signed-in user, or null for a guest. */
    User userOrNull() {
        return token.isEmpty() ? null : state.usersByToken.get(token);
    }
}
