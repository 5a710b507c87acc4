/*
 * Part of the backend stand-in (see BackendServer): pm.videoapp.example, the media server
 * (FSDasReq PM_*): films and series, their episodes, play and download files, filters,
 * retrieval, ranking, recommendations, related media, favourites' updates, topics and albums.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MediaRoute implements BackendServer.Route {
    private final Catalogue c = Catalogue.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        if (!req.path.startsWith("/v5/media/")) {
            return null;
        }
        String what = req.path.substring("/v5/media/".length());
        if (what.equals("topics")) {
            return topics(req);
        }
        if (what.equals("filters") || what.equals("retrieval") || what.equals("top")
                || what.equals("recommend") || what.equals("album")) {
            return channelList(what, req);
        }
        if (what.equals("update")) {
            return update(req);
        }
        String id = req.param("id");
        if (Api.empty(id)) {
            return Api.missing("id");
        }
        if (what.equals("topic")) {
            JSONObject t = c.mediaTopics.get(id);
            if (t == null) {
                return Api.unknown("topic", id);
            }
            JSONArray medias = new JSONArray();
            for (Object mid : t.getJSONArray("media")) {
                medias.add(c.mediaSummary(c.media.get(mid)));
            }
            return Api.ok(Api.obj("id", id, "name", t.getString("name"), "brief", t.getString("brief"),
                    "still", Catalogue.image("still", id), "medias", Api.page(medias, req, 20)));
        }
        if (what.equals("play") || what.equals("mplay") || what.equals("pmplay")) {
            JSONObject e = c.episodes.get(id);
            if (e == null) {
                return Api.unknown("episode", id);
            }
            String title = c.media.get(e.getString("media")).getString("name") + "_" + e.getString("num");
            return Api.ok(Api.obj("episode", id, "media", e.getString("media"),
                    "selected", c.root.getJSONObject("strategy").getString("play"),
                    "mp4", c.filesOf("media", id, title)));
        }
        if (what.equals("download") || what.equals("mdownload")) {
            JSONObject e = c.episodes.get(id);
            if (e == null) {
                JSONObject m = c.media.get(id);
                if (m == null) {
                    return Api.unknown("media", id);
                }
                String num = req.param("num");
                if (Api.empty(num)) {
                    return Api.missing("num");
                }
                for (JSONObject ep : c.mediaEpisodes(m)) {
                    if (num.equals(ep.getString("num"))) {
                        e = ep;
                    }
                }
                if (e == null) {
                    return Api.error(Api.NOT_FOUND, "media " + id + " has no episode " + num);
                }
            }
            String title = c.media.get(e.getString("media")).getString("name") + "_" + e.getString("num");
            return Api.ok(Api.obj("media", e.getString("media"), "episode", e.getString("id"),
                    "mp4", c.filesOf("media", e.getString("id"), title)));
        }
        JSONObject m = c.media.get(id);
        if (m == null) {
            return Api.unknown("media", id);
        }
        if (what.equals("profile")) {
            return Api.ok(c.mediaProfile(m));
        }
        if (what.equals("episode")) {
            return episodes(m);
        }
        if (what.equals("relate")) {
            List<JSONObject> related = related(m);
            JSONArray medias = new JSONArray();
            for (JSONObject r : Api.page(related, req, 12)) {
                medias.add(c.mediaSummary(r));
            }
            return Api.ok(Api.obj("media", id, "total", String.valueOf(related.size()), "medias", medias));
        }
        return null;
    }

    /** PM_MEDIA_EPISODE: the aired episodes, the definitions, the trailers and clips as prevues. */
    private BackendServer.Response episodes(JSONObject m) {
        JSONArray eps = new JSONArray();
        for (JSONObject e : c.mediaEpisodes(m)) {
            eps.add(Api.obj("id", e.getString("id"), "num", e.getString("num"), "name", e.getString("name")));
        }
        JSONArray defs = new JSONArray();
        JSONArray all = c.list("definitions");
        for (int i = 0; i < all.size(); i++) {
            defs.add(Api.obj("code", all.getJSONObject(i).getString("code"), "name", all.getJSONObject(i).getString("name")));
        }
        JSONArray prevues = new JSONArray();
        for (JSONObject v : c.videosOfMedia(m.getString("id"))) {
            prevues.add(c.videoSummary(v));
        }
        // a series with numbered episodes shows a grid of numbers, the rest a list of names
        String template = m.getJSONArray("episodes") == null && m.getIntValue("total") > 1 ? "grid" : "list";
        String total = String.valueOf(m.getJSONArray("episodes") != null ? eps.size() : m.getIntValue("total"));
        return Api.ok(Api.obj("media", m.getString("id"), "name", m.getString("name"), "total", total,
                "template", template, "episodes", eps, "definition", defs, "prevues", prevues));
    }

    /** Media of the same channel or sharing a category, the most shared categories first. */
    private List<JSONObject> related(final JSONObject m) {
        final Set<String> cates = new HashSet<>(Arrays.asList(m.getString("category").split(",")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : c.media.values()) {
            if (o != m && (shared(o, cates) > 0 || o.getString("channel").equals(m.getString("channel")))) {
                out.add(o);
            }
        }
        Collections.sort(out, (a, b) -> shared(b, cates) != shared(a, cates) ? shared(b, cates) - shared(a, cates)
                : Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        return out;
    }

    private static int shared(JSONObject o, Set<String> cates) {
        int n = 0;
        for (String cate : o.getString("category").split(",")) {
            n += cates.contains(cate) ? 1 : 0;
        }
        return n;
    }

    /** The lists of one channel (all channels when none is named). */
    private BackendServer.Response channelList(String what, BackendServer.Request req) {
        String channelParam = req.param("channel");
        JSONObject ch = null;
        if (!Api.empty(channelParam) && !"0".equals(channelParam)) {
            ch = c.channel(channelParam);
            if (ch == null) {
                return Api.unknown("channel", channelParam);
            }
        }
        String code = ch == null ? null : ch.getString("code");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : c.media.values()) {
            if (code == null || code.equals(m.getString("channel"))) {
                items.add(m);
            }
        }
        if (what.equals("filters")) {
            return Api.ok(Api.obj("filters", Filters.filters(items, true), "orders", Filters.orders(true)));
        }
        if (what.equals("retrieval")) {
            List<JSONObject> found = Filters.retrieve(items, req, c);
            if (found == null) {
                return Api.error(Api.BAD_INPUT, "unknown order " + req.param(Filters.ORDER));
            }
            return Api.ok(Api.obj("medias", summaries(Api.page(found, req, 12))));
        }
        if (what.equals("top")) {
            String rank = req.param("rank", "total");
            if (!Arrays.asList("daily", "weekly", "monthly", "total").contains(rank)) {
                return Api.error(Api.BAD_INPUT, "unknown rank " + rank);
            }
            return Api.ok(Api.obj("medias", summaries(Api.page(c.mediaByVv(code, rank), req, 20))));
        }
        if (what.equals("recommend")) {
            // best rated first, leaving out what this device already liked
            List<JSONObject> rec = new ArrayList<>();
            for (JSONObject m : items) {
                if (!Store.get().liked("media", m.getString("id"), req.param("fudid", ""))) {
                    rec.add(m);
                }
            }
            Collections.sort(rec, (a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
            return Api.ok(Api.obj("medias", summaries(Api.page(rec, req, 12))));
        }
        // album: one block per topic of the channel, two topics a page
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : c.mediaTopics.values()) {
            if (code == null || code.equals(t.getString("channel"))) {
                topics.add(t);
            }
        }
        JSONArray blocks = new JSONArray();
        for (JSONObject t : Api.page(topics, req, 2)) {
            JSONArray contents = new JSONArray();
            for (Object mid : t.getJSONArray("media")) {
                contents.add(c.content("mplay", (String) mid));
            }
            blocks.add(Api.obj("id", t.getString("id"), "name", t.getString("name"),
                    "template", "poster", "contents", contents));
        }
        return Api.ok(Api.obj("blocks", blocks));
    }

    private JSONArray summaries(List<JSONObject> ms) {
        JSONArray out = new JSONArray();
        for (JSONObject m : ms) {
            out.add(c.mediaSummary(m));
        }
        return out;
    }

    /** PM_MEDIA_TOPICS */
    private BackendServer.Response topics(BackendServer.Request req) {
        String channelParam = req.param("channel");
        JSONObject ch = Api.empty(channelParam) || "0".equals(channelParam) ? null : c.channel(channelParam);
        if (ch == null && !Api.empty(channelParam) && !"0".equals(channelParam)) {
            return Api.unknown("channel", channelParam);
        }
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject t : c.mediaTopics.values()) {
            if (ch == null || ch.getString("code").equals(t.getString("channel"))) {
                topics.add(Api.obj("id", t.getString("id"), "name", t.getString("name"),
                        "still", Catalogue.image("still", t.getString("id")), "template", "mtopic"));
            }
        }
        return Api.ok(Api.obj("topics", Api.page(topics, req, 12)));
    }

    /** PM_MEDIA_UPDATE: which of the given media changed after ts, and the server's time now. */
    private BackendServer.Response update(BackendServer.Request req) {
        String ids = req.param("ids");
        if (Api.empty(ids)) {
            return Api.missing("ids");
        }
        long ts;
        try {
            ts = Api.empty(req.param("ts")) ? 0 : Long.parseLong(req.param("ts").trim());
        } catch (NumberFormatException e) {
            return Api.error(Api.BAD_INPUT, "ts is not a time: " + req.param("ts"));
        }
        JSONArray medias = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject m = c.media.get(id.trim());
            if (m != null && m.getLongValue("utime") > ts) {
                medias.add(c.mediaSummary(m));
            }
        }
        return Api.ok(Api.obj("medias", medias, "ts", String.valueOf(System.currentTimeMillis() / 1000)));
    }
}
