// Part of the stand-in for the app's server (which cannot be had): reviews of order lines
// (ProductEvaluationActivity, ProductEvaluationDetailsActivity) and the picture upload they use
// (a multipart/form-data POST, read here into a request body the handlers take like any other).
// A review written here also shows among the product's reviews (COMMENT_LIST).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Reviews {
    /** MyParms.FILE_UPLOAD */
    static final String FILE_UPLOAD = "shop/file/img/upload";
    /** MyParms.COMMENT_ADD */
    static final String COMMENT_ADD = "shop/order/record/comment/add";
    /** MyParms.COMMENT_INQUIRY */
    static final String COMMENT_INQUIRY = "shop/order/record/comment/inquiry";

    static final int MAX_IMAGES = 5;
    static final int MAX_IMAGE_BYTES = 5 * 1024 * 1024;

    /** A picture an account uploaded, served under /img/<key>.png. */
    static final class Upload {
        final String imgNo;
        final String customerNo;
        final String key;

        Upload(String imgNo, String customerNo, String key) {
            this.imgNo = imgNo;
            this.customerNo = customerNo;
            this.key = key;
        }
    }

    /** The buyer's review of one order line. */
    static final class Review {
        final int commentId;
        final Shopping.Record rec;
        final String nickname;
        final String photoUrl;
        final String content;
        final int score;
        final int anonymity;
        final List<String> imageKeys = new ArrayList<>();
        final long at;

        Review(int commentId, Shopping.Record rec, String nickname, String photoUrl, String content, int score,
               int anonymity, long at) {
            this.commentId = commentId;
            this.rec = rec;
            this.nickname = nickname;
            this.photoUrl = photoUrl;
            this.content = content;
            this.score = score;
            this.anonymity = anonymity;
            this.at = at;
        }
    }

    private Reviews() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(FILE_UPLOAD, Reviews::upload);
        actions.put(COMMENT_ADD, Reviews::add);
        actions.put(COMMENT_INQUIRY, Reviews::inquiry);
    }

    /**
     * Multipart body: customerNo, multipartFiles (pictures). The account is the token's, else the
     * customerNo sent. Reply data: [{imgNo, imgUrl}] of the pictures kept.
     */
    static JSONObject upload(Req r) {
        User u = r.userOrNull();
        if (u == null) {
            u = r.state.userByCustomerNo(r.str("customerNo"));
        }
        if (u == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "登录已失效，请重新登录");
        }
        JSONArray files = r.body.getJSONArray("multipartFiles");
        if (files == null || files.isEmpty()) {
            throw ApiError.fail("请选择要上传的图片");
        }
        for (int i = 0; i < files.size(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (f.getIntValue("size") > MAX_IMAGE_BYTES) {
                throw ApiError.fail("图片不能超过5M");
            }
            if (!f.getBooleanValue("image")) {
                throw ApiError.fail("图片格式有误，请重新选择");
            }
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            String key = files.getJSONObject(i).getString("key");
            Upload up = new Upload(r.state.shopping.next("IMG", r.state.now()), u.customerNo, key);
            r.state.orderCare.uploads.put(up.imgNo, up);
            JSONObject o = new JSONObject(true);
            o.put("imgNo", up.imgNo);
            o.put("imgUrl", r.state.imageUrl(key));
            data.add(o);
        }
        JSONObject reply = Reply.ok("上传成功");
        reply.put("data", data);
        return reply;
    }

    /**
     * Body: recordNo, orderNo, productNo, specsNo, content, score (1..5), anonymity (1 anonymous),
     * commentImgList [{imgNo, imgUrl, imgSortNumber}]. Reviews a finished line once.
     */
    static JSONObject add(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        User u = r.user();
        Shopping.Record rec = AfterSale.record(r, b, r.str("recordNo"));
        if (rec.status != Shopping.DONE) {
            throw ApiError.fail("确认收货后才能评价");
        }
        AfterSale.Book book = r.state.orderCare;
        if (book.reviews.containsKey(rec.recordNo)) {
            throw ApiError.fail("该商品已评价，请勿重复提交");
        }
        int score = r.integer("score", 0);
        if (score < 1 || score > 5) {
            throw ApiError.fail("请先对商品作出评价");
        }
        String content = r.str("content");
        if (content.isEmpty()) {
            throw ApiError.fail("评价内容不能为空");
        }
        if (content.length() > 500) {
            throw ApiError.fail("评价内容不能超过500字");
        }
        List<Upload> pictures = new ArrayList<>();
        JSONArray imgs = r.body.getJSONArray("commentImgList");
        if (imgs != null) {
            if (imgs.size() > MAX_IMAGES) {
                throw ApiError.fail("最多上传" + MAX_IMAGES + "张图片");
            }
            for (int i = 0; i < imgs.size(); i++) {
                Upload up = book.uploads.get(imgs.getJSONObject(i).getString("imgNo"));
                if (up == null || !up.customerNo.equals(u.customerNo)) {
                    throw ApiError.fail("图片不存在，请重新上传");
                }
                pictures.add(up);
            }
        }
        int anonymity = r.integer("anonymity", 2) == 1 ? 1 : 2;
        String nickname = anonymity == 1 ? u.nickname.substring(0, 1) + "**" : u.nickname;
        long now = r.state.now();
        Review review = new Review(book.reviews.size() + 1, rec, nickname, u.photoUrl, content, score, anonymity, now);
        Catalogue.Comment comment = new Catalogue.Comment(rec.product.spuNo, nickname, "nav/user-" + u.customerNo,
            rec.item.featText(), content, score, now);
        for (Upload up : pictures) {
            review.imageKeys.add(up.key);
            comment.imageKeys.add(up.key);
        }
        book.reviews.put(rec.recordNo, review);
        r.state.catalogue.comments.add(comment);
        return Reply.ok("评价成功");
    }

    /** Body: recordNo. Reply data: the buyer's review of that line (CommonDetailsBean). */
    static JSONObject inquiry(Req r) {
        Shopping.Buyer b = Shopping.of(r);
        Shopping.Record rec = AfterSale.record(r, b, r.str("recordNo"));
        Review v = r.state.orderCare.reviews.get(rec.recordNo);
        if (v == null) {
            throw ApiError.fail("该商品暂无评价");
        }
        JSONObject d = new JSONObject(true);
        d.put("commentId", v.commentId);
        d.put("recordNo", rec.recordNo);
        d.put("customerNickName", v.nickname);
        d.put("photoUrl", v.photoUrl.isEmpty() ? r.state.imageUrl("nav/user-" + b.customerNo) : v.photoUrl);
        d.put("content", v.content);
        d.put("commentDate", Shopping.time(v.at));
        d.put("productTitle", rec.product.title);
        d.put("productImgUrl", rec.item.image(r.state));
        d.put("ownFeat", rec.item.featText());
        d.put("anonymity", v.anonymity);
        d.put("score", v.score);
        JSONArray imgs = new JSONArray();
        for (String k : v.imageKeys) {
            imgs.add(r.state.imageUrl(k));
        }
        d.put("commentImgList", imgs);
        d.put("haveImg", imgs.isEmpty() ? 0 : 1);
        JSONObject reply = Reply.ok("查询成功");
        reply.put("data", d);
        return reply;
    }

    /** 1 not reviewed, 2 reviewed (the order lists then offer 查看评价). */
    static int commentStatus(State s, Shopping.Record rec) {
        return s.orderCare.reviews.containsKey(rec.recordNo) ? 2 : 1;
    }

    // ------------------------------------------------------------------ multipart/form-data

    /**
     * Reads a multipart/form-data body into a JSON request body: each text field as a string, each
     * file field as an array of {fileName, size, image, key}; a picture (PNG, JPEG, GIF, WebP) is
     * kept by the server's images under key (up/...) so it is served at /img/<key>.png.
     */
    static JSONObject multipart(byte[] body, String contentType, Images images) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        JSONObject out = new JSONObject(true);
        if (boundary == null) {
            return out;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = param(head, "name");
            String fileName = param(head, "filename");
            if (name != null) {
                if (fileName == null) {
                    out.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    JSONObject f = new JSONObject(true);
                    f.put("fileName", fileName);
                    f.put("size", content.length);
                    boolean image = isImage(content);
                    f.put("image", image);
                    if (image && content.length <= MAX_IMAGE_BYTES) {
                        String key = "up/" + UUID.randomUUID().toString().replace("-", "");
                        images.put(key, content);
                        f.put("key", key);
                    }
                    JSONArray list = out.getJSONArray(name);
                    if (list == null) {
                        list = new JSONArray();
                        out.put(name, list);
                    }
                    list.add(f);
                }
            }
            pos = next;
        }
        return out;
    }

    private static String param(String head, String key) {
        String marker = " " + key + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = head.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static boolean isImage(byte[] b) {
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean gif = b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
        boolean webp = b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E';
        return png || jpeg || gif || webp;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
