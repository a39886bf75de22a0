/*
 * Stand-in for the pay gateway (trade orders, exception upload): its paths on the StubServer.
 */
package stub.server;

final class PayGatewayApi {

    private PayGatewayApi() {
    }

    static void register(StubServer server) {
    }
}
