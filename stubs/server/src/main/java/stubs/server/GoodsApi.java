/*
 * Part of the shop server stand-in: products: categories, list, detail, add, update, delist.
 */
package stubs.server;

public class GoodsApi {
    private final ShopServer server;

    GoodsApi(ShopServer server) {
        this.server = server;
    }
}
