/*
 * Part of the backend stand-in (see BackendServer): pl.videoapp.example, the live TV server
 * (FSDasReq PL_*): the live channels with what is on now and next, their streams (infohashes the
 * P2P engine fetches), the guide's week and the programme of a day (see Epg).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class LiveRoute implements BackendServer.Route {
    private final Catalogue c = Catalogue.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        switch (req.path) {
            case "/v5/live/list":
                return list(req);
            case "/v5/live/epgdate":
                return Api.ok(Epg.weeks());
            case "/v5/live/play":
            case "/v5/live/epg":
                break;
            default:
                return null;
        }
        String id = req.param("id");
        if (Api.empty(id)) {
            return Api.missing("id");
        }
        JSONObject live = c.lives.get(id);
        if (live == null) {
            return Api.unknown("live channel", id);
        }
        if (req.path.endsWith("play")) {
            List<JSONObject> streams = c.filesOf("live", id, live.getString("name"));
            JSONArray ts = new JSONArray();
            for (JSONObject f : streams) {
                ts.add(Api.obj("definition", f.getString("code"), "name", f.getString("name"),
                        "infohash", f.getString("infohash")));
            }
            return Api.ok(Api.obj("id", id, "name", live.getString("name"),
                    "selected", c.root.getJSONObject("strategy").getString("play"), "ts", ts));
        }
        String datecode = req.param("datecode");
        LocalDate day = Api.empty(datecode) ? Epg.now().toLocalDate() : Epg.parse(datecode);
        if (day == null) {
            return Api.error(Api.BAD_INPUT, "datecode is not yyyyMMdd: " + datecode);
        }
        int index = new ArrayList<>(c.lives.keySet()).indexOf(id);
        return Api.ok(Api.obj("live", id, "date", Epg.code(day), "epg", Epg.day(live, index, day)));
    }

    private BackendServer.Response list(BackendServer.Request req) {
        String channel = req.param("channel");
        if (!Api.empty(channel)) {
            JSONObject ch = c.channel(channel);
            if (ch == null || !"clive".equals(ch.getString("template"))) {
                return Api.unknown("live channel list", channel);
            }
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject l : c.lives.values()) {
            all.add(Api.obj("id", l.getString("id"), "name", l.getString("name"),
                    "still", Catalogue.image("still", l.getString("id")), "template", "lplay", "url", "",
                    "playing", Epg.now(l).getString("name"), "next", Epg.next(l).getString("name")));
        }
        JSONArray focus = new JSONArray();
        if (req.intParam("pg", 1) <= 1) {
            for (JSONObject l : c.lives.values()) {
                focus.add(c.content("lplay", l.getString("id")));
            }
        }
        return Api.ok(Api.obj("focus", focus, "lives", Api.page(all, req, 12)));
    }
}
