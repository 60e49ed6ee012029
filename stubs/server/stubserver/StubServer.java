// Stand-in for the app's server (which cannot be had): one HTTP server on 127.0.0.1 taking the
// app's POSTs at <base>/app/<action path> (the MyParms values) and answering from in-memory state;
// it also serves the generated pictures (/img/) and the web pages the app opens (Pages).
// Run: java -cp <classes>:<fastjson-1.2.83.jar> stubserver.StubServer [port]   (default 8089)
// Tests: StubServer.start(0), baseUrl(), the read/seed methods below, stop().
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int DEFAULT_PORT = 8089;

    /** Prints one line per request and each SMS code sent; tests may turn it off. */
    public static volatile boolean verbose = true;

    private final State state = new State();
    private final Images images = new Images();
    /** Action path (a MyParms value) -> handler. Each area class registers its own. */
    private final Map<String, Action> actions = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StubServer() {
        Users.register(actions);
        Home.register(actions);
        Config.register(actions);
        Browse.register(actions);
        Search.register(actions);
        Details.register(actions);
        Cart.register(actions);
        Addresses.register(actions);
        Checkout.register(actions);
        Orders.register(actions);
        Stores.register(actions);
        ShopOrders.register(actions);
        AfterSale.register(actions);
        Reviews.register(actions);
        Campaign.register(actions);
        Shares.register(actions);
        Wallet.register(actions);
        Team.register(actions);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        StubServer s = start(port);
        System.out.println(s.baseUrl());
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        synchronized (s.state) {
            s.state.root = "http://127.0.0.1:" + s.port() + "/";
        }
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app posts to: http://127.0.0.1:<port>/app/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    // ------------------------------------------------------------------ test API (state access)

    /** The last SMS code sent to the phone (any purpose), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            State.SmsCode sms = state.lastSmsByPhone.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /** The pending SMS code of one purpose (sendType 1 login, 2 real name, 4 account deletion), or null. */
    public String smsCode(String phone, int sendType) {
        synchronized (state) {
            State.SmsCode sms = state.smsCodes.get(phone + "#" + sendType);
            return sms == null ? null : sms.code;
        }
    }

    public boolean hasUser(String phone) {
        synchronized (state) {
            return state.usersByPhone.containsKey(phone);
        }
    }

    /** The account number (the app's userId) of the phone's account, or null. */
    public String customerNo(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            return u == null ? null : u.customerNo;
        }
    }

    /** The current session token of the phone's account, or null. */
    public String token(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            return u == null ? null : u.token;
        }
    }

    public String nickname(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            return u == null ? null : u.nickname;
        }
    }

    /** Sets the password of the phone's account, creating the account if needed. */
    public void setPassword(String phone, String password) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            if (u == null) {
                u = state.createUser(phone);
            }
            u.password = password;
        }
    }

    /** Makes the phone's account (created if needed) sign in only after it has authorized WeChat. */
    public void requireWechat(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            if (u == null) {
                u = state.createUser(phone);
            }
            u.wechatRequired = true;
        }
    }

    /** Makes the phone's account a store owner who is not yet a member (as the store side would). */
    public void makeStoreOwner(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            if (u == null) {
                u = state.createUser(phone);
            }
            u.customerType = 3;
            u.memberType = 0;
        }
    }

    /** Prompt types the phone's user has closed (MAINTENANCE closePromptType; 0 = none given). */
    public Set<Integer> closedPrompts(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            return u == null ? new LinkedHashSet<>() : new LinkedHashSet<>(u.closedPrompts);
        }
    }

    /** Moves the server's clock forward (e.g. past the 5 minutes an SMS code lives). */
    public void advanceClock(long millis) {
        synchronized (state) {
            state.clockOffset += millis;
        }
    }

    /** Publishes an app release, so the version check offers it to older installs. */
    public void addRelease(String versionNo, int versionCode, boolean forced, String desc) {
        synchronized (state) {
            state.releases.add(new State.Release(versionNo, versionCode, forced, "发现新版本 " + versionNo, desc,
                String.format("R%04d", versionCode)));
        }
    }

    /** Order numbers of the phone's account, oldest first. */
    public List<String> orderNos(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            Shopping.Buyer b = u == null ? null : state.shopping.buyers.get(u.customerNo);
            List<String> list = new ArrayList<>();
            if (b != null) {
                for (Shopping.Order o : b.orders) {
                    list.add(o.orderNo);
                }
            }
            return list;
        }
    }

    /**
     * Marks an unpaid order paid (the payment stand-ins never pay): its lines wait for shipping and
     * PAY_RESULT reports success. Returns false when the order is not waiting for payment.
     */
    public boolean markPaid(String orderNo) {
        synchronized (state) {
            Shopping.Order o = state.shopping.orders.get(orderNo);
            if (o == null || o.status() != Shopping.TO_PAY) {
                return false;
            }
            for (Shopping.PayRecord p : state.shopping.payRecords.values()) {
                if (p.order == o) {
                    p.paid = true;
                }
            }
            if (o.payType == 0) {
                o.payType = 2;
            }
            o.payFinish = Shopping.time(state.now());
            for (Shopping.Record r : o.records) {
                r.status = Shopping.TO_SHIP;
                r.product.numSales += r.num;
            }
            return true;
        }
    }

    /** Ships the paid lines of an order (as the store would); returns false when none waits for shipping. */
    public boolean markShipped(String orderNo, String expressOrg, String expressNo) {
        synchronized (state) {
            Shopping.Order o = state.shopping.orders.get(orderNo);
            boolean any = false;
            for (Shopping.Record r : o == null ? new ArrayList<Shopping.Record>() : o.records) {
                if (r.status == Shopping.TO_SHIP) {
                    r.status = Shopping.TO_RECEIVE;
                    r.datDelivery = Shopping.time(state.now());
                    r.expressOrg = expressOrg;
                    r.expressNo = expressNo;
                    any = true;
                }
            }
            return any;
        }
    }

    /**
     * A friend signs up through the inviter's shared mini-program link (outside the app): the
     * friend's account, created if needed, counts as invited by the inviter.
     */
    public void invite(String inviterPhone, String friendPhone) {
        synchronized (state) {
            User friend = state.usersByPhone.get(friendPhone);
            if (friend == null) {
                friend = state.createUser(friendPhone);
            }
            friend.invitedBy = state.usersByPhone.get(inviterPhone).customerNo;
        }
    }

    /** Names of the usable coupons the phone's account holds. */
    public List<String> couponNames(String phone) {
        synchronized (state) {
            List<String> names = new ArrayList<>();
            User u = state.usersByPhone.get(phone);
            for (Shopping.Coupon c : u == null ? new ArrayList<Shopping.Coupon>() : state.shopping.buyer(state, u).coupons) {
                if (c.usable(state.now())) {
                    names.add(c.name);
                }
            }
            return names;
        }
    }

    /** Adds a courier's scan to the parcel of a shipped order (shown by EXPRESS_LOG); false for an unknown order. */
    public boolean addTracking(String orderNo, String text) {
        synchronized (state) {
            if (!state.shopping.orders.containsKey(orderNo)) {
                return false;
            }
            state.orderCare.tracking.computeIfAbsent(orderNo, k -> new ArrayList<>())
                .add(new AfterSale.Node(text, state.now()));
            return true;
        }
    }

    /** After-sales request numbers of the phone's account, oldest first. */
    public List<String> serveNos(String phone) {
        synchronized (state) {
            User u = state.usersByPhone.get(phone);
            List<String> list = new ArrayList<>();
            for (AfterSale.Serve s : state.orderCare.serves) {
                if (u != null && s.customerNo.equals(u.customerNo)) {
                    list.add(s.serveNo);
                }
            }
            return list;
        }
    }

    /**
     * The store handles an after-sales request one step, as its own screens would: approves
     * (goods back first, or straight to refund) or rejects an applying request, takes returned goods
     * in, pays the refund. Returns false when the request waits for the buyer or is closed.
     */
    public boolean advanceServe(String serveNo, boolean approve) {
        synchronized (state) {
            return AfterSale.advance(state, serveNo, approve);
        }
    }

    /** The owner claims own-brand quota on the sign page (H5, outside the app), as team creation needs. */
    public void claimTeamQuota(String phone) {
        synchronized (state) {
            Team.book(state).signed.add(state.usersByPhone.get(phone).customerNo);
        }
    }

    /** The phone's user asks to join the team through the shared mini-program page; false when it cannot. */
    public boolean applyJoin(String phone, String teamNo) {
        synchronized (state) {
            return Team.applyJoin(state, state.usersByPhone.get(phone), teamNo);
        }
    }

    /** teamNo of the team led or joined by the phone's user, or null. */
    public String teamNo(String phone) {
        synchronized (state) {
            Team.Unit t = Team.book(state).teamOf(state.usersByPhone.get(phone).customerNo);
            return t == null ? null : t.teamNo;
        }
    }

    /** Nicknames of the team's members (captain first), or of its former members. */
    public List<String> teamMembers(String teamNo, boolean former) {
        synchronized (state) {
            List<String> names = new ArrayList<>();
            Team.Unit t = Team.book(state).teams.get(teamNo);
            for (Team.Member m : t == null ? new ArrayList<Team.Member>() : former ? t.former : t.members) {
                names.add(state.userByCustomerNo(m.customerNo).nickname);
            }
            return names;
        }
    }

    /** Every action path served so far, in order. */
    public List<String> calls() {
        synchronized (state) {
            return new ArrayList<>(state.calls);
        }
    }

    // ------------------------------------------------------------------ HTTP

    static void log(String line) {
        if (verbose) {
            System.out.println("[stubserver] " + line);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/app/")) {
                handleAction(ex, path.substring("/app/".length()));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] png = images.png(path.substring("/img/".length(), path.length() - ".png".length()));
                if (png == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", png);
                }
            } else if (path.startsWith("/download/")) {
                byte[] file;
                synchronized (state) {
                    file = Config.releaseFile(state, path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/vnd.android.package-archive", file);
                }
            } else if (Pages.has(path)) {
                byte[] html;
                synchronized (state) {
                    html = Pages.html(state, path, ex.getRequestURI().getRawQuery());
                }
                send(ex, 200, "text/html; charset=utf-8", html);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void handleAction(HttpExchange ex, String action) throws IOException {
        while (action.endsWith("/")) {
            action = action.substring(0, action.length() - 1);
        }
        String text;
        try (InputStream in = ex.getRequestBody()) {
            byte[] raw = in.readAllBytes();
            // A file upload (multipart/form-data) is read into a JSON body (Reviews.multipart).
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            text = type != null && type.startsWith("multipart/form-data")
                ? Reviews.multipart(raw, type, images).toJSONString()
                : new String(raw, StandardCharsets.UTF_8).trim();
        }
        JSONObject reply;
        synchronized (state) {
            state.calls.add(action);
            reply = dispatch(action, text, ex.getRequestHeaders().getFirst("authorization_berear"),
                ex.getRequestHeaders().getFirst("userId"));
        }
        log(action + " -> " + reply.getJSONObject("transactionStatus").getString("errorCode") + " "
            + reply.getJSONObject("transactionStatus").getString("replyText"));
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject dispatch(String action, String text, String token, String userId) {
        Action handler = actions.get(action);
        if (handler == null) {
            return Reply.error(ApiError.UNKNOWN_ACTION, "未知接口：" + action);
        }
        JSONObject body;
        try {
            Object parsed = text.isEmpty() ? new JSONObject() : JSON.parse(text);
            if (!(parsed instanceof JSONObject)) {
                return Reply.error(ApiError.BAD_REQUEST, "请求格式错误");
            }
            body = (JSONObject) parsed;
        } catch (RuntimeException e) {
            return Reply.error(ApiError.BAD_REQUEST, "请求格式错误");
        }
        try {
            return handler.handle(new Req(action, body, token, userId, state));
        } catch (ApiError e) {
            return Reply.error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.error("500", "服务繁忙");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
