/*
 * Part of the backend stand-in (see BackendServer): the one list of routes. Each part of the app
 * adds a line for its own route class.
 */
package standin.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll(BackendServer server) {
        ApkRoute.register(server);
    }
}
