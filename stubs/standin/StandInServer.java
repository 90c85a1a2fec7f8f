// Stand-in of the game's log server (/log/) and game-center API (/gc/), with its SMS gateway and web pages, on 127.0.0.1:18090.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One plain server for both of the game's own servers (see shared/PROTOCOL.md). It keeps accounts,
 * sessions, verify codes and orders in memory and computes every answer from the request. A pay
 * query answers "unpaid" unless a test's own {@link #markPaid} call marked that order paid.
 */
public final class StandInServer {

    public static final int PORT = 18090;
    /** Registered game-center apps: app_id -> app key (the demo's manifest values). */
    static final Map<String, String> APPS = Map.of("1001", "demo_app_key");
    /** Registered log-server apps: appKey (logKey) -> logSecret (the demo's SDK config values). */
    static final Map<String, String> LOG_APPS = Map.of("demo_log_key", "demo_log_secret");

    /** The operator's settings (the real backend's admin configuration); tests may set them. */
    public static final class Settings {
        /** sdk.init.php flags. */
        public static int openVerifyCode, w, d, a;
        /** wap/sdk.announcement.php: announcement on. */
        public static boolean announcement;
        /** sdk.check_payway.php: pay_status (0 = pay closed) and the two pay ways offered. */
        public static int payStatus;
        public static boolean wxPay, aliPay;
        /** Log server api/paySwitch. */
        public static boolean confineChannelPay, isWapPay;
        /** Upload replies' data.confine; null = not sent. */
        public static Boolean confine;
        /** Log server api/versionVerify. */
        public static boolean needUpdate;
        public static String latestGameVersion;
        /** Role ids whose api/selectRoleVipStatus answers status true. */
        public static final Set<String> vipRoles = ConcurrentHashMap.newKeySet();

        static {
            defaults();
        }

        static void defaults() {
            openVerifyCode = 0;
            w = 1;
            d = 0;
            a = 0;
            announcement = false;
            payStatus = 1;
            wxPay = true;
            aliPay = true;
            confineChannelPay = false;
            isWapPay = false;
            confine = null;
            needUpdate = false;
            latestGameVersion = "2.0.0";
            vipRoles.clear();
        }
    }

    /** One received request: path such as "gc/sdk.init.php" and its decoded parameters. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Object LOCK = new Object();
    private static Store store = new Store();
    private static StandInServer running;
    private static boolean verbose;

    private final HttpServer http;
    private final ExecutorService executor;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/log/", this::handle);
        http.createContext("/gc/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- test hooks

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Forgets accounts, sessions, codes, orders and requests, and puts the settings back to their defaults. */
    public static void reset() {
        synchronized (LOCK) {
            store = new Store();
            Settings.defaults();
        }
    }

    /** Marks a game-center order (sdk.order.php order_id) paid; false if there is no such order. */
    public static boolean markPaid(String orderId) {
        synchronized (LOCK) {
            Store.Order o = store.orders.get(orderId);
            if (o == null) {
                return false;
            }
            o.paid = true;
            return true;
        }
    }

    /** The last verify code "sent by SMS" to this phone, or null. */
    public static String lastVerifyCode(String phone) {
        synchronized (LOCK) {
            return store.lastCodes.get(phone);
        }
    }

    /** The requests received since start or the last reset, in arrival order. */
    public static List<Request> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(store.requests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("[standin] listening on http://127.0.0.1:" + PORT + "/log/ and /gc/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Reply {
        final String type;
        final byte[] body;
        final int status;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            boolean gc = path.startsWith("gc/");
            // The game-center client sends k=v&... unencoded (log server: form-encoded).
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), !gc, p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), !gc, p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String root = "http://" + (host != null ? host : "127.0.0.1:" + PORT) + "/";
            synchronized (LOCK) {
                store.requests.add(new Request(ex.getRequestMethod(), path, p));
                if (verbose) {
                    System.out.println("[standin] " + ex.getRequestMethod() + " " + path);
                }
                reply = gc ? gc(path.substring(3), p, root + "gc/", ex)
                        : log(path.substring(4), p, root + "log/");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    /** Splits on '&', then on the first '='; decodes %XX (and '+' as space when form-encoded). */
    private static void parse(String raw, boolean form, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            // The game-center client strips '%' and '+' from its values, so any %XX came from the transport.
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- game-center API

    private static Reply gc(String path, Map<String, String> p, String base, HttpExchange ex) throws IOException {
        Store.User u;
        Store.Pending pd;
        String err;
        switch (path) {
            case "sdk.init.php":
                err = check(p, "app_id", "channel", "sub_channel", "time");
                return err != null ? fail(err)
                        : ok("open_verify_code", Settings.openVerifyCode, "w", Settings.w, "d", Settings.d, "a", Settings.a);
            case "register.php":
                err = check(p, "app_id", "time", "channel", "sub_channel");
                return err != null ? fail(err) : user(store.addGuest());
            case "login.php":
                err = check(p, "app_id", "time", "uname", "pwd", "channel", "sub_channel");
                if (err != null) {
                    return fail(err);
                }
                u = store.findUser(p.get("uname"));
                return u == null ? fail("USER_NOT_EXISTS") : !u.pwd.equals(p.get("pwd")) ? fail("USER_PASS_ERROR") : user(u);
            case "register_mobile.php":
                err = check(p, "app_id", "time", "mobile");
                if (err == null && !isPhone(p.get("mobile"))) {
                    err = "MOBILE_FORMAT_ERROR";
                } else if (err == null && store.findUser(p.get("mobile")) != null) {
                    err = "MOBILE_EXITS";
                }
                return err != null ? fail(err) : ok("verify_tokens", store.sendCode("register", p.get("mobile"), null));
            case "register_verify.php":
                err = check(p, "app_id", "time", "uname", "pwd", "verify_tokens", "verify_code", "channel", "sub_channel");
                pd = store.pending.get(p.get("verify_tokens"));
                if (err == null && !isPhone(p.get("uname"))) {
                    err = "MOBILE_FORMAT_ERROR";
                } else if (err == null && !isPwd(p.get("pwd"))) {
                    err = "PWD_ARGS_FORMAT_ERROR";
                } else if (err == null) {
                    err = codeError(pd, "register", p);
                }
                if (err == null && !pd.phone.equals(p.get("uname"))) {
                    err = "TOKEN_ERROR";
                } else if (err == null && store.findUser(pd.phone) != null) {
                    err = "MOBILE_EXITS";
                }
                if (err != null) {
                    return fail(err);
                }
                store.pending.remove(p.get("verify_tokens"));
                return user(store.addUser(pd.phone, p.get("pwd"), 0, pd.phone));
            case "register_name.php":
                err = check(p, "app_id", "time", "uname", "pwd", "channel", "sub_channel");
                if (err == null && !p.get("uname").matches("[A-Za-z][A-Za-z0-9]{5,19}")) {
                    err = "UNAME_ARGS_FORMAT_ERROR";
                } else if (err == null && !isPwd(p.get("pwd"))) {
                    err = "PWD_ARGS_FORMAT_ERROR";
                } else if (err == null && store.findUser(p.get("uname")) != null) {
                    err = "USER_EXISTS";
                }
                return err != null ? fail(err) : user(store.addUser(p.get("uname"), p.get("pwd"), 0, null));
            case "find_pwd.php":
                err = check(p, "app_id", "time", "uname");
                u = err == null ? store.findUser(p.get("uname")) : null;
                if (err == null && !isPhone(p.get("uname"))) {
                    err = "MOBILE_FORMAT_ERROR";
                } else if (err == null && u == null) {
                    err = "USER_NOT_EXISTS";
                } else if (err == null && !p.get("uname").equals(u.mobile)) {
                    err = "UNAME_NOT_BIND_MOBILE";
                }
                return err != null ? fail(err) : ok("verify_tokens", store.sendCode("find_pwd", u.mobile, u));
            case "find_pwd_confirm.php":
                err = check(p, "app_id", "time", "pwd", "verify_tokens", "verify_code");
                pd = store.pending.get(p.get("verify_tokens"));
                if (err == null && !isPwd(p.get("pwd"))) {
                    err = "PWD_ARGS_FORMAT_ERROR";
                } else if (err == null) {
                    err = codeError(pd, "find_pwd", p);
                }
                if (err != null) {
                    return fail(err);
                }
                store.pending.remove(p.get("verify_tokens"));
                pd.user.pwd = p.get("pwd");
                return user(pd.user);
            case "bind.php":
                err = check(p, "app_id", "time", "uname", "pwd", "bind_name");
                return err != null ? fail(err) : bindStart(p, p.get("bind_name"), "bind");
            case "bind_name.php":
                err = check(p, "app_id", "time", "uname", "pwd", "bind_mobile");
                return err != null ? fail(err) : bindStart(p, p.get("bind_mobile"), "bind_name");
            case "bind_confirm.php":
                err = check(p, "app_id", "time", "pwd", "verify_tokens", "verify_code");
                pd = store.pending.get(p.get("verify_tokens"));
                err = err != null ? err : codeError(pd, "bind", p);
                if (err == null && !pd.user.pwd.equals(p.get("pwd"))) {
                    err = "USER_PASS_ERROR";
                }
                return err != null ? fail(err) : bindFinish(p, pd);
            case "bind_name_confirm.php":
                err = check(p, "app_id", "time", "verify_tokens", "verify_code");
                pd = store.pending.get(p.get("verify_tokens"));
                err = err != null ? err : codeError(pd, "bind_name", p);
                return err != null ? fail(err) : bindFinish(p, pd);
            case "sdk.check_authentication.php":
                err = check(p, "app_id", "time", "uname", "pwd");
                u = err == null ? store.findUser(p.get("uname")) : null;
                err = err != null ? err : u == null ? "USER_NOT_EXISTS" : !u.pwd.equals(p.get("pwd")) ? "USER_PASS_ERROR" : null;
                return err != null ? fail(err) : ok("is_authentication", u.authenticated ? 1 : 0);
            case "sdk.authentication.php":
                return html(authenticationPage(p));
            case "server_time.php":
                return ok("time", now());
            case "sdk.ip.php":
                return ok("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            case "config_infos.php":
                err = check(p, "app_id", "time", "channel");
                return err != null ? fail(err) : ok("data", obj("ad_bbs", base + "bbs.html",
                        "ad_img", base + "img/exit_ad.png", "ad_link", base + "ad.html"));
            case "wap/sdk.announcement.php":
                err = check(p, "app_id", "time", "channel", "sub_channel");
                if (err != null) {
                    return fail(err);
                }
                return Settings.announcement
                        ? ok("announce_status", 1, "url", base + "wap/announcement.html?app_id=" + enc(p.get("app_id")))
                        : ok("announce_status", 0, "info", "NO_ANNOUNCEMENT");
            case "sdk.check_payway.php":
                err = check(p, "app_id", "time", "channel", "sub_channel");
                return err != null ? fail(err) : ok("pay_status", Settings.payStatus, "payway_info", payWays(base));
            case "sdk.order.php":
                return order(p, base);
            case "sdk.query_pay.php": {
                err = check(p, "app_id", "time", "order_id");
                Store.Order o = err == null ? store.orders.get(p.get("order_id")) : null;
                err = err != null ? err : o == null ? "ORDER_NOT_EXISTS" : !o.paid ? "ORDER_NOT_PAID" : null;
                return err != null ? jsonReply(obj("status", 0, "info", err, "time", now()))
                        : ok("order_id", o.orderId, "time", now());
            }
            case "sdk.submit_data.php":
                err = check(p, "app_id", "time", "channel", "sub_channel", "submit_type");
                if (err == null && !Set.of("ACTIVATE", "LOGIN", "REG", "PAY", "ENTER_GAME", "CREATE_ROLE")
                        .contains(p.get("submit_type"))) {
                    err = "ARGS_ERROR";
                }
                return err != null ? fail(err) : ok();
            case "wap/sdk.user_center.php":
                return html(userCenterPage(p, base));
            case "wap/announcement.html":
                return html(page("游戏公告", "<p>欢迎进入游戏！</p><p>" + java.time.LocalDate.now() + "</p>"
                        + button("我知道了", "dybJs.onDialogClose()")));
            case "wap/pay.php":
                return html(payPage(p));
            case "bbs.html":
                return html(page("游戏论坛", "<p>欢迎来到玩家论坛。</p>"));
            case "ad.html":
                return html(page("精彩推荐", "<p>更多好玩的游戏，敬请期待。</p>"));
            default:
                Integer colour = IMAGES.get(path);
                return colour != null ? new Reply(200, "image/png", png(colour)) : notFound();
        }
    }

    /** The first error code for the named parameters, or null. "null" is how the client sends a null value. */
    private static String check(Map<String, String> p, String... names) {
        for (String n : names) {
            String v = p.get(n);
            boolean blank = v == null || v.isEmpty() || v.equals("null");
            switch (n) {
                case "app_id":
                    if (blank || !v.matches("\\d+")) {
                        return "APP_ID_ARGS_FORMAT_ERROR";
                    }
                    if (!APPS.containsKey(v)) {
                        return "APP_ID_ERROR";
                    }
                    break;
                case "channel":
                    if (blank) {
                        return "CHANNEL_ARGS_FORMAT_ERROR";
                    }
                    break;
                case "sub_channel":
                    if (blank) {
                        return "SUB_CHANNEL_ARGS_FORMAT_ERROR";
                    }
                    break;
                case "verify_code":
                    if (blank || !v.matches("\\d{4,8}")) {
                        return "CODE_ARGS_FORMAT_ERROR";
                    }
                    break;
                default:
                    if (blank) {
                        return "ARGS_ERROR";
                    }
            }
        }
        return null;
    }

    private static String codeError(Store.Pending pd, String kind, Map<String, String> p) {
        if (pd == null || !pd.kind.equals(kind)) {
            return "TOKEN_ERROR";
        }
        return pd.code.equals(p.get("verify_code")) ? null : "VERIFY_CODE_ERROR";
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static boolean isPwd(String s) {
        return s != null && s.matches("[A-Za-z0-9]{6,32}");
    }

    /** bind.php / bind_name.php: checks the account and the phone, then sends a code to the phone. */
    private static Reply bindStart(Map<String, String> p, String phone, String kind) {
        Store.User u = store.findUser(p.get("uname"));
        if (u == null) {
            return fail("USER_NOT_EXISTS");
        } else if (!u.pwd.equals(p.get("pwd"))) {
            return fail("USER_PASS_ERROR");
        } else if (!isPhone(phone)) {
            return fail("MOBILE_FORMAT_ERROR");
        } else if (u.mobile != null) {
            return fail("BIND_MOBILE");
        } else if (store.findUser(phone) != null) {
            return fail("MOBILE_EXITS");
        }
        return ok("verify_tokens", store.sendCode(kind, phone, u));
    }

    private static Reply bindFinish(Map<String, String> p, Store.Pending pd) {
        Store.User other = store.findUser(pd.phone);
        if (other != null && other != pd.user) {
            return fail("MOBILE_EXITS");
        }
        store.pending.remove(p.get("verify_tokens"));
        pd.user.mobile = pd.phone;
        return user(pd.user);
    }

    /** The user object of PROTOCOL.md, with a fresh session token. */
    private static Reply user(Store.User u) {
        return ok("id", u.id, "tokens", store.newSession(u), "name", u.name, "uname", u.name, "pwd", u.pwd,
                "user_type", u.type, "user_is_binding", u.mobile != null ? 1 : 0);
    }

    private static List<Object> payWays(String base) {
        List<Object> ways = new ArrayList<>();
        if (Settings.wxPay) {
            ways.add(obj("pay_way_class", "sdkwxpay", "pay_way_id", 32, "name", "微信支付", "icon", base + "img/wxpay.png"));
        }
        if (Settings.aliPay) {
            ways.add(obj("pay_way_class", "sdkalipay", "pay_way_id", 33, "name", "支付宝支付", "icon", base + "img/alipay.png"));
        }
        return ways;
    }

    private static String payWayName(String id) {
        return "32".equals(id) ? "微信支付" : "33".equals(id) ? "支付宝支付" : id;
    }

    /** sdk.order.php: creates an unpaid order and answers its id and the local pay page. */
    private static Reply order(Map<String, String> p, String base) {
        String err = check(p, "app_id", "time", "uname", "pay_way", "waresid", "order_rmb", "game_order_id",
                "channel", "sub_channel");
        Store.User u = err == null ? store.findUser(p.get("uname")) : null;
        if (err == null && u == null) {
            err = "USER_NOT_EXISTS";
        } else if (err == null && !(Settings.wxPay && p.get("pay_way").equals("32"))
                && !(Settings.aliPay && p.get("pay_way").equals("33"))) {
            err = "ARGS_ERROR";
        } else if (err == null && !p.get("order_rmb").matches("0*[1-9]\\d{0,8}")) {
            err = "ARGS_ERROR";
        }
        if (err != null) {
            return fail(err);
        }
        Store.Order o = new Store.Order(store.nextId("DYB"), new LinkedHashMap<>(p), u);
        store.orders.put(o.orderId, o);
        return ok("order_id", o.orderId, "pay_url", base + "wap/pay.php?order_id=" + o.orderId);
    }

    // ---------------------------------------------------------------- game-center pages

    private static String payPage(Map<String, String> p) {
        Store.Order o = store.orders.get(String.valueOf(p.get("order_id")));
        if (o == null) {
            return page("支付", "<p>订单不存在</p>" + button("返回游戏", "dybJs.backToGame()"));
        }
        return page("支付", "<p>订单号：" + esc(o.orderId) + "</p>"
                + "<p>商品：" + esc(o.params.get("waresid")) + "</p>"
                + "<p>金额：" + String.format("%.2f", Long.parseLong(o.params.get("order_rmb")) / 100.0) + " 元</p>"
                + "<p>支付方式：" + esc(payWayName(o.params.get("pay_way"))) + "</p>"
                + "<p>状态：" + (o.paid ? "已支付" : "待支付") + "</p>"
                + button("返回游戏", "dybJs.backToGame()"));
    }

    private static String userCenterPage(Map<String, String> p, String base) {
        String game = button("推荐游戏", "dybJs.openGame('market://details?id=com.dorrivan.bbdmx.demo')");
        if (p.get("uname") == null) {
            return page("用户中心", "<p>请在游戏内登录后查看账号信息。</p>" + game);
        }
        Store.User u = store.findUser(p.get("uname"));
        if (u == null || !u.pwd.equals(p.get("pwd"))) {
            return page("用户中心", "<p>账号或密码错误</p>" + button("关闭", "dybJs.onCloseDlg()"));
        }
        return page("用户中心", "<p>账号：" + esc(u.name) + "</p><p>ID：" + u.id + "</p>"
                + "<p>手机：" + (u.mobile != null ? esc(u.mobile) : "未绑定") + "</p>"
                + "<p>实名认证：" + (u.authenticated ? "已认证" : "未认证") + "</p>"
                + "<p><img src=\"" + base + "img/qrcode.png\" alt=\"客服二维码\"></p>"
                + button("联系客服", "dybJs.joinQQ('800800800')") + game + button("关闭", "dybJs.onCloseDlg()"));
    }

    /** The real-name page: a form for the account named by uname/pwd; its submission marks the account verified. */
    private static String authenticationPage(Map<String, String> p) {
        Store.User u = p.get("uname") == null ? null : store.findUser(p.get("uname"));
        if (u == null || !u.pwd.equals(p.get("pwd"))) {
            return page("实名认证", "<p>账号或密码错误</p>");
        }
        String name = p.get("real_name");
        String idCard = p.get("id_card");
        String msg = "";
        if (name != null || idCard != null) {
            if (name == null || name.trim().length() < 2 || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                msg = "<p>请填写正确的姓名和身份证号</p>";
            } else {
                u.authenticated = true;
            }
        }
        if (u.authenticated) {
            return page("实名认证", "<p>账号 " + esc(u.name) + " 已通过实名认证，请返回游戏。</p>");
        }
        return page("实名认证", msg + "<form method=\"get\">"
                + "<input type=\"hidden\" name=\"app_id\" value=\"" + esc(p.get("app_id")) + "\">"
                + "<input type=\"hidden\" name=\"uname\" value=\"" + esc(u.name) + "\">"
                + "<input type=\"hidden\" name=\"pwd\" value=\"" + esc(u.pwd) + "\">"
                + "<p>姓名 <input name=\"real_name\"></p><p>身份证号 <input name=\"id_card\"></p>"
                + "<p><input type=\"submit\" value=\"提交认证\"></p></form>");
    }

    // ---------------------------------------------------------------- log server

    private static Reply log(String path, Map<String, String> p, String base) {
        boolean appOk = LOG_APPS.containsKey(String.valueOf(p.get("appKey")));
        switch (path) {
            case "api/submitInit":
            case "api/submitLogin":
            case "api/submitEntergame":
            case "api/submitGameUserInfo":
                return appOk ? logOk(uploadData()) : logFail(1001, "appKey错误");
            case "client/log/payment":
            case "api/payment":
                // Payment uploads carry appId instead of appKey.
                return APPS.containsKey(String.valueOf(p.get("appId"))) ? logOk(uploadData()) : logFail(1001, "appId错误");
            case "api/selectRoleVipStatus": {
                String roleId = p.get("roleId");
                if (!appOk) {
                    return logFail(1001, "appKey错误");
                } else if (blank(roleId)) {
                    return logFail(1004, "参数错误");
                }
                boolean vip = Settings.vipRoles.contains(roleId);
                return logOk(vip ? obj("status", true, "url", base + "vip.html?roleId=" + enc(roleId)) : obj("status", false));
            }
            case "api/login":
                return logLogin(p, appOk);
            case "api/order": {
                if (!appOk) {
                    return logFail(1001, "appKey错误");
                } else if (blank(p.get("userId")) || blank(p.get("productId")) || blank(p.get("gameOrderId"))
                        || blank(p.get("money"))) {
                    return logFail(1004, "参数错误");
                } else if (store.findLogUser(p.get("userId")) == null) {
                    return logFail(1003, "用户不存在");
                }
                String tid = store.nextId("T");
                store.transactions.put(tid, new LinkedHashMap<>(p));
                Map<String, Object> data = obj("transactionId", tid, "oExInfo", p.getOrDefault("exInfo", ""),
                        "channelProduct", p.get("productId"));
                if (!blank(p.get("currency"))) {
                    data.put("currency_money", p.get("money"));
                }
                return logOk(data);
            }
            case "api/versionVerify":
                if (!appOk) {
                    return logFail(1001, "appKey错误");
                } else if (blank(p.get("gameVersion"))) {
                    return logFail(1004, "参数错误");
                }
                return logOk(Settings.needUpdate
                        ? obj("needUpdate", true, "gameVersion", Settings.latestGameVersion,
                                "downloadUrl", base + "download/game-" + Settings.latestGameVersion + ".apk")
                        : obj("needUpdate", false, "gameVersion", p.get("gameVersion"), "downloadUrl", ""));
            case "api/paySwitch":
                if (!appOk) {
                    return logFail(1001, "appKey错误");
                } else if (blank(p.get("userId")) || blank(p.get("gameOrderId"))) {
                    return logFail(1004, "参数错误");
                } else if (store.findLogUser(p.get("userId")) == null) {
                    return logFail(1003, "用户不存在");
                }
                return logOk(obj("confineChannelPay", Settings.confineChannelPay, "isWapPay", Settings.isWapPay,
                        "exInfo", base + "wap/pay.html?gameOrderId=" + enc(p.get("gameOrderId"))
                                + "&productId=" + enc(p.get("productId")) + "&money=" + enc(p.get("money"))));
            case "wap/pay.html":
                return html(page("网页支付", "<p>订单号：" + esc(p.get("gameOrderId")) + "</p><p>商品："
                        + esc(p.get("productId")) + "</p><p>金额：" + esc(p.get("money")) + "</p><p>请选择支付方式完成支付。</p>"));
            case "vip.html":
                return html(page("VIP专属客服", "<p>角色 " + esc(p.get("roleId")) + " 的专属客服为您服务。</p>"));
            default:
                if (path.startsWith("download/") && path.endsWith(".apk")) {
                    return new Reply(200, "application/vnd.android.package-archive",
                            ("stand-in update package " + path).getBytes(StandardCharsets.UTF_8));
                }
                return notFound();
        }
    }

    /** api/login: a test account ({"account":..}) or a game-center session ({"user_id":..,"tokens":..}). */
    private static Reply logLogin(Map<String, String> p, boolean appOk) {
        if (!appOk) {
            return logFail(1001, "appKey错误");
        }
        String token = String.valueOf(p.get("token"));
        String account = jsonField(token, "account");
        Store.LogUser lu;
        if (account != null) {
            if (account.trim().isEmpty()) {
                return logFail(1032, "测试账号不能为空");
            }
            lu = store.logUser("test:" + account, account);
        } else {
            String userId = jsonField(token, "user_id");
            Store.User u = store.sessions.get(String.valueOf(jsonField(token, "tokens")));
            if (u == null || !String.valueOf(u.id).equals(userId)) {
                return logFail(1032, "登录已失效，请重新登录");
            }
            lu = store.logUser("gc:" + u.id, String.valueOf(u.id));
        }
        boolean isRegister = lu.token == null;
        lu.token = Store.hex();
        return logOk(obj("userId", lu.userId, "token", lu.token, "thirdId", lu.thirdId, "isRegister", isRegister,
                "extension", ""));
    }

    private static Map<String, Object> uploadData() {
        return Settings.confine == null ? obj() : obj("confine", Settings.confine);
    }

    // ---------------------------------------------------------------- helpers

    private static final Map<String, Integer> IMAGES = Map.of("img/exit_ad.png", 0xFF8C00, "img/wxpay.png", 0x09BB07,
            "img/alipay.png", 0x1677FF, "img/qrcode.png", 0x333333);

    /** A solid-colour PNG. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Reply ok(Object... kv) {
        Map<String, Object> m = obj("status", 1, "info", "success");
        m.putAll(obj(kv));
        return jsonReply(m);
    }

    private static Reply fail(String code) {
        return jsonReply(obj("status", 0, "info", code));
    }

    private static Reply logOk(Map<String, Object> data) {
        return jsonReply(obj("code", 200, "error_msg", "", "data", data));
    }

    private static Reply logFail(int code, String msg) {
        return jsonReply(obj("code", code, "error_msg", msg));
    }

    private static Reply jsonReply(Object o) {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        return new Reply(200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String s) {
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text; non-ASCII goes out as \\uXXXX so the reader's charset does not matter. */
    private static void json(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof List) {
            String sep = "[";
            for (Object o : (List<?>) v) {
                sb.append(sep);
                json(sb, o);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** One field of a flat JSON object (string or bare value), unescaped; null when absent. */
    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,}\\s]+))")
                .matcher(json);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String button(String text, String js) {
        return "<p><button onclick=\"" + js + "\">" + text + "</button></p>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body style=\"font-family:sans-serif;text-align:center\"><h3>" + title + "</h3>"
                + body + "</body></html>";
    }
}
