/*
 * Part of the shop server stand-in: scanning a product's code and placing orders.
 */
package stubs.server;

public class ScanApi {
    private final ShopServer server;

    ScanApi(ShopServer server) {
        this.server = server;
    }
}
