/*
 * Part of the backend stand-in (see BackendServer): the smaller servers. push.videoapp.example
 * (PP_PUSH_CONTENT: the push message a notification names, else the latest), update.videoapp.example
 * (UD_UPDATE*: compares the client's version with the catalogue's release: none, prompt, or force
 * below the oldest supported one), the statistics hosts rt./stat.videostat.example (accepted; the
 * server's request log keeps them), img.videoapp.example (the placeholder posters, stills,
 * focus pictures and icons) and www.videoapp.example (the web pages of the catalogue's web items).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class MiscRoute {
    private MiscRoute() {
    }

    static final BackendServer.Route PUSH = req -> {
        if (!"/push".equals(req.path)) {
            return null;
        }
        JSONArray messages = Catalogue.get().list("push");
        if (messages.isEmpty()) {
            return Api.error(Api.NOT_FOUND, "no push message");
        }
        JSONObject msg = messages.getJSONObject(messages.size() - 1);
        String ps = req.param("ps");
        if (!Api.empty(ps) && ps.contains(":")) {
            String msgid = ps.split(":")[1];
            msg = null;
            for (int i = 0; i < messages.size(); i++) {
                if (msgid.equals(messages.getJSONObject(i).getString("msgid"))) {
                    msg = messages.getJSONObject(i);
                }
            }
            if (msg == null) {
                return Api.unknown("push message", msgid);
            }
        }
        JSONObject attr = Api.obj("msgid", msg.getString("msgid"), "i", msg.getString("i"), "num", msg.getString("num"),
                "t", msg.getString("t"), "sf", msg.getString("sf"), "type", msg.getString("type"));
        return Api.ok(Api.obj("title", msg.getString("title"), "content", msg.getString("content"),
                "img", Catalogue.image("still", msg.getString("i")), "attr", attr));
    };

    static final BackendServer.Route UPDATE = req -> {
        if (!"/interface/".equals(req.path) && !"/update/check_android.php".equals(req.path)) {
            return null;
        }
        String object = req.param("object_id");
        String v = req.param("v", req.param("ver"));
        if (Api.empty(object)) {
            return Api.missing("object_id");
        }
        if (Api.empty(v) || !v.matches("\\d+(\\.\\d+)*")) {
            return Api.error(Api.BAD_INPUT, "v is not a version: " + v);
        }
        JSONArray releases = Catalogue.get().list("updates");
        for (int i = 0; i < releases.size(); i++) {
            JSONObject r = releases.getJSONObject(i);
            if (!object.equals(r.getString("object_id"))) {
                continue;
            }
            String flag = compare(v, r.getString("force_below")) < 0 ? "force"
                    : compare(v, r.getString("version")) < 0 ? "prompt" : "none";
            // the package is served by ApkRoute
            return Api.ok(Api.obj("flag", flag, "version", r.getString("version"), "name", r.getString("name"),
                    "url", ApkRoute.url(r.getString("name")), "md5", ApkRoute.md5(r.getString("name"))));
        }
        return Api.unknown("client", object);
    };

    /** Reports and statistics: accepted as they come. */
    static final BackendServer.Route STATS = req -> Api.ok();

    static final BackendServer.Route IMAGES = req -> {
        String[] parts = req.path.split("/");
        if (parts.length != 3 || !parts[2].endsWith(".png") || !parts[1].matches("poster|still|focus|icon")) {
            return null;
        }
        try (InputStream in = Catalogue.class.getResourceAsStream("img/" + parts[1] + ".png")) {
            return BackendServer.Response.bytes("image/png", BackendServer.readAll(in));
        }
    };

    /** A web item's page (/page/<id>.html): its name and brief. */
    static final BackendServer.Route PAGES = req -> {
        JSONObject page = req.path.matches("/page/\\w+\\.html")
                ? Catalogue.get().pages.get(req.path.substring("/page/".length(), req.path.length() - ".html".length())) : null;
        if (page == null) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + page.getString("name") + "</title></head><body><h1>"
                + page.getString("name") + "</h1><p>" + page.getString("brief") + "</p></body></html>";
        return BackendServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    };

    /** Dotted version comparison: "3.10" is after "3.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
