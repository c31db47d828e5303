/*
 * Part of the shop server stand-in: the merchant's orders, confirming a send, logistics carriers.
 */
package stubs.server;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import stubs.server.ShopServer.Call;

public class OrderApi {
    /** The recommended carriers getLogistics pages through. */
    public final List<Map<String, String>> logistics = new ArrayList<>();
    private final ShopServer server;

    OrderApi(ShopServer server) {
        this.server = server;
        String[] towns = {"东港", "西岭", "南屿", "北川", "青湾", "石桥"};
        for (int i = 0; i < 12; i++) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("name", "鹭行物流" + (i + 1) + "部");
            m.put("mainLine", towns[i % 6] + "-" + towns[(i + 1) % 6]);
            m.put("transferSite", towns[(i + 2) % 6] + "中转站");
            m.put("shift", "每日" + (1 + i % 3) + "班");
            m.put("phone", "0100000" + (1000 + i));
            m.put("chargerate", (2 + i % 4) + "元/公斤");
            logistics.add(m);
        }
        server.route("getOrderList", this::getOrderList);
        server.route("confirmSend", this::confirmSend);
        server.publicRoute("getLogistics", c -> server.page(c, logistics));
    }

    /** The user's orders as shop or buyer, newest first; OrderType -1 all, else that state. */
    private MockResponse getOrderList(Call c) {
        int type = c.getInt("OrderType", -1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = server.orders.size() - 1; i >= 0; i--) {
            Shop.Order o = server.orders.get(i);
            if ((o.shopId == c.user.id || o.buyerId == c.user.id) && (type == -1 || o.state == type)) list.add(info(o));
        }
        return server.page(c, list);
    }

    private Map<String, Object> info(Shop.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderNo", o.orderNo);
        m.put("shopName", o.shopName);
        m.put("orderMoney", o.money().setScale(2, RoundingMode.HALF_UP).toPlainString());
        m.put("createTime", o.createTime);
        m.put("state", o.state);
        m.put("logisticsId", o.logisticsId);
        m.put("receiveName", o.receiveName);
        m.put("receivePhone", o.receivePhone);
        m.put("receiveAddress", o.receiveAddress);
        m.put("expressNo", o.expressNo);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Shop.OrderItem item : o.items) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("pic", item.pic);
            s.put("productName", item.productName);
            s.put("pumber", item.pumber);
            s.put("price", item.price.setScale(2, RoundingMode.HALF_UP).toPlainString());
            s.put("specialPrice", item.specialPrice.setScale(2, RoundingMode.HALF_UP).toPlainString());
            s.put("evaluateState", item.evaluateState);
            items.add(s);
        }
        m.put("orderSubData", items);
        return m;
    }

    /** Moves a state-2 order of the user's shop to state 3; express orders need ExpressNo. */
    private MockResponse confirmSend(Call c) {
        Shop.Order order = null;
        for (Shop.Order o : server.orders) if (o.orderNo != null && o.orderNo.equals(c.get("OrderNo"))) order = o;
        if (order == null || order.shopId != c.user.id) return server.fail(ShopServer.PARAM_INVALID, "订单不存在");
        if (order.state != 2) return server.fail(ShopServer.PARAM_INVALID, "订单当前状态不能发货");
        String expressNo = c.get("ExpressNo");
        if (!"1".equals(order.logisticsId)) {
            if (expressNo == null || expressNo.isEmpty()) return server.fail(ShopServer.PARAM_INVALID, "请填写快递单号");
            order.expressNo = expressNo;
        }
        order.state = 3;
        return server.ok(null);
    }
}
