/*
 * Part of the backend stand-in (see BackendServer): the files the app's core modules fetch at
 * start, served from configfiles/ beside it: the app's configuration from the config server
 * (GET http://conf.videoapp.example/interface/config?client=<type>&file=<type>-config&fmt=ini,
 * FSConfig.update) and the player's P2P configuration
 * (GET http://update.example/fpupdate/INI/<name>, FSUpgradeP2pConfig). A file it does not have
 * gets 404.
 */
package standin.backend;

import java.io.IOException;
import java.io.InputStream;

final class ConfigFileRoute {
    private ConfigFileRoute() {
    }

    static void register(BackendServer server) {
        server.route("conf.videoapp.example", "/interface/config", new BackendServer.Route() {
            @Override
            public BackendServer.Response handle(BackendServer.Request req) throws IOException {
                // the ad configuration (fmt=json) is not one of these files
                if (!"ini".equals(req.param("fmt"))) {
                    return null;
                }
                String file = req.param("file", "");
                return file.matches("[a-z]+-config") ? file(file + ".ini") : BackendServer.Response.notFound();
            }
        });
        server.route("update.example", "/fpupdate/INI/", new BackendServer.Route() {
            @Override
            public BackendServer.Response handle(BackendServer.Request req) throws IOException {
                String name = req.path.substring("/fpupdate/INI/".length());
                return name.matches("[A-Za-z0-9_]+\\.txt") ? file(name) : BackendServer.Response.notFound();
            }
        });
    }

    private static BackendServer.Response file(String name) throws IOException {
        InputStream in = ConfigFileRoute.class.getResourceAsStream("configfiles/" + name);
        if (in == null) {
            return BackendServer.Response.notFound();
        }
        try {
            return BackendServer.Response.bytes("text/plain; charset=utf-8", BackendServer.readAll(in));
        } finally {
            in.close();
        }
    }
}
