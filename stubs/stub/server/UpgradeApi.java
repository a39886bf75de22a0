/*
 * Stand-in for the upgrade server (/game/sdkGameUpgrade) and the APK it offers: its paths on the StubServer.
 */
package stub.server;

final class UpgradeApi {

    private UpgradeApi() {
    }

    static void register(StubServer server) {
    }
}
