/*
 * Part of the backend stand-in (see BackendServer): pam.videoapp.example, the aggregate server
 * (FSDasReq PAM_*): media found on other video sites, their filters and retrieval, profile with
 * the sites that carry them, each site's episodes and the page address of an episode; the global
 * config naming each site's parser script (served here, MD5 of its text) and the crack script
 * (the app's own crack_a3_0.lua asset, when the checkout has one). Also the sites' episode pages
 * (host <site code>.videoapp.example), each holding the video file's address.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class AggregateRoute implements BackendServer.Route {
    static final String HOST = "http://pam.videoapp.example";
    static final String CRACK = "crack_a3_0.lua";
    private final Catalogue c = Catalogue.get();

    /** The answers for pam.videoapp.example. */
    @Override
    public BackendServer.Response handle(BackendServer.Request req) throws Exception {
        String p = req.path;
        if (p.matches("/v[56]/aggregate/init")) {
            return init();
        }
        if (p.startsWith("/files/")) {
            byte[] file = file(p.substring("/files/".length()));
            return file == null ? null : BackendServer.Response.bytes("text/plain; charset=utf-8", file);
        }
        if (p.equals("/v5/aggregate/filters") || p.equals("/v5/aggregate/retrieval")) {
            JSONObject ch = c.aggregateChannel(req.param("channel"));
            if (ch == null) {
                return Api.empty(req.param("channel")) ? Api.missing("channel") : Api.unknown("channel", req.param("channel"));
            }
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject a : c.aggregate.values()) {
                if (ch.getString("code").equals(a.getString("channel"))) {
                    items.add(a);
                }
            }
            if (p.endsWith("filters")) {
                return Api.ok(Api.obj("filters", Filters.filters(items, true)));
            }
            List<JSONObject> found = Filters.retrieve(items, req, c);
            if (found == null) {
                return Api.error(Api.BAD_INPUT, "unknown order " + req.param(Filters.ORDER));
            }
            JSONArray medias = new JSONArray();
            for (JSONObject a : Api.page(found, req, 12)) {
                JSONObject m = c.mediaSummary(a);
                m.put("template", "maggregate");
                medias.add(m);
            }
            return Api.ok(Api.obj("medias", medias));
        }
        String id = req.param("id");
        if (Api.empty(id)) {
            return Api.missing("id");
        }
        if (p.equals("/v5/aggregate/play")) {
            JSONObject e = c.aggregateEpisodes.get(id);
            if (e == null) {
                return Api.unknown("episode", id);
            }
            String site = c.sites.get(e.getString("site")).getString("code");
            return Api.ok(Api.obj("episode", id, "url", pageUrl(site, id), "extra", ""));
        }
        JSONObject a = c.aggregate.get(id);
        if (a == null) {
            return Api.unknown("media", id);
        }
        if (p.equals("/v5/aggregate/profile")) {
            JSONObject detail = c.mediaSummary(a);
            detail.put("description", a.getString("description"));
            detail.put("channel", a.getString("channel"));
            JSONArray sites = new JSONArray();
            for (String siteId : a.getJSONObject("sites").keySet()) {
                JSONObject site = c.sites.get(siteId);
                sites.add(Api.obj("id", siteId, "code", site.getString("code"), "name", site.getString("name"),
                        "icon", Catalogue.image("icon", "site_" + site.getString("code"))));
            }
            return Api.ok(Api.obj("detail", detail, "sites", sites));
        }
        if (p.equals("/v5/aggregate/episode")) {
            String siteId = req.param("site_id", a.getJSONObject("sites").keySet().iterator().next());
            if (!a.getJSONObject("sites").containsKey(siteId)) {
                return Api.error(Api.NOT_FOUND, "media " + id + " is not on site " + siteId);
            }
            JSONArray eps = new JSONArray();
            for (JSONObject e : c.aggregateEpisodes.values()) {
                if (id.equals(e.getString("media")) && siteId.equals(e.getString("site"))) {
                    eps.add(Api.obj("id", e.getString("id"), "num", e.getString("num"), "name", e.getString("name")));
                }
            }
            return Api.ok(Api.obj("media", id, "template", eps.size() > 1 ? "grid" : "list", "episodes", eps));
        }
        return null;
    }

    static String pageUrl(String siteCode, String episodeId) {
        return "http://" + siteCode + ".videoapp.example/play/" + episodeId + ".html";
    }

    /**
     * Each site's script, as the app's H5 player runs it in the episode page (its lines are joined
     * without line breaks): parse(removeAd) hands the page's video address to the app's
     * AggregateWebAppInterface; pauseVideo and resumeVideo drive the page's video. A failure names
     * the site, so each site's script (and its MD5, the app's file name for it) is its own.
     */
    private String siteScript(JSONObject site) {
        return "function findVideo() { return document.getElementsByTagName('video')[0]; }\n"
                + "function parse(removeAd) {\n"
                + "  var v = findVideo();\n"
                + "  var r = v && v.src ? {code: 'ok', msg: '', addresses: [{url: v.src, duration: '0'}]}\n"
                + "      : {code: 'fail', msg: 'no video in the page of " + site.getString("code") + "', addresses: []};\n"
                + "  window.AggregateWebAppInterface.resultCallback(JSON.stringify(r));\n}\n"
                + "function pauseVideo() { var v = findVideo(); if (v) { v.pause(); } }\n"
                + "function resumeVideo() { var v = findVideo(); if (v) { v.play(); } }\n";
    }

    private byte[] file(String name) throws Exception {
        if (CRACK.equals(name)) {
            File asset = new File(System.getProperty("user.dir"), "src/main/assets/" + CRACK);
            return asset.isFile() ? Files.readAllBytes(asset.toPath()) : null;
        }
        for (JSONObject site : c.sites.values()) {
            if (name.equals("site_" + site.getString("code") + ".js")) {
                return siteScript(site).getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** FSAggregateSitesEntity */
    private BackendServer.Response init() throws Exception {
        JSONArray sites = new JSONArray();
        for (JSONObject site : c.sites.values()) {
            String name = "site_" + site.getString("code") + ".js";
            sites.add(Api.obj("site_id", site.getString("id"), "method", site.getString("method"),
                    "md5", Catalogue.md5(file(name)), "js", HOST + "/files/" + name, "valid", true));
        }
        JSONArray crack = new JSONArray();
        byte[] lua = file(CRACK);
        if (lua != null) {
            crack.add(Api.obj("crack", HOST + "/files/" + CRACK, "md5", Catalogue.md5(lua), "valid", true));
        }
        return Api.ok(Api.obj("sites", sites, "crack", crack));
    }

    /** The episode pages of the sites (one route per site host). */
    static BackendServer.Route sitePages(final String siteCode) {
        return req -> {
            Catalogue c = Catalogue.get();
            String id = req.path.replaceFirst("^/play/(\\w+)\\.html$", "$1");
            JSONObject e = c.aggregateEpisodes.get(id);
            if (e == null || !siteCode.equals(c.sites.get(e.getString("site")).getString("code"))) {
                return null;
            }
            JSONObject a = c.aggregate.get(e.getString("media"));
            String src = c.filesOf("aggregate", id, a.getString("name") + "_" + e.getString("num")).get(0).getString("http");
            String html = "<html><head><title>" + a.getString("name") + " " + e.getString("name") + "</title></head>"
                    + "<body><video src=\"" + src + "\"></video></body></html>";
            return BackendServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        };
    }
}
