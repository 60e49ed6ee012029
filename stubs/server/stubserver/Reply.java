// Stand-in for the app's server (which cannot be had): builds the reply envelope the app's
// HttpRequest reads, {"transactionStatus":{"errorCode":..,"replyText":..}, ...payload keys}.
package stubserver;

import com.alibaba.fastjson.JSONObject;

final class Reply {
    private Reply() {
    }

    /** A success envelope; handlers add their payload keys (data, dataList, list, body or top-level keys). */
    static JSONObject ok(String replyText) {
        return envelope("0", replyText);
    }

    static JSONObject error(String code, String replyText) {
        return envelope(code, replyText);
    }

    private static JSONObject envelope(String code, String replyText) {
        JSONObject status = new JSONObject(true);
        status.put("errorCode", code);
        status.put("replyText", replyText);
        JSONObject reply = new JSONObject(true);
        reply.put("transactionStatus", status);
        return reply;
    }
}
