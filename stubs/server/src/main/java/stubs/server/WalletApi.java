/*
 * Part of the shop server stand-in: pay password, bills, bank cards, withdraw.
 */
package stubs.server;

public class WalletApi {
    private final ShopServer server;

    WalletApi(ShopServer server) {
        this.server = server;
    }
}
