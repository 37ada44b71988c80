package com.garvira.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN for the platform server (the game's sign-in and billing server), which can't be had
 * here. It is not the real server: it keeps its state in memory, seeded from a JSON file such as
 * stubs/data.json, listens on a free loopback port and answers the SDK's methods in the reply form
 * {"code": int, "msg": String, "data": any}. The tests and the example game start it.
 */
public class PlatformServer {

    private static final int PAGE_SIZE = 10;
    private static final int MAX_SUB_ACCOUNTS = 10;
    private static final int MAX_NICKNAME = 8;

    private final JSONObject state;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Double> paidOrders = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public PlatformServer(JSONObject seed) {
        this.state = seed;
    }

    public static JSONObject readSeed(String path) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * Starts on a free loopback port and returns the address the SDK's ConfigInfo takes.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent by SMS to this number, as the player would read it on the phone. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Marks a pay order as paid, as the payment provider would, so checkPayOrder credits it. */
    public synchronized void markPaid(String orderId, double amount) {
        paidOrders.put(orderId, amount);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String method = exchange.getRequestURI().getPath().substring(1);
            reply = answer(method, readForm(exchange.getRequestBody()));
        } catch (Exception e) {
            reply = fail(500, "服务器错误");
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized JSONObject answer(String method, Map<String, String> p) throws ParseException {
        if (method.equals("Login/login")) {
            return login(p.get("account"), p.get("password"));
        }
        if (method.equals("Login/requestSendSMS")) {
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(p.get("mobile"), code);
            return ok("验证码已发送", null);
        }
        JSONObject user = userByToken(p.get("api_token"));
        if (user == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        switch (method) {
            case "Login/floatAccountInfo":
                JSONObject info = new JSONObject();
                info.putAll(state.getJSONObject("box"));
                info.put("list", user.getJSONArray("subAccounts"));
                return ok("成功", info);
            case "Login/floatAccountAdd":
                return accountAdd(user);
            case "Login/floatAccountEdit":
                return accountEdit(user, p.get("suid"), p.get("snickname"));
            case "Login/floatAccountLogin":
                JSONObject sub = subAccount(user, p.get("suid"));
                return sub == null ? fail(400, "小号不存在") : ok("成功", sub);
            case "Login/floatHomeInfo":
                JSONObject home = new JSONObject();
                home.putAll(state.getJSONObject("home"));
                home.put("userMoney", user.getString("money"));
                return ok("成功", home);
            case "Login/floatServerInfo":
                return ok("成功", servers("1".equals(p.get("type"))));
            case "Login/floatPackList":
                JSONArray packs = new JSONArray();
                for (int i = 0; i < state.getJSONArray("packs").size(); i++) {
                    packs.add(packView(user, state.getJSONArray("packs").getJSONObject(i)));
                }
                return ok("成功", packs);
            case "Login/floatPackCodeGet":
                return packCodeGet(user, p.get("pack_id"));
            case "Login/floatMessageInfo":
                return ok("成功", state.getJSONArray("messages"));
            case "Login/floatUserCenterPayLog":
                return payLog(user, Integer.parseInt(p.get("page_curr")));
            case "Login/floatUserCenterAuth":
                return auth(user, p.get("realname"), p.get("idcard"));
            case "Login/floatUserBindTell":
                return bindTell(user, p.get("mobile"), p.get("code"));
            case "Login/checkPayOrder":
                return checkPayOrder(user, p.get("orderid"));
            default:
                return fail(404, "未知接口：" + method);
        }
    }

    private JSONObject login(String account, String password) {
        for (int i = 0; i < users().size(); i++) {
            JSONObject user = users().getJSONObject(i);
            if (user.getString("account").equals(account)) {
                if (!user.getString("password").equals(password)) {
                    break;
                }
                JSONObject data = new JSONObject();
                for (String key : new String[]{"token", "name", "uid", "sdkToken", "money", "tell",
                        "isCheckTell", "isCheckReal", "realName", "idCard"}) {
                    data.put(key, user.get(key));
                }
                return ok("登录成功", data);
            }
        }
        return fail(400, "账号或密码错误");
    }

    private JSONObject accountAdd(JSONObject user) {
        JSONArray subs = user.getJSONArray("subAccounts");
        if (subs.size() >= MAX_SUB_ACCOUNTS) {
            return fail(400, "每个游戏最多创建" + MAX_SUB_ACCOUNTS + "个小号");
        }
        int suid = 0;
        for (int i = 0; i < users().size(); i++) {
            JSONArray others = users().getJSONObject(i).getJSONArray("subAccounts");
            for (int j = 0; j < others.size(); j++) {
                suid = Math.max(suid, others.getJSONObject(j).getIntValue("suid"));
            }
        }
        suid++;
        JSONObject sub = new JSONObject();
        sub.put("suid", suid);
        sub.put("snickname", "小号" + (subs.size() + 1));
        sub.put("sdkToken", "sub-token-" + suid);
        subs.add(sub);
        return ok("创建成功", sub);
    }

    private JSONObject accountEdit(JSONObject user, String suid, String nickname) {
        JSONObject sub = subAccount(user, suid);
        if (sub == null) {
            return fail(400, "小号不存在");
        }
        if (nickname == null || nickname.length() > MAX_NICKNAME) {
            return fail(400, "小号昵称不能超过" + MAX_NICKNAME + "个字符");
        }
        sub.put("snickname", nickname);
        return ok("修改成功", sub);
    }

    private JSONArray servers(boolean upcoming) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long now = System.currentTimeMillis();
        JSONArray result = new JSONArray();
        JSONArray servers = state.getJSONArray("servers");
        for (int i = 0; i < servers.size(); i++) {
            JSONObject server = servers.getJSONObject(i);
            String start = server.getString("start");
            if ((format.parse(start).getTime() > now) == upcoming) {
                JSONObject row = new JSONObject();
                row.put("server", server.getString("server"));
                row.put("date", start.substring(0, 10));
                row.put("time", start.substring(11));
                result.add(row);
            }
        }
        return result;
    }

    private JSONObject packView(JSONObject user, JSONObject pack) {
        String code = user.getJSONObject("packCodes").getString(pack.getString("packID"));
        JSONObject view = new JSONObject();
        view.put("packID", pack.getString("packID"));
        view.put("packName", pack.getString("packName"));
        view.put("packContent", pack.getString("packContent"));
        view.put("totalNum", String.valueOf(pack.getJSONArray("codes").size()));
        view.put("usedNum", String.valueOf(pack.getIntValue("used")));
        view.put("status", code == null ? "0" : "1");
        view.put("packCode", code == null ? "" : code);
        return view;
    }

    private JSONObject packCodeGet(JSONObject user, String packID) {
        JSONArray packs = state.getJSONArray("packs");
        for (int i = 0; i < packs.size(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (!pack.getString("packID").equals(packID)) {
                continue;
            }
            JSONObject codes = user.getJSONObject("packCodes");
            if (!codes.containsKey(packID)) {
                int used = pack.getIntValue("used");
                if (used >= pack.getJSONArray("codes").size()) {
                    return fail(400, "礼包已经领完了");
                }
                codes.put(packID, pack.getJSONArray("codes").getString(used));
                pack.put("used", used + 1);
            }
            return ok("领取成功", packView(user, pack));
        }
        return fail(400, "礼包不存在");
    }

    private JSONObject payLog(JSONObject user, int page) {
        JSONArray log = user.getJSONArray("payLog");
        JSONArray info = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(log.size(), page * PAGE_SIZE); i++) {
            info.add(log.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("pageTotal", String.valueOf((log.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        data.put("info", info);
        return ok("成功", data);
    }

    private JSONObject auth(JSONObject user, String realName, String idCard) {
        if (realName == null || realName.trim().isEmpty() || idCard == null || idCard.length() != 18) {
            return fail(400, "请输入正确的姓名和18位身份证号");
        }
        user.put("realName", realName);
        user.put("idCard", idCard);
        user.put("isCheckReal", 1);
        return ok("认证成功", null);
    }

    private JSONObject bindTell(JSONObject user, String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return fail(400, "验证码错误");
        }
        smsCodes.remove(mobile);
        user.put("tell", mobile);
        user.put("isCheckTell", 1);
        return ok("绑定成功", null);
    }

    private JSONObject checkPayOrder(JSONObject user, String orderId) {
        Double amount = paidOrders.remove(orderId == null ? "" : orderId);
        if (amount == null) {
            return fail(400, "订单未支付");
        }
        String money = String.format("%.2f", user.getDoubleValue("money") + amount);
        user.put("money", money);
        return ok("支付成功", money);
    }

    private JSONArray users() {
        return state.getJSONArray("users");
    }

    private JSONObject userByToken(String token) {
        for (int i = 0; i < users().size(); i++) {
            if (users().getJSONObject(i).getString("token").equals(token)) {
                return users().getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject subAccount(JSONObject user, String suid) {
        JSONArray subs = user.getJSONArray("subAccounts");
        for (int i = 0; i < subs.size(); i++) {
            if (subs.getJSONObject(i).getString("suid").equals(suid)) {
                return subs.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject reply = fail(200, msg);
        reply.put("data", data);
        return reply;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
