/*
 * Part of the shop server stand-in: scanning a product's code and placing orders.
 */
package stubs.server;

import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import stubs.server.ShopServer.Call;

public class ScanApi {
    private final ShopServer server;

    /** One shop's part of an order request. */
    static class Entry {
        String shopId;
        List<Item> productData;
    }

    static class Item {
        String productId;
        String pumber;
    }

    ScanApi(ShopServer server) {
        this.server = server;
        server.route("queryProduct", this::queryProduct);
        server.route("placeOrder", this::placeOrder);
    }

    private Shop.Product onSale(String id) {
        for (Shop.Product p : server.products) if (p.onSale && p.id.equals(id)) return p;
        return null;
    }

    /** The product on sale whose code was scanned, under its shop; an empty list when none. */
    private MockResponse queryProduct(Call c) {
        for (Shop.Product p : server.products) {
            if (!p.onSale || p.code == null || !p.code.equals(c.get("code"))) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", p.id);
            item.put("name", p.name);
            item.put("price", GoodsApi.money(p.price));
            item.put("specialPrice", GoodsApi.money(p.specialPrice));
            item.put("pumber", p.minimum);
            item.put("stockQuantity", p.stockQuantity);
            item.put("minimum", p.minimum);
            item.put("categoryName", p.categoryName);
            item.put("picture", p.pictures);
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("shopId", p.shopId);
            group.put("shopName", p.shopName);
            group.put("products", Collections.singletonList(item));
            return server.ok(Collections.singletonList(group));
        }
        return server.ok(new ArrayList<>());
    }

    /** products: [{shopId, productData: [{productId, pumber}]}]; one order per shop, answers the order numbers. */
    private MockResponse placeOrder(Call c) {
        List<Entry> entries;
        try {
            entries = server.gson.fromJson(c.get("products"), new TypeToken<List<Entry>>() { }.getType());
        } catch (RuntimeException e) {
            entries = null;
        }
        if (entries == null || entries.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请先选择支付产品");
        Map<Shop.Product, Integer> wanted = new HashMap<>();
        for (Entry entry : entries) {
            if (entry.productData == null || entry.productData.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请先选择支付产品");
            for (Item item : entry.productData) {
                Shop.Product p = onSale(item.productId);
                if (p == null || !String.valueOf(p.shopId).equals(entry.shopId)) return server.fail(ShopServer.PARAM_INVALID, "商品已下架");
                int n;
                try {
                    n = Integer.parseInt(item.pumber);
                } catch (RuntimeException e) {
                    n = 0;
                }
                if (n < p.minimum) return server.fail(ShopServer.PARAM_INVALID, "不能少于最低采购数量");
                wanted.merge(p, n, Integer::sum);
                if (wanted.get(p) > p.stockQuantity) return server.fail(ShopServer.PARAM_INVALID, "不能多于库存数量");
            }
        }
        List<String> numbers = new ArrayList<>();
        Date now = new Date();
        for (Entry entry : entries) {
            Shop.Order order = new Shop.Order();
            order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + server.newId();
            order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
            order.buyerId = c.user.id;
            order.receiveName = c.user.nickName;
            order.receivePhone = c.user.phone;
            order.receiveAddress = c.user.address;
            for (Item item : entry.productData) {
                Shop.Product p = onSale(item.productId);
                int n = Integer.parseInt(item.pumber);
                p.stockQuantity -= n;
                p.saleNum += n;
                order.shopId = p.shopId;
                order.shopName = p.shopName;
                Shop.OrderItem line = new Shop.OrderItem();
                line.productId = p.id;
                line.productName = p.name;
                line.pic = GoodsApi.cover(p);
                line.pumber = n;
                line.price = p.price;
                line.specialPrice = p.specialPrice;
                order.items.add(line);
            }
            server.orders.add(order);
            numbers.add(order.orderNo);
        }
        return server.ok(numbers);
    }
}
