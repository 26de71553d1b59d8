/*
 * Stand-in for the platform's server (M side for IFoxMsdk, S side for the account SDK), used by
 * the tests and the demo launcher. It binds 127.0.0.1 on a free port, checks every API request's
 * sign with the game key it was started with, keeps the accounts it registered and the orders it
 * created, and records each request. Pay pages answer unpaid unless a test marks the order paid.
 */
package com.torvato.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {

    /** One request as the server saw it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    // Options a test or the launcher sets before the calls it makes.
    public String deviceType = "1";
    public boolean askActivation = false;
    public int userActive = 0;
    public String updateState = null;
    public String updateUrl = "";
    public boolean dialogInit = false;
    public String pushList = "[]";
    public int exitGames = 0;
    public boolean orderPayPage = true;
    /** When set, a file is sent in two halves with this pause between them. */
    public int filePauseMillis = 0;

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    private final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());
    private HttpServer server;
    private String gameKey;
    private String base;
    private int orderCount;

    public String start(String gameKey) throws IOException {
        this.gameKey = gameKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A test's own call: the order's pay page reports success from now on. */
    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    /** The last request to a path, or null. */
    public Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** Same scheme as the SDK: AES/ECB/PKCS5 with MD5 of the key, Base64 text. */
    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean signOk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue().trim()).append('&');
            }
        }
        return md5(sb + gameKey).equals(params.get("sign"));
    }

    private static Map<String, String> parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return into;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery(), new LinkedHashMap<String, String>());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        parse(body.toString(StandardCharsets.UTF_8), params);
        String path = ex.getRequestURI().getPath();
        requests.add(new Request(ex.getRequestMethod(), path, params));
        String answer;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            type = "application/vnd.android.package-archive";
            answer = "APK " + path.substring(7);
        } else if (path.startsWith("/page/")) {
            type = "text/html; charset=utf-8";
            answer = "<html><body><h1>" + path.substring(6) + "</h1></body></html>";
        } else if (!signOk(params)) {
            answer = "{\"code\":401,\"msg\":\"sign error\"}";
        } else if (path.equals("/s/pay")) {
            type = "text/html; charset=utf-8";
            String call = paidOrders.contains(params.get("order_no")) ? "paySuccess" : "payFail";
            answer = "<html><body><p>订单 " + params.get("order_no") + " 金额 " + params.get("money")
                    + "</p><script>bhWebUtils." + call + "();</script></body></html>";
        } else {
            answer = api(path, params);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            int half = path.startsWith("/files/") && filePauseMillis > 0 ? bytes.length / 2 : bytes.length;
            out.write(bytes, 0, half);
            out.flush();
            if (half < bytes.length) {
                try {
                    Thread.sleep(filePauseMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                out.write(bytes, half, bytes.length - half);
            }
        }
    }

    private static String ok(String data) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String refuse(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private String api(String path, Map<String, String> p) {
        switch (path) {
            case "/m/init":
                return ok(mInit());
            case "/m/login":
                return mLogin(p.get("partner_login_data"));
            case "/m/createOrder": {
                String no = "M" + (++orderCount);
                String pay = orderPayPage ? Base64.getEncoder().encodeToString(
                        (base + "/page/orderPay?no=" + no).getBytes(StandardCharsets.UTF_8)) : "";
                return ok("{\"my_order_no\":" + q(no) + ",\"partner_data\":\"\",\"status\":" + q(pay) + "}");
            }
            case "/m/checkActiveCode":
                return ok("{\"active\":" + userActive + "}");
            case "/m/activeCode":
                return ok("{\"active\":0}");
            case "/m/appActive":
                return "{\"code\":200,\"msg\":\"ok\",\"data\":" + pushList + "}";
            case "/s/init":
                return ok(sInit());
            case "/s/login":
                return sLogin(p.get("account"), p.get("password"), p.get("action"));
            default:
                return ok("{}");
        }
    }

    private String mInit() {
        String device = encrypt("{\"is\":" + "1".equals(deviceType) + ",\"type\":" + q(deviceType) + "}", gameKey);
        StringBuilder common = new StringBuilder("{\"device\":" + q(device)
                + ",\"collect\":{\"device\":" + q(base + "/m/device") + ",\"role\":" + q(base + "/m/role")
                + ",\"sdkEx\":" + q(base + "/m/sdkEx") + ",\"sdkRun\":" + q(base + "/m/sdkRun") + "}"
                + ",\"bar\":{\"customerService\":" + q(base + "/page/customerService")
                + ",\"superVip\":" + q(base + "/page/superVip") + ",\"help\":" + q(base + "/page/help") + "}");
        if (updateState != null) {
            common.append(",\"up\":{\"state\":").append(q(updateState)).append(",\"desc\":\"新版本\",\"url\":")
                    .append(q(updateUrl)).append('}');
        }
        if (dialogInit) {
            common.append(",\"dialogInit\":").append(q("{\"target_url\":\"" + base
                    + "/page/notice\",\"touch_back_close\":\"1\"}"));
        }
        common.append('}');
        String api = "{\"user\":{\"login\":" + q(base + "/m/login") + "},\"order\":{\"createOrder\":"
                + q(base + "/m/createOrder") + ",\"queryOrder\":" + q(base + "/m/queryOrder") + "},\"active\":{"
                + "\"checkActiveCode\":" + q(base + "/m/checkActiveCode") + ",\"activeCode\":"
                + q(base + "/m/activeCode") + ",\"appActive\":" + q(base + "/m/appActive") + "}}";
        return "{\"common\":" + common + ",\"channel\":{\"url\":{\"api\":" + api + "}}}";
    }

    private String mLogin(String loginData) {
        if (loginData == null || loginData.isEmpty()) {
            return refuse(400, "登录数据为空");
        }
        String uid = String.valueOf(100000 + Math.abs(loginData.hashCode() % 900000));
        String uinfo = encrypt("{\"uid\":" + q(uid) + ",\"uname\":" + q("m" + uid) + ",\"vname\":"
                + q("玩家" + uid) + ",\"pwd\":" + q(md5(loginData).substring(0, 8)) + "}", gameKey);
        String active = askActivation ? q("{\"state\":\"1\",\"target_url\":\"" + base
                + "/page/activeCode\",\"a_qq_group_key\":\"qqkey\",\"code_id\":\"c1\"}") : "\"\"";
        return ok("{\"uinfo\":" + q(uinfo) + ",\"access_token\":" + q(md5(uid + loginData))
                + ",\"cch_data\":" + q(loginData) + ",\"app_active\":" + active + "}");
    }

    private String sInit() {
        StringBuilder urls = new StringBuilder("{\"login\":" + q(base + "/s/login") + ",\"role\":"
                + q(base + "/s/role") + ",\"run\":" + q(base + "/s/run") + ",\"pay\":" + q(base + "/s/pay"));
        for (String page : new String[]{"nameAuth", "userCenter", "message", "gift", "customerService", "bbs", "game"}) {
            urls.append(",\"").append(page).append("\":").append(q(base + "/page/" + page));
        }
        StringBuilder games = new StringBuilder();
        for (int i = 1; i <= exitGames; i++) {
            games.append(i > 1 ? "," : "").append("{\"name\":").append(q("推荐游戏" + i))
                    .append(",\"type\":\"角色扮演\",\"icon\":\"\",\"link\":").append(q(base + "/page/game" + i)).append('}');
        }
        return "{\"float\":{\"position\":4,\"switch_user\":\"1\"},\"url\":" + urls + "}"
                + ",\"exit\":{\"ad_image\":\"\",\"ad_link\":\"\",\"games\":[" + games + "]}}";
    }

    private synchronized String sLogin(String account, String password, String action) {
        String[] user = accounts.get(account);
        if ("register".equals(action)) {
            if (user != null) {
                return refuse(402, "账号已被注册");
            }
            user = new String[]{String.valueOf(200000 + accounts.size() + 1), password};
            accounts.put(account, user);
        } else if (user == null) {
            return refuse(403, "账号不存在");
        } else if (!user[1].equals(password)) {
            return refuse(404, "密码错误");
        }
        return ok("{\"uid\":" + q(user[0]) + ",\"uname\":" + q(account) + ",\"vname\":" + q("玩家" + user[0])
                + ",\"token\":" + q(md5(account + user[0] + System.nanoTime())) + ",\"is_reg\":"
                + ("register".equals(action) ? 1 : 0) + "}");
    }
}
