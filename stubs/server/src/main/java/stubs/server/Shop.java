/*
 * Part of the shop server stand-in: the products, categories and orders it keeps in memory.
 */
package stubs.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Shop {
    private Shop() {
    }

    public static class Category {
        public long ID;
        public String name;

        public Category(long id, String name) {
            this.ID = id;
            this.name = name;
        }
    }

    /** fileType "0" an image, "1" the video. */
    public static class Picture {
        public String pictureUrl;
        public String fileType;
        public boolean isCover;
    }

    public static class Product {
        public String id;
        /** The owner's user id and shop name. */
        public long shopId;
        public String shopName;
        /** What the product's QR code holds. */
        public String code;
        public String name;
        public String category;
        public String categoryName;
        public String color;
        public BigDecimal price = BigDecimal.ZERO;
        public BigDecimal specialPrice = BigDecimal.ZERO;
        public int stockQuantity;
        public int minimum = 1;
        public int saleNum;
        public String fullDescription;
        public boolean isHot;
        /** False once delisted. */
        public boolean onSale = true;
        public List<Picture> pictures = new ArrayList<>();
    }

    public static class OrderItem {
        public String productId;
        public String productName;
        public String pic;
        public int pumber;
        public BigDecimal price = BigDecimal.ZERO;
        public BigDecimal specialPrice = BigDecimal.ZERO;
        public int evaluateState;
    }

    /** state: 0 cancelled, 1 waiting for payment, 2 to deliver, 3 to receive, 4 finished. */
    public static class Order {
        public String orderNo;
        public long buyerId;
        public long shopId;
        public String shopName;
        public int state = 1;
        /** "1" self-pickup, "2" express. */
        public String logisticsId = "1";
        public String receiveName;
        public String receivePhone;
        public String receiveAddress;
        public String expressNo;
        public String createTime;
        public List<OrderItem> items = new ArrayList<>();

        public BigDecimal money() {
            BigDecimal sum = BigDecimal.ZERO;
            for (OrderItem item : items) sum = sum.add(item.specialPrice.multiply(BigDecimal.valueOf(item.pumber)));
            return sum;
        }
    }
}
