/*
 * Part of the backend stand-in (see BackendServer): pv.videoapp.example, the short video server
 * (FSDasReq PV_*): video profiles, play and download files, the clips of a media, related videos,
 * the short video channel's tabs (recommend, rank, sub channels, topics, albums, filters).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VideoRoute implements BackendServer.Route {
    private final Catalogue c = Catalogue.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        if (!req.path.startsWith("/v5/video/")) {
            return null;
        }
        String what = req.path.substring("/v5/video/".length());
        switch (what) {
            case "topics":
            case "filters":
            case "retrieval":
            case "album":
            case "subtitle":
            case "recommend":
            case "top":
                return channelList(what, req);
            default:
                break;
        }
        String id = req.param("id");
        if (Api.empty(id)) {
            return Api.missing("id");
        }
        if (what.equals("topic")) {
            JSONObject t = c.videoTopics.get(id);
            if (t == null) {
                return Api.unknown("topic", id);
            }
            List<JSONObject> vs = new ArrayList<>();
            for (Object vid : t.getJSONArray("videos")) {
                vs.add(c.videos.get(vid));
            }
            return Api.ok(Api.obj("id", id, "name", t.getString("name"), "aword", t.getString("aword"),
                    "brief", t.getString("brief"), "still", Catalogue.image("still", id),
                    "videos", summaries(Api.page(vs, req, 20))));
        }
        if (what.equals("subchannel")) {
            JSONObject sub = c.subchannels.get(id);
            if (sub == null) {
                return Api.unknown("sub channel", id);
            }
            List<JSONObject> vs = new ArrayList<>();
            for (JSONObject v : c.videos.values()) {
                if (id.equals(v.getString("sub"))) {
                    vs.add(v);
                }
            }
            Collections.sort(vs, (a, b) -> b.getString("release").compareTo(a.getString("release")));
            return Api.ok(Api.obj("videos", summaries(Api.page(vs, req, 12))));
        }
        if (what.equals("advance")) {
            JSONObject m = c.media.get(id);
            if (m == null) {
                return Api.unknown("media", id);
            }
            List<JSONObject> vs = c.videosOfMedia(id);
            return Api.ok(Api.obj("media", id, "total", String.valueOf(vs.size()), "videos", summaries(Api.page(vs, req, 20))));
        }
        JSONObject v = c.videos.get(id);
        if (v == null) {
            return Api.unknown("video", id);
        }
        switch (what) {
            case "profile":
                return Api.ok(c.videoSummary(v));
            case "play":
                return Api.ok(Api.obj("video", id, "selected", c.root.getJSONObject("strategy").getString("play"),
                        "mp4", c.filesOf("video", id, v.getString("name"))));
            case "download":
                return Api.ok(Api.obj("video", id, "mp4", c.filesOf("video", id, v.getString("name"))));
            case "relate": {
                // the same sub channel first, then the rest of the channel, most watched first
                List<JSONObject> vs = new ArrayList<>();
                for (JSONObject o : c.videos.values()) {
                    if (o != v && o.getString("channel").equals(v.getString("channel"))) {
                        vs.add(o);
                    }
                }
                final String sub = v.getString("sub");
                Collections.sort(vs, (a, b) -> sub.equals(a.getString("sub")) != sub.equals(b.getString("sub"))
                        ? (sub.equals(a.getString("sub")) ? -1 : 1) : Long.compare(b.getLongValue("vv"), a.getLongValue("vv")));
                return Api.ok(Api.obj("video", id, "total", String.valueOf(vs.size()), "videos", summaries(Api.page(vs, req, 12))));
            }
            default:
                return null;
        }
    }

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
        for (JSONObject v : c.videos.values()) {
            if (code == null || code.equals(v.getString("channel"))) {
                items.add(v);
            }
        }
        switch (what) {
            case "topics": {
                List<JSONObject> topics = new ArrayList<>();
                for (JSONObject t : c.videoTopics.values()) {
                    if (code == null || code.equals(t.getString("channel"))) {
                        topics.add(Api.obj("id", t.getString("id"), "name", t.getString("name"),
                                "still", Catalogue.image("still", t.getString("id")), "template", "vtopic"));
                    }
                }
                return Api.ok(Api.obj("topics", Api.page(topics, req, 12)));
            }
            case "filters":
                return Api.ok(Api.obj("filters", Filters.filters(items, false), "orders", Filters.orders(false)));
            case "retrieval": {
                List<JSONObject> found = Filters.retrieve(items, req, c);
                if (found == null) {
                    return Api.error(Api.BAD_INPUT, "unknown order " + req.param(Filters.ORDER));
                }
                return Api.ok(Api.obj("videos", summaries(Api.page(found, req, 12))));
            }
            case "top":
                Collections.sort(items, (a, b) -> Long.compare(b.getLongValue("vv"), a.getLongValue("vv")));
                return Api.ok(Api.obj("videos", summaries(Api.page(items, req, 20))));
            case "subtitle": {
                // the tabs of the short video channel: recommend, rank, each sub channel, topics, albums
                JSONArray tabs = new JSONArray();
                tabs.add(Api.obj("id", "", "name", "推荐", "template", "recommend"));
                tabs.add(Api.obj("id", "", "name", "排行", "template", "top"));
                for (JSONObject sub : c.subchannels.values()) {
                    if (code == null || code.equals(sub.getString("channel"))) {
                        tabs.add(Api.obj("id", sub.getString("id"), "name", sub.getString("name"), "template", "subchannel"));
                    }
                }
                tabs.add(Api.obj("id", "", "name", "专题", "template", "topics"));
                tabs.add(Api.obj("id", "", "name", "专辑", "template", "album"));
                return Api.ok(Api.obj("subtitles", tabs));
            }
            case "recommend": {
                // one block per sub channel, its most watched videos
                JSONArray blocks = new JSONArray();
                for (JSONObject sub : c.subchannels.values()) {
                    List<JSONObject> vs = new ArrayList<>();
                    for (JSONObject v : items) {
                        if (sub.getString("id").equals(v.getString("sub"))) {
                            vs.add(v);
                        }
                    }
                    if (!vs.isEmpty()) {
                        Collections.sort(vs, (a, b) -> Long.compare(b.getLongValue("vv"), a.getLongValue("vv")));
                        blocks.add(block(sub.getString("id"), sub.getString("name"), vs));
                    }
                }
                return Api.ok(Api.obj("blocks", blocks));
            }
            default: {
                // album: one block per topic
                JSONArray blocks = new JSONArray();
                for (JSONObject t : c.videoTopics.values()) {
                    if (code == null || code.equals(t.getString("channel"))) {
                        List<JSONObject> vs = new ArrayList<>();
                        for (Object vid : t.getJSONArray("videos")) {
                            vs.add(c.videos.get(vid));
                        }
                        blocks.add(block(t.getString("id"), t.getString("name"), vs));
                    }
                }
                return Api.ok(Api.obj("blocks", Api.page(blocks, req, 10)));
            }
        }
    }

    private JSONObject block(String id, String name, List<JSONObject> vs) {
        JSONArray contents = new JSONArray();
        for (JSONObject v : vs) {
            contents.add(c.content("vplay", v.getString("id")));
        }
        return Api.obj("id", id, "name", name, "template", "still", "contents", contents);
    }

    private JSONArray summaries(List<JSONObject> vs) {
        JSONArray out = new JSONArray();
        for (JSONObject v : vs) {
            out.add(c.videoSummary(v));
        }
        return out;
    }
}
