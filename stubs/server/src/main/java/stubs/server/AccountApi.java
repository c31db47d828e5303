/*
 * Part of the shop server stand-in: SMS codes, login, user info, authentication, banners, the app
 * version and its apk, QiNiu upload tokens and the QiNiu form upload.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import stubs.server.ShopServer.Call;
import stubs.server.ShopServer.Code;
import stubs.server.ShopServer.User;

public class AccountApi {
    /** The version the server offers: versionNo, isForceUpdate ("1" forced), versionTitle, versionContent. */
    public final Map<String, String> version = new HashMap<>();
    /** Bytes of the apk served for every version. */
    public byte[] apk = "stand-in apk".getBytes();
    public final List<String> banners = new ArrayList<>();
    /** QiNiu upload tokens handed out, by token: the bucket. */
    public final Map<String, String> uploadTokens = new HashMap<>();
    private final ShopServer server;
    private final Random random = new Random();

    AccountApi(ShopServer server) {
        this.server = server;
        version.put("versionNo", "1");
        version.put("isForceUpdate", "0");
        banners.add("banner_1.png");
        banners.add("banner_2.png");
        server.publicRoute("getVersion", c -> {
            publishApk();
            return server.ok(version);
        });
        server.file("/famer.json", this::updateJson);
        server.publicRoute("sendCode", this::sendCode);
        server.publicRoute("login", this::login);
        server.route("getUserInfo", c -> server.ok(c.user.info()));
        server.route("saveUserInfo", this::saveUserInfo);
        server.route("changeAddress", this::changeAddress);
        server.route("commitAuthentication", this::commitAuthentication);
        server.publicRoute("getBanner", this::getBanner);
        server.route("getQiNiuToken", this::getQiNiuToken);
        server.file("/", this::upload);
        server.file("/banner_1.png", c -> png(0xFF40C963));
        server.file("/banner_2.png", c -> png(0xFFEE774A));
    }

    /** The phone comes RSA-encrypted and cannot be read here, so every phone counts as new. */
    private MockResponse sendCode(Call c) {
        if (c.get("secret") == null || c.get("secret").isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "获取验证码失败");
        String code = String.valueOf(100000 + random.nextInt(900000));
        server.inbox.add(new Code(code, c.get("type"), c.get("secret")));
        return server.ok(true);
    }

    /** Takes the newest unused code of the type, or null. */
    Code useCode(String code, String type) {
        for (int i = server.inbox.size() - 1; i >= 0; i--) {
            Code sent = server.inbox.get(i);
            if (!sent.used && sent.code.equals(code) && sent.type.equals(type)) {
                sent.used = true;
                return sent;
            }
        }
        return null;
    }

    private MockResponse login(Call c) {
        String phone = c.get("phone");
        if (phone == null || phone.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请输入正确的手机号");
        if (useCode(c.get("code"), "1") == null) return server.fail(ShopServer.PARAM_INVALID, "验证码错误");
        String token = UUID.randomUUID().toString();
        server.tokens.put(token, server.user(phone));
        return server.ok(token);
    }

    private MockResponse saveUserInfo(Call c) {
        if (c.get("nikeName") != null) c.user.nickName = c.get("nikeName");
        if (c.get("birthday") != null) c.user.birthday = c.get("birthday");
        if (c.get("avatar") != null) c.user.avatar = server.fileUrl(c.get("avatar"));
        if (c.get("shopImage") != null) c.user.shopImage = server.fileUrl(c.get("shopImage"));
        return server.ok(c.user.info());
    }

    private MockResponse changeAddress(Call c) {
        String address = c.get("address");
        if (address == null || address.trim().isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请先填写默认地址");
        c.user.address = address;
        return server.ok(c.user.info());
    }

    /** Stores the shop's details and puts the account under review ("1"). */
    private MockResponse commitAuthentication(Call c) {
        for (String field : new String[]{"RealName", "IdCard", "IDCardFront", "IDCardBack", "ShopName", "MainCategory", "Address"}) {
            String value = c.get(field);
            if (value == null || value.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "缺少" + field);
        }
        for (String key : new String[]{"IDCardFront", "IDCardBack", "Licence"}) {
            if (c.get(key) != null && !server.files.containsKey(c.get(key))) return server.fail(ShopServer.PARAM_INVALID, "图片未上传");
        }
        c.user.authentication = new HashMap<>(c.params);
        c.user.address = c.get("Address");
        c.user.approvalStatus = "1";
        return server.ok(null);
    }

    private MockResponse getBanner(Call c) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String banner : banners) {
            Map<String, String> m = new HashMap<>();
            m.put("bannerUrl", banner.startsWith("http") ? banner : server.address() + "/" + banner);
            list.add(m);
        }
        return server.ok(list);
    }

    private MockResponse getQiNiuToken(Call c) {
        String bucket = c.get("bucket");
        if (bucket == null || !bucket.startsWith("bucket-")) return server.fail(ShopServer.PARAM_INVALID, "bucket错误");
        String token = bucket + ":" + UUID.randomUUID();
        uploadTokens.put(token, bucket);
        return server.ok(token);
    }

    /** QiNiu's form upload: token, key and file; answers {key, hash}, or 401 for an unknown token. */
    private MockResponse upload(Call c) {
        byte[] file = c.files.get("file");
        if (!"POST".equals(c.request.getMethod()) || file == null) return new MockResponse().setResponseCode(400);
        if (!uploadTokens.containsKey(c.get("token"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"error\":\"bad token\"}");
        }
        String key = c.get("key") == null || c.get("key").isEmpty() ? UUID.randomUUID().toString() : c.get("key");
        server.files.put(key, file);
        Map<String, String> answer = new HashMap<>();
        answer.put("key", key);
        // This hash is the hex of Java's array hash code of the bytes, not QiNiu's etag of the
        // content, so it differs from what QiNiu returns for the same file.
        answer.put("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(server.gson.toJson(answer));
    }

    /** The auto-update library's JSON, built from version. */
    private MockResponse updateJson(Call c) {
        Map<String, Object> m = new HashMap<>();
        m.put("versionCode", Integer.parseInt(version.get("versionNo")));
        m.put("versionName", version.get("versionNo"));
        m.put("content", version.get("versionContent"));
        m.put("downloadUrl", server.address() + publishApk());
        m.put("forceUpdate", "1".equals(version.get("isForceUpdate")));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(server.gson.toJson(m));
    }

    /** Serves the offered version's apk under the name the app asks for (MyUtils.getDownloadApkUrl); returns its path. */
    private String publishApk() {
        String path = "/app_flower_farmer_" + version.get("versionNo") + ".apk";
        server.file(path, c -> apk());
        return path;
    }

    /** An apk for any version, under the name the app asks for. */
    MockResponse apk() {
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(new Buffer().write(apk));
    }

    /** A tiny one-colour PNG. */
    private MockResponse png(long argb) {
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Png.solid(8, 8, (int) argb)));
    }
}
