/*
 * Stand-in for the cloud ad config server (/omc): its paths on the StubServer.
 */
package stub.server;

final class CloudConfigApi {

    private CloudConfigApi() {
    }

    static void register(StubServer server) {
    }
}
