// Stand-in for the app's server (which cannot be had): app-level actions (version check, closing
// of notice prompts), the release files the version check advertises, and shared paging.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Config {
    /** MyParms.APP_UPDATA */
    static final String APP_UPDATA = "shop/dsy/app/check/version";
    /** MyParms.MAINTENANCE and MyParms.SUSPEND_MAINTENANCE (one path). */
    static final String MAINTENANCE = "shop/customer/config/suspend/maintenance";

    /** closePromptType of the "upgrade to member" prompt (VipSmallDialog, sent as 4). */
    static final int PROMPT_UPGRADE = 4;
    /** closePromptType of the big-member notice (VipSuccessDialog, sent as 5 by MainActivity). */
    static final int PROMPT_BIG_MEMBER = 5;
    /** closePromptType of the festival coupon popup (FestivalDialog, sent as 7). */
    static final int PROMPT_FESTIVAL = 7;
    /** closePromptType sent without a value (the curtain notice). */
    static final int PROMPT_CURTAIN = 0;

    private Config() {
    }

    static void register(Map<String, Action> actions) {
        actions.put(APP_UPDATA, Config::checkVersion);
        actions.put(MAINTENANCE, Config::closePrompt);
    }

    /** The page block sent back with a paged list. */
    static JSONObject page(Req r, int count) {
        JSONObject page = new JSONObject(true);
        page.put("pageNum", r.pageNum());
        page.put("pageSize", r.pageSize());
        page.put("count", count);
        page.put("pages", (count + r.pageSize() - 1) / r.pageSize());
        return page;
    }

    /** Compares dotted version names, e.g. 1.7.1 < 1.10.0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Body: codApp "android_app", codVersionNo (installed versionName). Data (UpDataBean) only when
     * a newer release exists; it is forced (codVersionType 3) when any newer release is forced.
     * No data means up to date.
     */
    static JSONObject checkVersion(Req r) {
        String app = r.str("codApp");
        if (!"android_app".equals(app)) {
            throw ApiError.fail("应用标识有误");
        }
        String installed = r.str("codVersionNo");
        if (installed.isEmpty()) {
            throw ApiError.fail("版本号不能为空");
        }
        State.Release latest = null;
        boolean forced = false;
        for (State.Release rel : r.state.releases) {
            if (compareVersions(rel.versionNo, installed) > 0) {
                forced |= rel.forced;
                if (latest == null || compareVersions(rel.versionNo, latest.versionNo) > 0) {
                    latest = rel;
                }
            }
        }
        if (latest == null) {
            return Reply.ok("已是最新版本");
        }
        JSONObject d = new JSONObject(true);
        d.put("codApp", app);
        d.put("versionNo", latest.versionNo);
        d.put("codVersionCode", String.valueOf(latest.versionCode));
        d.put("codVersionType", forced ? 3 : 1);
        d.put("codUpgradeTitle", latest.title);
        d.put("codUpgradeDesc", latest.desc);
        d.put("codMemo", "");
        d.put("codRecordNo", latest.recordNo);
        d.put("codDownUrl", r.state.root + "download/jxih-" + latest.versionNo + ".apk");
        JSONObject reply = Reply.ok("发现新版本");
        reply.put("data", d);
        return reply;
    }

    /**
     * The file at codDownUrl ("/download/jxih-" + versionNo + ".apk") of a published release, or
     * null: a small zip (an APK's container) holding the release's notes, not an installable app.
     */
    static byte[] releaseFile(State s, String path) {
        for (State.Release rel : s.releases) {
            if (path.equals("/download/jxih-" + rel.versionNo + ".apk")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("release.txt"));
                    zip.write((rel.versionNo + " (" + rel.versionCode + ")\n" + rel.desc + "\n").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    /** Body: closePromptType (absent for the curtain notice), terminal. Records that the user closed it. */
    static JSONObject closePrompt(Req r) {
        User u = r.user();
        int type = r.integer("closePromptType", PROMPT_CURTAIN);
        u.closedPrompts.add(type);
        return Reply.ok("操作成功");
    }
}
