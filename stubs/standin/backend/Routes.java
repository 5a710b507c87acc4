/*
 * Part of the backend stand-in (see BackendServer): the one list of routes. Each part of the app
 * adds a line for its own route class.
 */
package standin.backend;

final class Routes {
    private Routes() {
    }

    static void registerAll(BackendServer server) {
        // content servers (FSDasReq)
        server.route("po.videoapp.example", "/", new ConfigRoute());
        server.route("pm.videoapp.example", "/", new MediaRoute());
        server.route("pv.videoapp.example", "/", new VideoRoute());
        server.route("ps.videoapp.example", "/", new SearchRoute());
        server.route("puser.videoapp.example", "/", new UserRoute());
        server.route("pvip.videoapp.example", "/", new UserRoute());
        server.route("pu.videoapp.example", "/", new UserActionRoute());
        server.route("pinter.videoapp.example", "/", new UserActionRoute());
        server.route("pl.videoapp.example", "/", new LiveRoute());
        server.route("pam.videoapp.example", "/", new AggregateRoute());
        for (com.alibaba.fastjson.JSONObject site : Catalogue.get().sites.values()) {
            String code = site.getString("code");
            server.route(code + ".videoapp.example", "/play/", AggregateRoute.sitePages(code));
        }
        server.route("push.videoapp.example", "/", MiscRoute.PUSH);
        server.route("update.videoapp.example", "/", MiscRoute.UPDATE);
        server.route("rt.videostat.example", "/", MiscRoute.STATS);
        server.route("stat.videostat.example", "/", MiscRoute.STATS);
        server.route("img.videoapp.example", "/", MiscRoute.IMAGES);
        server.route("www.videoapp.example", "/page/", MiscRoute.PAGES);
        // other parts' routes
        ApkRoute.register(server);
        AdRoute.register(server);
        ConfigFileRoute.register(server);
        MediaFileRoute.register(server);
        AppWallRoute.register(server);
    }
}
