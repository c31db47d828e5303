/*
 * Part of the shop server stand-in: the merchant's orders, confirming a send, logistics carriers.
 */
package stubs.server;

public class OrderApi {
    private final ShopServer server;

    OrderApi(ShopServer server) {
        this.server = server;
    }
}
