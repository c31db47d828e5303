/*
 * Part of the shop server stand-in: products: categories, list, detail, add, update, delist.
 */
package stubs.server;

import com.google.gson.reflect.TypeToken;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import stubs.server.ShopServer.Call;

public class GoodsApi {
    private final ShopServer server;

    GoodsApi(ShopServer server) {
        this.server = server;
        server.route("getProductList", this::getProductList);
        server.route("getProductDetail", this::getProductDetail);
        server.route("addProduct", c -> save(c, null));
        server.route("updateProduct", c -> save(c, own(c)));
        server.route("delProduct", this::delProduct);
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The cover image's url: the one marked cover, else the first image. */
    static String cover(Shop.Product p) {
        String first = null;
        for (Shop.Picture pic : p.pictures) {
            if (!"0".equals(pic.fileType)) continue;
            if (pic.isCover) return pic.pictureUrl;
            if (first == null) first = pic.pictureUrl;
        }
        return first;
    }

    /** The user's product on sale with the id field, or null. */
    private Shop.Product own(Call c) {
        for (Shop.Product p : server.products) {
            if (p.onSale && p.shopId == c.user.id && p.id.equals(c.get("id"))) return p;
        }
        return null;
    }

    /** The merchant's products on sale, newest first, paged. */
    private MockResponse getProductList(Call c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = server.products.size() - 1; i >= 0; i--) {
            Shop.Product p = server.products.get(i);
            if (!p.onSale || p.shopId != c.user.id) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("name", p.name);
            m.put("productName", p.name);
            m.put("pictureUrl", cover(p));
            m.put("picture", p.pictures);
            m.put("saleNum", p.saleNum);
            m.put("stockQuantity", p.stockQuantity);
            m.put("price", money(p.price));
            m.put("specialPrice", money(p.specialPrice));
            list.add(m);
        }
        return server.page(c, list);
    }

    private MockResponse getProductDetail(Call c) {
        Shop.Product p = own(c);
        if (p == null) return server.fail(ShopServer.PARAM_INVALID, "商品不存在");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("name", p.name);
        m.put("color", p.color);
        m.put("category", p.category);
        m.put("categoryName", p.categoryName);
        m.put("stockQuantity", String.valueOf(p.stockQuantity));
        m.put("minimum", String.valueOf(p.minimum));
        m.put("fullDescription", p.fullDescription);
        m.put("price", money(p.price));
        m.put("specialPrice", money(p.specialPrice));
        m.put("isHot", p.isHot);
        m.put("picture", p.pictures);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("productInfo", m);
        return server.ok(data);
    }

    /** Adds a product (old == null) or replaces the user's product old; pictures are uploaded keys or served urls. */
    private MockResponse save(Call c, Shop.Product old) {
        if (old == null && c.get("id") != null && !c.get("id").isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "商品不存在");
        Shop.Product p = new Shop.Product();
        p.name = c.get("name");
        if (p.name == null || p.name.trim().isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请输入商品名称");
        for (Shop.Category category : server.categories) {
            if (String.valueOf(category.ID).equals(c.get("category"))) {
                p.category = c.get("category");
                p.categoryName = category.name;
            }
        }
        if (p.category == null) return server.fail(ShopServer.PARAM_INVALID, "请选择商品分类");
        p.color = c.get("color");
        if (p.color == null || p.color.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请选择商品颜色");
        try {
            p.stockQuantity = Integer.parseInt(c.get("stockQuantity"));
            p.minimum = Integer.parseInt(c.get("minimum"));
            p.price = new BigDecimal(c.get("price"));
            p.specialPrice = new BigDecimal(c.get("specialPrice"));
            p.pictures = server.gson.fromJson(c.get("picture"), new TypeToken<List<Shop.Picture>>() { }.getType());
        } catch (RuntimeException e) {
            p.pictures = null;
        }
        if (p.pictures == null || p.stockQuantity < 0 || p.minimum < 1 || p.price.signum() < 0 || p.specialPrice.signum() < 0) {
            return server.fail(ShopServer.PARAM_INVALID, "商品信息有误");
        }
        String served = server.address() + "/files/";
        for (Shop.Picture pic : p.pictures) {
            String url = pic.pictureUrl == null ? "" : pic.pictureUrl;
            if (server.files.containsKey(url)) pic.pictureUrl = server.fileUrl(url);
            else if (!url.startsWith(served) || !server.files.containsKey(url.substring(served.length()))) {
                return server.fail(ShopServer.PARAM_INVALID, "图片未上传");
            }
        }
        if (cover(p) == null) return server.fail(ShopServer.PARAM_INVALID, "请上传商品图片");
        p.fullDescription = c.get("fullDescription");
        p.isHot = "true".equals(c.get("isHot"));
        p.shopId = c.user.id;
        Map<String, String> auth = c.user.authentication;
        p.shopName = auth != null && auth.get("ShopName") != null ? auth.get("ShopName") : c.user.nickName;
        if (old == null) {
            p.id = String.valueOf(server.newId());
            p.code = "goods-" + p.id;
            server.products.add(p);
        } else {
            p.id = old.id;
            p.code = old.code;
            p.saleNum = old.saleNum;
            server.products.set(server.products.indexOf(old), p);
        }
        return server.ok(null);
    }

    private MockResponse delProduct(Call c) {
        Shop.Product p = own(c);
        if (p == null) return server.fail(ShopServer.PARAM_INVALID, "商品不存在");
        p.onSale = false;
        return server.ok(null);
    }
}
