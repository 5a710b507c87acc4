/*
 * Part of the backend stand-in (see BackendServer): ps.videoapp.example, the search server
 * (FSDasReq PS_*): media and short video search by keyword (title, cast, director, category),
 * suggestions while typing, and hot words (the words searched most, then the most watched titles).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchRoute implements BackendServer.Route {
    private final Catalogue c = Catalogue.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        switch (req.path) {
            case "/v6/search/media":
            case "/v5/search/video":
                return search(req, req.path.endsWith("media"));
            case "/v5/search/suggestions": {
                String q = req.param("q");
                if (Api.empty(q)) {
                    return Api.missing("q");
                }
                List<String> starts = new ArrayList<>(), contains = new ArrayList<>();
                for (String name : titles()) {
                    if (name.toLowerCase(Locale.ROOT).startsWith(q.trim().toLowerCase(Locale.ROOT))) {
                        starts.add(name);
                    } else if (name.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT))) {
                        contains.add(name);
                    }
                }
                starts.addAll(contains);
                return Api.ok(Api.obj("keys", starts.subList(0, Math.min(10, starts.size()))));
            }
            case "/v5/search/hotword": {
                final Map<String, Integer> counts = Store.get().searches();
                List<String> words = new ArrayList<>(counts.keySet());
                Collections.sort(words, (a, b) -> counts.get(b) - counts.get(a));
                for (JSONObject m : c.mediaByVv(null, "weekly")) {
                    if (!words.contains(m.getString("name"))) {
                        words.add(m.getString("name"));
                    }
                }
                return Api.ok(Api.obj("keys", words.subList(0, Math.min(10, words.size()))));
            }
            default:
                return null;
        }
    }

    private List<String> titles() {
        List<String> names = new ArrayList<>();
        for (JSONObject m : c.mediaByVv(null, "total")) {
            names.add(m.getString("name"));
        }
        for (JSONObject v : c.videos.values()) {
            names.add(v.getString("name"));
        }
        return names;
    }

    /** Matches in the title count before matches elsewhere; then the most watched first. */
    private BackendServer.Response search(BackendServer.Request req, boolean media) {
        String q = req.param("q");
        if (Api.empty(q)) {
            return Api.missing("q");
        }
        final String word = q.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject it : media ? c.media.values() : c.videos.values()) {
            String text = (it.getString("name") + "|" + it.getString("actor") + "|" + it.getString("director")
                    + "|" + it.getString("category") + "|" + it.getString("brief")).toLowerCase(Locale.ROOT);
            if (text.contains(word)) {
                found.add(it);
            }
        }
        Collections.sort(found, (a, b) -> {
            boolean ta = a.getString("name").toLowerCase(Locale.ROOT).contains(word);
            boolean tb = b.getString("name").toLowerCase(Locale.ROOT).contains(word);
            return ta != tb ? (ta ? -1 : 1) : Long.compare(c.vv(b, "total"), c.vv(a, "total"));
        });
        if (!found.isEmpty() && req.intParam("pg", 1) <= 1) {
            Store.get().searched(q.trim());
        }
        JSONArray out = new JSONArray();
        for (JSONObject it : Api.page(found, req, 12)) {
            out.add(media ? c.mediaSummary(it) : c.videoSummary(it));
        }
        return Api.ok(Api.obj(media ? "medias" : "videos", out, "total", String.valueOf(found.size())));
    }
}
