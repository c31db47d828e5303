/*
 * Stand-in for the shop's REST server, the QiNiu upload endpoint and the update files, on 127.0.0.1.
 * State lives in memory; each area of the API registers its paths here (AccountApi, GoodsApi, ...).
 */
package stubs.server;

import com.google.gson.Gson;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ShopServer extends Dispatcher {
    public static final String SUCCESS = "2000";
    /** The code the app treats as an expired token. */
    public static final String TOKEN_EXPIRED = "4001";
    public static final String PARAM_INVALID = "4012";

    /** Handles one API path. */
    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    /** One request: its form / query / multipart fields and, when its token is known, its user. */
    public static class Call {
        public final RecordedRequest request;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public User user;

        Call(RecordedRequest request) {
            this.request = request;
        }

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** A merchant account. */
    public static class User {
        public long id;
        public String phone;
        public String nickName;
        public String avatar;
        public String shopImage;
        public String birthday;
        public String approvalStatus = "0";
        public BigDecimal balance = BigDecimal.ZERO;
        public String payPassword;
        public String address;
        public Map<String, String> authentication;

        public Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", id);
            m.put("nikeName", nickName);
            m.put("loginName", phone);
            m.put("avatar", avatar);
            m.put("birthday", birthday);
            m.put("approvalStatus", approvalStatus);
            m.put("balance", balance.setScale(2).toPlainString());
            return m;
        }
    }

    /** An SMS code as it was sent: type "1" login, "2" pay password; secret is the encrypted phone. */
    public static class Code {
        public final String code;
        public final String type;
        public final String secret;
        public boolean used;

        Code(String code, String type, String secret) {
            this.code = code;
            this.type = type;
            this.secret = secret;
        }
    }

    /** MockWebServer logs every request; kept referenced so its level stays. */
    private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    public final Gson gson = new Gson();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    /** Every SMS code sent, newest last. */
    public final List<Code> inbox = new ArrayList<>();
    public final List<Shop.Category> categories = new ArrayList<>();
    public final List<String> colors = new ArrayList<>();
    public final List<Shop.Product> products = new ArrayList<>();
    public final List<Shop.Order> orders = new ArrayList<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final java.util.Set<String> publicRoutes = new java.util.HashSet<>();
    private final Map<String, Handler> fileRoutes = new HashMap<>();
    private final MockWebServer web = new MockWebServer();
    private long nextId = 1;

    public final AccountApi account = new AccountApi(this);
    public final GoodsApi goods = new GoodsApi(this);
    public final ScanApi scan = new ScanApi(this);
    public final OrderApi order = new OrderApi(this);
    public final WalletApi wallet = new WalletApi(this);

    public ShopServer() {
        QUIET.setLevel(java.util.logging.Level.WARNING);
        web.setDispatcher(this);
        String[] names = {"鲜切花", "盆栽", "多肉", "草花"};
        for (int i = 0; i < names.length; i++) categories.add(new Shop.Category(i + 1, names[i]));
        java.util.Collections.addAll(colors, "红色", "黄色", "白色", "粉色");
        publicRoute("getProductSubsidiary", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("categorys", categories);
            data.put("colors", colors);
            return ok(data);
        });
    }

    /** Starts on 127.0.0.1 and returns its base address, e.g. http://127.0.0.1:41234 */
    public String start() throws IOException {
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        return address();
    }

    public String address() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** A path for signed-in users: without a known token it answers TOKEN_EXPIRED. */
    public void route(String name, Handler handler) {
        routes.put(name, handler);
    }

    /** A path anyone may call. */
    public void publicRoute(String name, Handler handler) {
        routes.put(name, handler);
        publicRoutes.add(name);
    }

    /** A path outside the API, e.g. "/famer.json". */
    public void file(String path, Handler handler) {
        fileRoutes.put(path, handler);
    }

    public synchronized long newId() {
        return nextId++;
    }

    public synchronized User user(String phone) {
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.id = newId();
            user.phone = phone;
            user.nickName = phone;
            users.put(phone, user);
        }
        return user;
    }

    /** The url under which an uploaded key is served. */
    public String fileUrl(String key) {
        return key == null ? null : address() + "/files/" + key;
    }

    public MockResponse ok(Object data) {
        return json(SUCCESS, "成功", data);
    }

    public MockResponse fail(String status, String message) {
        return json(status, message, null);
    }

    public MockResponse json(String status, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    /** A page of list by the page / pagesize fields: {list, isEnd}. */
    public <T> MockResponse page(Call call, List<T> list) {
        int size = Math.max(1, call.getInt("pagesize", 10));
        int from = Math.max(0, (call.getInt("page", 1) - 1) * size);
        int to = Math.min(list.size(), from + size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", from < to ? new ArrayList<>(list.subList(from, to)) : new ArrayList<T>());
        data.put("isEnd", to >= list.size());
        return ok(data);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        int q = path.indexOf('?');
        String query = q < 0 ? "" : path.substring(q + 1);
        path = q < 0 ? path : path.substring(0, q);
        Call call = new Call(request);
        readFields(query, call.params);
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        try {
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readFields(new String(body, StandardCharsets.UTF_8), call.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.read(type, body, call.params, call.files);
            }
            if (path.startsWith("/v14/")) {
                Handler handler = routes.get(path.substring(5));
                if (handler == null) return new MockResponse().setResponseCode(404);
                String token = request.getHeader("Authorization");
                if (token != null && token.startsWith("Bearer ")) call.user = tokens.get(token.substring(7));
                if (call.user == null && !publicRoutes.contains(path.substring(5))) return fail(TOKEN_EXPIRED, "token已失效，请重新登录");
                return handler.handle(call);
            }
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                return new MockResponse().setBody(new Buffer().write(files.get(path.substring(7))));
            }
            Handler handler = fileRoutes.get(path);
            return handler == null ? new MockResponse().setResponseCode(404) : handler.handle(call);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static void readFields(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
