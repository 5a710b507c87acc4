/*
 * Part of the backend stand-in (see BackendServer): the ad servers, computed from ads.json beside
 * it (the ad slots of the tablet client, each with its ads) and the request's parameters.
 *   conf.videoapp.example/interface/config?client=&file=<client>-aconfig   the ad config (FSDasReq.AD_CONFIG;
 *       other files of that path are not this route's):
 *       each slot's deliver URL under its config key, the preload URL, the report flag
 *   pub.videoapp.example/interface/deliver?ap=<slot>                 the slot's ads, as a JSON array of one
 *       ad entity (FSAdEntity); a VIP user (isvip=1) gets no pre-roll ads, an unknown slot none at all;
 *       an ad's type and third-party ids as ads.json gives them (the app's own type when it gives none)
 *   pub.videoapp.example/interface/materials?ap=<slot>|<slot>...     the materials to preload
 *   pub.videoapp.example/material/<name>                             a material: the PNG beside this file,
 *       or for <name>.mp4 a small MP4 ('ftyp' and 'mdat' boxes) made from the name
 *   pub.videoapp.example/monitor/view|click?ap=&ad=&by=              exposure and click monitors of each provider
 *       ads.json names for the ad, "obrilor" by default (accepted; the server's request log keeps them)
 *   pub.videoapp.example/landing/<ad>.html                          an ad's landing page
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

final class AdRoute {
    static final String CONF_HOST = "conf.videoapp.example";
    static final String PUB_HOST = "pub.videoapp.example";
    static final String PUB = "http://" + PUB_HOST;

    private static JSONObject sAds;

    private AdRoute() {
    }

    static void register(BackendServer server) {
        server.route(CONF_HOST, "/interface/config", AdRoute::config);
        server.route(PUB_HOST, "/", AdRoute::pub);
    }

    static synchronized JSONObject ads() {
        if (sAds == null) {
            try (InputStream in = AdRoute.class.getResourceAsStream("ads.json")) {
                sAds = JSON.parseObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("ads.json: " + e, e);
            }
        }
        return sAds;
    }

    static String deliverUrl(String ap) {
        return PUB + "/interface/deliver?ap=" + ap + "&deliver_ver=v1";
    }

    private static BackendServer.Response config(BackendServer.Request req) {
        String file = req.param("file");
        if (file == null || !file.endsWith("-aconfig")) {
            return null;
        }
        String client = req.param("client");
        if (Api.empty(client)) {
            return Api.missing("client");
        }
        if (!client.equals(ads().getString("client")) || !(client + "-aconfig").equals(file)) {
            return Api.unknown("ad config", file);
        }
        JSONObject conf = new JSONObject(true);
        JSONArray slots = ads().getJSONArray("slots");
        for (int i = 0; i < slots.size(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            conf.put(slot.getString("config"), deliverUrl(slot.getString("ap")));
        }
        conf.put("p_ad_preload_url", PUB + "/interface/materials?ap="
                + String.join("%7C", ads().getJSONArray("preload").toJavaList(String.class)) + "&client=" + client);
        conf.put("report", ads().getBooleanValue("report"));
        return Api.ok(conf);
    }

    private static BackendServer.Response pub(BackendServer.Request req) throws Exception {
        String p = req.path;
        if (p.equals("/interface/deliver")) {
            return deliver(req);
        }
        if (p.equals("/interface/materials")) {
            return materials(req);
        }
        if (p.equals("/monitor/view") || p.equals("/monitor/click")) {
            return ad(req.param("ap"), req.param("ad")) == null ? Api.unknown("ad", req.param("ad")) : Api.ok();
        }
        if (p.startsWith("/material/")) {
            return material(p.substring("/material/".length()));
        }
        if (p.matches("/landing/\\w+\\.html")) {
            JSONObject ad = ad(null, p.substring("/landing/".length(), p.length() - ".html".length()));
            if (ad == null) {
                return null;
            }
            String html = "<html><head><title>" + ad.getString("title") + "</title></head><body><h1>"
                    + ad.getString("title") + "</h1><p>" + ad.getString("desc") + "</p></body></html>";
            return BackendServer.Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static BackendServer.Response deliver(BackendServer.Request req) {
        String ap = req.param("ap");
        if (Api.empty(ap)) {
            return Api.missing("ap");
        }
        JSONObject slot = slot(ap);
        JSONArray list = new JSONArray();
        boolean vip = "1".equals(req.param("isvip"));
        if (slot != null && !(vip && slot.getBooleanValue("preroll"))) {
            JSONArray ads = slot.getJSONArray("ads");
            for (int i = 0; i < ads.size(); i++) {
                list.add(entry(ap, ads.getJSONObject(i)));
            }
        }
        JSONObject entity = Api.obj("retcode", Api.OK, "retmsg", "ok", "ad_list", list);
        JSONArray body = new JSONArray();
        body.add(entity);
        return BackendServer.Response.json(body.toJSONString());
    }

    private static BackendServer.Response materials(BackendServer.Request req) {
        String aps = req.param("ap");
        if (Api.empty(aps)) {
            return Api.missing("ap");
        }
        JSONArray list = new JSONArray();
        for (String ap : aps.split("\\|")) {
            JSONObject slot = slot(ap);
            if (slot == null) {
                continue;
            }
            JSONArray ads = slot.getJSONArray("ads");
            for (int i = 0; i < ads.size(); i++) {
                String material = ads.getJSONObject(i).getString("material");
                if (!Api.empty(material)) {
                    list.add(Api.obj("url", PUB + "/material/" + material));
                }
            }
        }
        return Api.ok(Api.obj("material_list", list));
    }

    private static BackendServer.Response material(String name) throws Exception {
        if (name.endsWith(".mp4") && name.length() > 4) {
            return BackendServer.Response.bytes("video/mp4", mp4(name, 32 * 1024));
        }
        if (!name.matches("\\w+\\.png")) {
            return null;
        }
        try (InputStream in = AdRoute.class.getResourceAsStream("ads/" + name)) {
            return in == null ? null : BackendServer.Response.bytes("image/png", BackendServer.readAll(in));
        }
    }

    /** An ad as the deliver answer carries it: URLs made absolute, format, monitors. */
    private static JSONObject entry(String ap, JSONObject ad) {
        String id = ad.getString("id");
        String material = ad.getString("material");
        JSONObject o = new JSONObject(true);
        o.put("ap", ap);
        o.put("ad_type", Api.empty(ad.getString("ad_type")) ? "obrilor" : ad.getString("ad_type"));
        o.put("publisher_id_thirdpart", ad.getString("publisher_id_thirdpart"));
        o.put("ad_id_thirdpart", ad.getString("ad_id_thirdpart"));
        o.put("title", ad.getString("title"));
        o.put("desc", ad.getString("desc"));
        o.put("material", Api.empty(material) ? "" : PUB + "/material/" + material);
        o.put("format", Api.empty(material) ? "" : material.substring(material.lastIndexOf('.') + 1));
        o.put("click_text", ad.getString("click_text"));
        o.put("open_type", ad.getString("open_type"));
        o.put("link", link(ad.getString("link")));
        o.put("time", ad.getIntValue("time"));
        o.put("location", ad.getIntValue("location"));
        o.put("position", ad.getString("position"));
        o.put("color_values", ad.getString("color_values"));
        JSONArray views = new JSONArray();
        JSONArray clicks = new JSONArray();
        // each provider that measures the ad (ads.json "monitors", else the app's own) has its monitors
        JSONArray providers = ad.getJSONArray("monitors");
        for (Object p : providers == null ? Collections.singletonList("obrilor") : providers) {
            String q = "?ap=" + ap + "&ad=" + id + "&by=" + p;
            views.add(Api.obj("provider", p, "url", PUB + "/monitor/view" + q + "&at=start", "point", 0));
            views.add(Api.obj("provider", p, "url", PUB + "/monitor/view" + q + "&at=end", "point", -1));
            clicks.add(Api.obj("provider", p, "url", PUB + "/monitor/click" + q));
        }
        o.put("monitor", Api.obj("view", views, "click", clicks));
        return o;
    }

    private static String link(String link) {
        if (Api.empty(link)) {
            return "";
        }
        if (link.startsWith(ApkRoute.PREFIX)) {
            return ApkRoute.url(link.substring(ApkRoute.PREFIX.length()));
        }
        return link.startsWith("/") ? PUB + link : link;
    }

    private static JSONObject slot(String ap) {
        JSONArray slots = ads().getJSONArray("slots");
        for (int i = 0; i < slots.size(); i++) {
            if (slots.getJSONObject(i).getString("ap").equals(ap)) {
                return slots.getJSONObject(i);
            }
        }
        return null;
    }

    /** The ad of an id, in the given slot or (ap null) in any slot. */
    private static JSONObject ad(String ap, String id) {
        JSONArray slots = ads().getJSONArray("slots");
        for (int i = 0; i < slots.size(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            if (ap != null && !slot.getString("ap").equals(ap)) {
                continue;
            }
            JSONArray ads = slot.getJSONArray("ads");
            for (int j = 0; j < ads.size(); j++) {
                if (ads.getJSONObject(j).getString("id").equals(id)) {
                    return ads.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** A small MP4 file: an 'ftyp' box and an 'mdat' box of bytes drawn from SHA-1 of the name. */
    static byte[] mp4(String name, int size) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] seed = sha1.digest(name.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[size];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, out, 0, ftyp.length);
        int mdat = size - ftyp.length;
        byte[] head = {(byte) (mdat >>> 24), (byte) (mdat >>> 16), (byte) (mdat >>> 8), (byte) mdat, 'm', 'd', 'a', 't'};
        System.arraycopy(head, 0, out, ftyp.length, head.length);
        for (int pos = ftyp.length + head.length, block = 0; pos < size; block++) {
            sha1.update(seed);
            byte[] bytes = sha1.digest(String.valueOf(block).getBytes(StandardCharsets.UTF_8));
            int n = Math.min(bytes.length, size - pos);
            System.arraycopy(bytes, 0, out, pos, n);
            pos += n;
        }
        return out;
    }
}
