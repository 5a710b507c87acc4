/*
 * Part of the backend stand-in (see BackendServer): po.videoapp.example, the configuration server
 * (FSDasReq PO_*): server strategy, review mode, channel list, home page, the "guess you like"
 * pages, the channel home pages of the aggregate tab, product activities (none) and the log upload.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ConfigRoute implements BackendServer.Route {
    private final Catalogue c = Catalogue.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        String p = req.path;
        if (p.equals("/v5/config/init")) {
            JSONObject s = c.root.getJSONObject("strategy");
            return Api.ok(Api.obj("uc", s.getString("uc"), "play", s.getString("play"), "download", s.getString("download")));
        }
        if (p.equals("/v5/config/stevejobs")) {
            return Api.ok(Api.obj("stevejobs", c.root.getJSONObject("strategy").getIntValue("stevejobs")));
        }
        if (p.matches("/v[567]/config/channel")) {
            JSONArray list = new JSONArray();
            for (JSONObject ch : c.channels.values()) {
                list.add(channel(ch));
            }
            return Api.ok(Api.obj("channels", list));
        }
        if (p.matches("/v[57]/config/homepage")) {
            return home();
        }
        if (p.equals("/v5/config/personal")) {
            return personalByChannel(req);
        }
        if (p.equals("/v7/config/personal")) {
            return Api.ok(Api.obj("contents", guess(req, null, 6)));
        }
        if (p.matches("/v[56]/config/channelhome")) {
            return channelHome(req);
        }
        if (p.equals("/v5/config/log")) {
            return Api.ok();
        }
        if (p.equals("/v5/config/ad")) {
            // product activities (VIP offers) by code: the catalogue runs none
            return Api.empty(req.param("code")) ? Api.missing("code") : Api.ok(Api.obj("code", req.param("code")));
        }
        return null;
    }

    /** FSChannelsEntity.Channel */
    private JSONObject channel(JSONObject ch) {
        JSONObject o = new JSONObject(true);
        o.put("id", ch.getString("id"));
        o.put("code", ch.getString("code"));
        o.put("name", ch.getString("name"));
        o.put("template", ch.getString("template"));
        o.put("htemplate", ch.getString("home") == null ? "" : ch.getString("home"));
        o.put("nav_id", ch.getString("nav_id") == null ? ch.getString("id") : ch.getString("nav_id"));
        for (int i = 1; i <= 4; i++) {
            o.put("icon" + i, Catalogue.image("icon", ch.getString("code") + "_" + i));
        }
        o.put("is_common", 1);
        o.put("is_drag", 1);
        o.put("is_audit", 0);
        o.put("streamplay", "0");
        o.put("url", "");
        return o;
    }

    /** FSBaseEntity.Channel inside a block */
    static JSONObject blockChannel(JSONObject ch) {
        return Api.obj("id", ch.getString("id"), "code", ch.getString("code"), "name", ch.getString("name"),
                "template", ch.getString("template") == null ? "cmedia" : ch.getString("template"), "url", "");
    }

    /** The contents a channel shows on the home page: its items, most watched first. */
    List<JSONObject> channelContents(JSONObject ch) {
        List<JSONObject> items = new ArrayList<>();
        String code = ch.getString("code");
        if ("cvideo".equals(ch.getString("template"))) {
            List<JSONObject> vs = new ArrayList<>(c.videos.values());
            Collections.sort(vs, (a, b) -> Long.compare(b.getLongValue("vv"), a.getLongValue("vv")));
            for (JSONObject v : vs) {
                items.add(c.content("vplay", v.getString("id")));
            }
        } else if ("clive".equals(ch.getString("template"))) {
            for (JSONObject l : c.lives.values()) {
                items.add(c.content("lplay", l.getString("id")));
            }
        } else {
            for (JSONObject m : c.mediaByVv(code, "total")) {
                items.add(c.content("mplay", m.getString("id")));
            }
        }
        return items;
    }

    private BackendServer.Response home() {
        JSONArray focus = new JSONArray();
        JSONArray list = c.list("focus");
        for (int i = 0; i < list.size(); i++) {
            JSONObject content = c.content(list.getJSONObject(i).getString("template"), list.getJSONObject(i).getString("id"));
            if (content != null) {
                focus.add(content);
            }
        }
        JSONArray blocks = new JSONArray();
        for (JSONObject ch : c.channels.values()) {
            String template = ch.getString("home");
            if (template == null) {
                continue;
            }
            List<JSONObject> contents = channelContents(ch);
            int max = "poster".equals(template) ? 6 : 4;
            JSONObject b = new JSONObject(true);
            b.put("id", ch.getString("id"));
            b.put("name", ch.getString("name"));
            b.put("template", template);
            b.put("channel", blockChannel(ch));
            b.put("contents", contents.subList(0, Math.min(max, contents.size())));
            blocks.add(b);
        }
        return Api.ok(Api.obj("focus", focus, "blocks", blocks));
    }

    /**
     * "Guess you like": media of a channel (all for null) the device has not liked, best rated
     * first, page by page; the pages wrap round so that "another batch" always has one.
     */
    private List<JSONObject> guess(BackendServer.Request req, String channelCode, int size) {
        String who = req.param("fudid", "");
        List<JSONObject> ms = new ArrayList<>();
        for (JSONObject m : c.media.values()) {
            if ((channelCode == null || channelCode.equals(m.getString("channel")))
                    && !Store.get().liked("media", m.getString("id"), who)) {
                ms.add(m);
            }
        }
        Collections.sort(ms, (a, b) -> Double.compare(b.getDoubleValue("score"), a.getDoubleValue("score")));
        List<JSONObject> out = new ArrayList<>();
        int sz = Math.max(1, req.intParam("sz", size));
        if (ms.isEmpty()) {
            return out;
        }
        int pages = (ms.size() + sz - 1) / sz;
        int pg = (Math.max(1, req.intParam("pg", 1)) - 1) % pages;
        for (int i = pg * sz; i < Math.min(ms.size(), pg * sz + sz); i++) {
            out.add(c.content("mplay", ms.get(i).getString("id")));
        }
        return out;
    }

    private BackendServer.Response personalByChannel(BackendServer.Request req) {
        JSONArray blocks = new JSONArray();
        for (JSONObject ch : c.channels.values()) {
            if (!"cmedia".equals(ch.getString("template")) && !"cstill".equals(ch.getString("template"))) {
                continue;
            }
            JSONObject b = new JSONObject(true);
            b.put("id", ch.getString("id"));
            b.put("name", ch.getString("name"));
            b.put("template", ch.getString("home"));
            b.put("channel", blockChannel(ch));
            b.put("contents", guess(req, ch.getString("code"), 6));
            blocks.add(b);
        }
        return Api.ok(Api.obj("blocks", blocks));
    }

    /** The aggregate tab's home page: a focus block and one block per aggregate channel. */
    private BackendServer.Response channelHome(BackendServer.Request req) {
        String nav = req.param("nav_id");
        if (Api.empty(nav)) {
            return Api.missing("nav_id");
        }
        JSONObject aggregateChannel = null;
        for (JSONObject ch : c.channels.values()) {
            if (nav.equals(ch.getString("nav_id"))) {
                aggregateChannel = ch;
            }
        }
        if (aggregateChannel == null) {
            return Api.unknown("navigation", nav);
        }
        JSONArray blocks = new JSONArray();
        JSONArray focus = new JSONArray();
        for (JSONObject a : c.aggregate.values()) {
            focus.add(c.content("maggregate", a.getString("id")));
        }
        // the focus block has no channel: only the channels' blocks become tabs
        blocks.add(Api.obj("id", nav, "name", aggregateChannel.getString("name"), "template", "focus", "contents", focus));
        for (JSONObject ach : c.aggregateChannels.values()) {
            JSONArray contents = new JSONArray();
            for (JSONObject a : c.aggregate.values()) {
                if (ach.getString("code").equals(a.getString("channel"))) {
                    contents.add(c.content("maggregate", a.getString("id")));
                }
            }
            blocks.add(Api.obj("id", ach.getString("id"), "name", ach.getString("name"), "template", "poster",
                    "channel", Api.obj("id", ach.getString("id"), "code", ach.getString("code"),
                            "name", ach.getString("name"), "template", "caggregate", "url", ""),
                    "contents", contents));
        }
        return Api.ok(Api.obj("blocks", blocks));
    }
}
