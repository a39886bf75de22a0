/*
 * Stand-in for the float-ball menu server (/game/sdkGameFuncBall): its paths on the StubServer.
 */
package stub.server;

final class FloatBallApi {

    private FloatBallApi() {
    }

    static void register(StubServer server) {
    }
}
