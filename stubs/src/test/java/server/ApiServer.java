/*
 * Stand-in for the SDK's API server (the game's account and payment server), which can't be had
 * here. A mockwebserver Dispatcher on 127.0.0.1 that answers every com.zaldenia.sdk.ApiService
 * endpoint from the request and from what it holds in memory: devices and their access tokens,
 * accounts (email and password, guest, Facebook id, Google id) and their sessions, verify codes,
 * orders and Google Play receipts, points, goods and exchanges, Facebook tasks. Requests are form
 * fields signed as network.RequestBuilder signs them; replies are JSON {code, msg, data}. Tests and
 * the start point the SDK at it with HttpConfig.HttpConfig.setApiServerUrl(server.start()), set its
 * switches by plain calls and read what reached it from received().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiServer extends Dispatcher {

    /** One request as it reached the server: its path and its form fields. */
    public static final class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private static final class Account {
        String uuid, username, email = "", password = "", facebookId, googleId, guestDevice, boundCode = "";
        int type;
        int score;
        int friends;
        boolean deletionRequested;
    }

    private static final class Order {
        String goodsId, flowOrderId;
    }

    /** The Facebook tasks: id, type (1 share, 2 like, 3 invite) and their invite target. */
    private static final int[][] TASKS = {{1, 1}, {2, 2}, {3, 3}};
    private static final int INVITE_TARGET = 1;
    /** The points mall's goods: gift_id, stock, show_num, need_score. */
    private final int[][] goods = {{1, 5, 1, 100}, {2, 2, 1, 300}, {3, 0, 1, 500}};

    private final String appKey;
    private final KeyPair playKey;
    private final MockWebServer web = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private String base = "";
    private String path = "";

    private final List<Received> received = new ArrayList<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    /** Accounts ever made: a deleted account's number is never given again. */
    private int accountsMade;
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Set<String> preRegisteredRoles = new HashSet<>();
    private final Map<String, int[]> taskStatus = new HashMap<>();
    private final Map<String, Set<String>> invited = new HashMap<>();

    private boolean initRefused;
    private int initStatus = 1;
    private int cancelAutoLogin;
    private String debugFlag = "0";
    private int forceUpdate;
    private String downloadLink = "";
    private String notice = "", noticeContent = "", noticeUrl = "";
    private String nextCode;
    private String thirdPartyLink = "";
    private int payState = 1;
    private int fbOpen = 1;
    private int httpStatus;
    private int httpStatusLeft;

    /** appKey: the AppKey meta-data of the manifest, with which the SDK signs its requests. */
    public ApiServer(String appKey) {
        this.appKey = appKey;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            playKey = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens on 127.0.0.1 and gives the base URL, for HttpConfig.HttpConfig.setApiServerUrl. */
    public String start() throws IOException {
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        base = "http://127.0.0.1:" + web.getPort() + "/";
        return base;
    }

    public void stop() throws IOException {
        web.shutdown();
    }

    /** The app's Google Play key: the billing stand-in signs a paid flow with it (payNextFlow). */
    public PrivateKey playSigningKey() {
        return playKey.getPrivate();
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The fields of the last request to this path, or null. */
    public synchronized Map<String, String> last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i).fields;
            }
        }
        return null;
    }

    /** Switch: the device report is refused with code 20008. */
    public synchronized void refuseInit(boolean refused) {
        initRefused = refused;
    }

    /** Switch: the init data's status, 1 playable, 2 forbidden. */
    public synchronized void setInitStatus(int status) {
        initStatus = status;
    }

    public synchronized void setForceUpdate(boolean force, String link) {
        forceUpdate = force ? 1 : 0;
        downloadLink = link;
    }

    /** Switch: the notice of the init data; an empty url means no notice. */
    public synchronized void setNotice(String title, String content, String url) {
        notice = title;
        noticeContent = content;
        noticeUrl = url;
    }

    /** Switch: the init data lets the player cancel the auto-login (cancel_auto_login_state 1). */
    public synchronized void setCancelAutoLogin(boolean allowed) {
        cancelAutoLogin = allowed ? 1 : 0;
    }

    /** Switch: the init data's debug_flag ("1" opens the user centre's settings screen). */
    public synchronized void setDebugFlag(String flag) {
        debugFlag = flag;
    }

    /** Switch: the next verify code sent; otherwise a random one of 6 digits. */
    public synchronized void setNextCode(String code) {
        nextCode = code;
    }

    /**
     * Switch: the full purchase screen's orders (state 1) are paid on this web page instead of Google
     * Play; empty for Google Play. The dialog's web choice (state 2, 3) always pays on pay.html.
     */
    public synchronized void setThirdPartyLink(String link) {
        thirdPartyLink = link;
    }

    /** Switch: the purchase screen that the pay state names (default 1). */
    public synchronized void setPayState(int state) {
        payState = state;
    }

    /** Switch: the init data's fb_open; 0 makes the Facebook button log in with the token the SDK saved. */
    public synchronized void setFbOpen(int open) {
        fbOpen = open;
    }

    /** Switch: every request is answered with this HTTP status, such as 429 (too many requests); 0: normal answers. */
    public synchronized void setHttpStatus(int status) {
        setHttpStatus(status, 0);
    }

    /** Switch: only the next `requests` requests are answered with this HTTP status (0: all of them). */
    public synchronized void setHttpStatus(int status, int requests) {
        httpStatus = status;
        httpStatusLeft = requests;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        path = request.getPath().replaceFirst("^/", "").replaceFirst("\\?.*", "");
        if ("GET".equals(request.getMethod()) && path.endsWith(".html")) {
            return new MockResponse().setBody("<html><body>" + path + "</body></html>");
        }
        Map<String, String> f = form(request.getBody().readUtf8());
        received.add(new Received(path, f));
        if (httpStatus != 0) {
            MockResponse refused = new MockResponse().setResponseCode(httpStatus);
            if (httpStatusLeft > 0 && --httpStatusLeft == 0) {
                httpStatus = 0;
            }
            return refused;
        }
        if (!sign(f).equals(f.get("sign"))) {
            return fail(10001, "The request could not be verified.");
        }
        if (path.equals("init/device")) {
            return reportDevice(f);
        }
        String device = devices.get(f.get("access_token"));
        if (device == null) {
            return fail(10008, "Your login has expired. Please log in again.");
        }
        switch (path) {
            case "user/login": return login(f, device);
            case "user/register": return register(f);
            case "user/send-code": return sendCode(f);
            case "user/reset-password": return resetPassword(f);
            case "user/policy": return ok(object("url", base + "policy.html"));
            case "event/report": return ok(new JsonObject());
            case "pay/google-register": return googleRegister(f);
        }
        Account account = sessions.get(f.get("login_token"));
        if (account == null) {
            return fail(10008, "Your login has expired. Please log in again.");
        }
        switch (path) {
            case "user/logout":
                sessions.remove(f.get("login_token"));
                return ok(new JsonObject());
            case "user/login-history":
            case "role/report":
                return ok(new JsonObject());
            case "user/bind-email": return bindEmail(f, account);
            case "user/change-password": return changePassword(f, account);
            case "user/delete": return deleteAccount(account);
            case "pay/state": return ok(object("state", payState, "flag", ""));
            case "pay/order": return pay(f);
            case "pay/verify": return verify(f);
            case "pay/point-reward": return pointReward(f);
            case "points/info": return ok(object("self_code", selfCode(account), "score", account.score,
                    "share_link", base + "invite.html#SP&" + selfCode(account) + "&Game", "friend", account.friends,
                    "notice_url", base + "points-notice.html", "bind_code", account.boundCode));
            case "points/goods": return shopInfo();
            case "points/exchange": return exchange(f, account);
            case "points/bind-code": return bindCode(f, account);
            case "fb/activities": return activityList(f);
            case "fb/share":
            case "fb/like": return finishTask(f);
            case "fb/invite": return invite(f);
            case "fb/award": return award(f);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse reportDevice(Map<String, String> f) {
        if (initRefused) {
            return fail(20008, "The game can't be started right now.");
        }
        String uid = f.getOrDefault("uid", "");
        if (uid.isEmpty()) {
            uid = newId();
        }
        String accessToken = newId();
        devices.put(accessToken, uid);
        return ok(object("access_token", accessToken, "uid", uid, "status", initStatus,
                "fb_login_state", 1, "tourist_login_state", 1, "google_login_state", 1, "max_register_count", 5,
                "google_client_id", "sdk-server.apps.googleusercontent.com",
                "force_update", forceUpdate, "download_link", downloadLink, "notice", notice,
                "cancel_auto_login_state", cancelAutoLogin, "debug_flag", debugFlag,
                "notice_content", noticeContent, "notice_url", noticeUrl, "notice_sub_url", "",
                "defray_key", "", "user_level_status", 0, "fb_open", fbOpen,
                "services_account", "service@sdk.example", "event_status", 1, "bind_status", 1,
                "vip_url", base + "vip.html"));
    }

    private MockResponse login(Map<String, String> f, String device) {
        String type = f.getOrDefault("login_type", "");
        Account account;
        if (type.equals("login")) {
            account = byEmail(f.get("username"));
            if (account == null) {
                return fail(10002, "This account does not exist.");
            }
            if (!account.password.equals(f.get("password"))) {
                return fail(10003, "Wrong password.");
            }
        } else if (type.equals("tourist")) {
            account = find(a -> device.equals(a.guestDevice));
            if (account == null) {
                account = newAccount(2, "guest" + (accountsMade + 1));
                account.guestDevice = device;
            }
        } else if (type.equals("facebook") || type.equals("google")) {
            boolean facebook = type.equals("facebook");
            String id = f.getOrDefault(facebook ? "facebook_id" : "google_id", "");
            if (id.isEmpty() || f.getOrDefault(facebook ? "facebook_token" : "auth_token", "").isEmpty()) {
                return fail(10006, "Sign-in failed.");
            }
            account = find(a -> id.equals(facebook ? a.facebookId : a.googleId));
            if (account == null) {
                account = newAccount(facebook ? 3 : 4, (facebook ? "fb_" : "google_") + id);
                if (facebook) {
                    account.facebookId = id;
                } else {
                    account.googleId = id;
                }
            }
        } else {
            return fail(10006, "Unknown login type.");
        }
        if (account.deletionRequested) {
            return fail(300041, "This account is being deleted.");
        }
        String loginToken = newId();
        sessions.put(loginToken, account);
        return ok(object("login_token", loginToken, "login_code", newId().substring(0, 8), "uuid", account.uuid,
                "username", account.username, "account_type", account.type, "email", account.email));
    }

    private MockResponse register(Map<String, String> f) {
        String email = f.getOrDefault("username", "");
        if (!isEmail(email) || f.getOrDefault("password", "").isEmpty()) {
            return fail(10006, "Invalid email or password.");
        }
        if (byEmail(email) != null) {
            return fail(10004, "This email address is already in use.");
        }
        Account account = newAccount(1, email);
        account.email = email;
        account.password = f.get("password");
        return ok(object("uuid", account.uuid));
    }

    /** type 1: a code to reset the password of the account with this email; 2: to bind it. */
    private MockResponse sendCode(Map<String, String> f) {
        String email = f.getOrDefault("email", "");
        String type = f.getOrDefault("type", "");
        if (!isEmail(email) || !(type.equals("1") || type.equals("2"))) {
            return fail(10006, "Invalid email address.");
        }
        if (type.equals("1") && byEmail(email) == null) {
            return fail(10002, "This account does not exist.");
        }
        if (type.equals("2") && byEmail(email) != null) {
            return fail(10004, "This email address is already in use.");
        }
        codes.put(type + ":" + email, nextCode != null ? nextCode : String.format("%06d", random.nextInt(1000000)));
        nextCode = null;
        return ok(new JsonObject(), "A verification code has been sent to " + email);
    }

    private MockResponse resetPassword(Map<String, String> f) {
        String email = f.getOrDefault("username", "");
        Account account = byEmail(email);
        if (account == null) {
            return fail(10002, "This account does not exist.");
        }
        if (!takeCode("1:" + email, f.get("verify_code"))) {
            return fail(10007, "Wrong or expired verification code.");
        }
        account.password = f.getOrDefault("password", "");
        return ok(new JsonObject());
    }

    private MockResponse bindEmail(Map<String, String> f, Account account) {
        String email = f.getOrDefault("email", "");
        if (byEmail(email) != null) {
            return fail(10004, "This email address is already in use.");
        }
        if (!takeCode("2:" + email, f.get("code"))) {
            return fail(10007, "Wrong or expired verification code.");
        }
        account.email = email;
        account.password = f.getOrDefault("password", "");
        return ok(new JsonObject());
    }

    private MockResponse changePassword(Map<String, String> f, Account account) {
        if (account.password.isEmpty() || !account.password.equals(f.get("old_password"))) {
            return fail(10003, "Wrong password.");
        }
        if (f.getOrDefault("new_password", "").isEmpty()) {
            return fail(10006, "Invalid password.");
        }
        account.password = f.get("new_password");
        return ok(new JsonObject());
    }

    /**
     * A guest without an email is deleted at once (70025), its session ending with the logout that
     * follows; another account is held for deletion.
     */
    private MockResponse deleteAccount(Account account) {
        if (account.type == 2 && account.email.isEmpty()) {
            accounts.remove(account);
            return fail(70025, "This account has been deleted.");
        }
        account.deletionRequested = true;
        return ok(new JsonObject(), "Your request to delete this account has been received.");
    }

    private MockResponse pay(Map<String, String> f) {
        String goodsId = f.getOrDefault("goods_id", "");
        if (goodsId.isEmpty()) {
            return fail(10006, "Unknown goods.");
        }
        Order order = new Order();
        order.goodsId = goodsId;
        String sdkOrderId = "SDK" + (orders.size() + 1000001);
        orders.put(sdkOrderId, order);
        return ok(object("sdk_order_id", sdkOrderId,
                "key", Base64.getEncoder().encodeToString(playKey.getPublic().getEncoded()),
                "third_party_link", "1".equals(f.get("state")) ? thirdPartyLink : base + "pay.html", "goods_list", object(goodsId, object("subscribe", "0"))));
    }

    /** A receipt is verified by its Google Play signature and by the order it names. */
    private MockResponse verify(Map<String, String> f) {
        String flowOrderId = f.getOrDefault("flow_order_id", "");
        JsonObject withOrder = object("flow_order_id", flowOrderId);
        String receipt = f.getOrDefault("mOriginalJson", "");
        Order order = orders.get(f.get("sdk_order_id"));
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(playKey.getPublic());
            verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
            JsonObject json = JsonParser.parseString(receipt).getAsJsonObject();
            if (verifier.verify(Base64.getDecoder().decode(f.getOrDefault("mSignature", "")))
                    && flowOrderId.equals(json.get("orderId").getAsString())
                    && json.get("purchaseToken").getAsString().equals(f.get("token"))
                    && (json.has("productIds") ? json.get("productIds") : json.get("productId")).toString()
                            .contains("\"" + f.get("product_id") + "\"")
                    && order != null && order.goodsId.equals(f.get("product_id"))
                    && (order.flowOrderId == null || order.flowOrderId.equals(flowOrderId))) {
                order.flowOrderId = flowOrderId;
                return ok(withOrder);
            }
        } catch (Exception e) {
            // A receipt that can't be read is not verified.
        }
        return reply(50001, "The purchase could not be verified.", withOrder);
    }

    private MockResponse pointReward(Map<String, String> f) {
        if (!usedPurchaseTokens.add("reward:" + f.get("token"))) {
            return fail(40019, "This purchase has already been used.");
        }
        return ok(new JsonObject());
    }

    private MockResponse googleRegister(Map<String, String> f) {
        if (usedPurchaseTokens.contains("register:" + f.get("token"))) {
            return fail(40019, "This purchase has already been used.");
        }
        if (!preRegisteredRoles.add(f.get("server_id") + "/" + f.get("role_id"))) {
            return fail(40017, "This role has already received the reward.");
        }
        usedPurchaseTokens.add("register:" + f.get("token"));
        return ok(new JsonObject());
    }

    private MockResponse shopInfo() {
        JsonArray list = new JsonArray();
        for (int[] g : goods) {
            list.add(object("gift_id", String.valueOf(g[0]), "gift_num", g[1], "show_num", g[2], "need_score", g[3]));
        }
        return ok(object("goods_list", list));
    }

    private MockResponse exchange(Map<String, String> f, Account account) {
        for (int[] g : goods) {
            if (String.valueOf(g[0]).equals(f.get("gift_id"))) {
                int num = Integer.parseInt(f.getOrDefault("num", "1"));
                if (g[1] < num) {
                    return fail(70012, "Sold out.");
                }
                if (account.score < g[3] * num) {
                    return fail(70011, "Not enough points.");
                }
                g[1] -= num;
                account.score -= g[3] * num;
                return ok(object("remain_score", account.score));
            }
        }
        return fail(10006, "Unknown goods.");
    }

    /** An invite code binds once, to another account, whose owner gets 100 points a friend. */
    private MockResponse bindCode(Map<String, String> f, Account account) {
        Account inviter = find(a -> selfCode(a).equals(f.get("code")));
        if (inviter == null || inviter == account || !account.boundCode.isEmpty()) {
            return fail(70013, "Invalid invite code.");
        }
        account.boundCode = f.get("code");
        inviter.friends++;
        inviter.score += 100;
        return ok(new JsonObject());
    }

    private MockResponse activityList(Map<String, String> f) {
        int[] status = tasks(f);
        JsonArray list = new JsonArray();
        for (int i = 0; i < TASKS.length; i++) {
            int type = TASKS[i][1];
            list.add(object("id", TASKS[i][0], "type", String.valueOf(type), "status", status[i],
                    "share_url", type == 3 ? "Come and play with me!" : base + "fb-page.html",
                    "fb_link", "100000000000001", "point", 10, "img_url", ""));
        }
        return ok(list);
    }

    /** A share or a like finishes its task (finish 2) the first time; the reward is then claimable. */
    private MockResponse finishTask(Map<String, String> f) {
        int i = task(f, path.equals("fb/share") ? 1 : 2);
        if (i < 0) {
            return fail(10006, "Unknown activity.");
        }
        int[] status = tasks(f);
        boolean finished = status[i] == 0;
        if (finished) {
            status[i] = 1;
        }
        return ok(object("state", 1, "finish", finished ? 2 : 1, "activity_id", TASKS[i][0]));
    }

    private MockResponse invite(Map<String, String> f) {
        int i = task(f, 3);
        if (i < 0) {
            return fail(10006, "Unknown activity.");
        }
        Set<String> friends = invited.computeIfAbsent(role(f), k -> new HashSet<>());
        int before = friends.size();
        try {
            for (JsonElement id : JsonParser.parseString(f.getOrDefault("recipients", "[]")).getAsJsonArray()) {
                friends.add(id.getAsString());
            }
        } catch (Exception e) {
            return fail(10006, "Invalid recipients.");
        }
        int[] status = tasks(f);
        if (status[i] == 0 && friends.size() >= INVITE_TARGET) {
            status[i] = 1;
        }
        return ok(object("invite_num", friends.size() - before, "activity_id", TASKS[i][0]));
    }

    private MockResponse award(Map<String, String> f) {
        int i = task(f, 0);
        int[] status = tasks(f);
        if (i < 0 || status[i] != 1) {
            return fail(60001, "This reward can't be claimed yet.");
        }
        status[i] = 2;
        return ok(object("activity_id", TASKS[i][0]));
    }

    /** The index of the request's activity_id, if it is a task of this type (0: any), else -1. */
    private int task(Map<String, String> f, int type) {
        for (int i = 0; i < TASKS.length; i++) {
            if (String.valueOf(TASKS[i][0]).equals(f.get("activity_id")) && (type == 0 || TASKS[i][1] == type)) {
                return i;
            }
        }
        return -1;
    }

    private int[] tasks(Map<String, String> f) {
        return taskStatus.computeIfAbsent(role(f), k -> new int[TASKS.length]);
    }

    private static String role(Map<String, String> f) {
        return f.get("server_id") + "/" + f.get("role_id");
    }

    private boolean takeCode(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private Account newAccount(int type, String username) {
        Account account = new Account();
        account.uuid = String.valueOf(100000 + ++accountsMade);
        account.type = type;
        account.username = username;
        accounts.add(account);
        return account;
    }

    private Account byEmail(String email) {
        return email == null || email.isEmpty() ? null : find(a -> email.equalsIgnoreCase(a.email));
    }

    private Account find(java.util.function.Predicate<Account> test) {
        for (Account account : accounts) {
            if (test.test(account)) {
                return account;
            }
        }
        return null;
    }

    private static String selfCode(Account account) {
        return "INV" + account.uuid;
    }

    private static boolean isEmail(String text) {
        return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The sign of network.RequestBuilder: SHA-256 of the sorted "key=value" pairs and the app key. */
    private String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=").append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            for (String pair : body.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    private JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    private MockResponse ok(JsonElement data) {
        return ok(data, "success");
    }

    private MockResponse ok(JsonElement data, String msg) {
        return reply(200, msg, data);
    }

    /** An error reply; its data is empty, a list where the endpoint answers with one. */
    private MockResponse fail(int code, String msg) {
        return reply(code, msg, path.equals("fb/activities") ? new JsonArray() : new JsonObject());
    }

    private MockResponse reply(int code, String msg, JsonElement data) {
        JsonObject body = object("code", code, "msg", msg);
        body.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
