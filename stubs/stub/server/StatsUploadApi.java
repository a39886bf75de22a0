/*
 * Stand-in for the stats upload server: its paths on the StubServer.
 */
package stub.server;

final class StatsUploadApi {

    private StatsUploadApi() {
    }

    static void register(StubServer server) {
    }
}
