/*
 * Part of the backend stand-in (see BackendServer): the content it serves, read once from
 * catalogue.json beside it (channels, media with their episodes, short videos, topics, live
 * channels with a daily programme, web pages, aggregate sites, accounts, push messages, app releases), with
 * the values the answers derive from it: image URLs, episode ids, file infohashes, update texts.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Catalogue {
    public static final String IMG_HOST = "http://img.videoapp.example";
    public static final String MEDIA_FILE_HOST = "http://media.videoapp.example";
    public static final String PAGE_HOST = "http://www.videoapp.example";

    private static Catalogue sInstance;

    final JSONObject root;
    final Map<String, JSONObject> channels = new LinkedHashMap<>();
    final Map<String, JSONObject> media = new LinkedHashMap<>();
    final Map<String, JSONObject> videos = new LinkedHashMap<>();
    final Map<String, JSONObject> subchannels = new LinkedHashMap<>();
    final Map<String, JSONObject> mediaTopics = new LinkedHashMap<>();
    final Map<String, JSONObject> videoTopics = new LinkedHashMap<>();
    final Map<String, JSONObject> lives = new LinkedHashMap<>();
    final Map<String, JSONObject> pages = new LinkedHashMap<>();
    final Map<String, JSONObject> sites = new LinkedHashMap<>();
    final Map<String, JSONObject> aggregateChannels = new LinkedHashMap<>();
    final Map<String, JSONObject> aggregate = new LinkedHashMap<>();
    /** episode id -> {id, num, name, media}; aggregate episodes carry "site" too */
    final Map<String, JSONObject> episodes = new LinkedHashMap<>();
    final Map<String, JSONObject> aggregateEpisodes = new LinkedHashMap<>();
    /** infohash -> {infohash, filename, filesize, code, name, owner} of every file the answers name */
    private final Map<String, JSONObject> files = new LinkedHashMap<>();
    private boolean mAllFilesKnown;

    public static synchronized Catalogue get() {
        if (sInstance == null) {
            try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
                sInstance = new Catalogue(JSON.parseObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException("catalogue.json: " + e, e);
            }
        }
        return sInstance;
    }

    private Catalogue(JSONObject root) {
        this.root = root;
        index("channels", channels);
        index("media", media);
        index("videos", videos);
        index("subchannels", subchannels);
        index("media_topics", mediaTopics);
        index("video_topics", videoTopics);
        index("lives", lives);
        index("pages", pages);
        index("sites", sites);
        index("aggregate_channels", aggregateChannels);
        index("aggregate", aggregate);
        for (JSONObject m : media.values()) {
            for (JSONObject e : mediaEpisodes(m)) {
                episodes.put(e.getString("id"), e);
            }
        }
        for (JSONObject a : aggregate.values()) {
            JSONObject perSite = a.getJSONObject("sites");
            for (String siteId : perSite.keySet()) {
                for (int n = 1; n <= perSite.getIntValue(siteId); n++) {
                    JSONObject e = new JSONObject(true);
                    e.put("id", a.getString("id") + siteId + two(n));
                    e.put("num", String.valueOf(n));
                    e.put("name", perSite.getIntValue(siteId) == 1 ? a.getString("name") : "第" + n + "集");
                    e.put("media", a.getString("id"));
                    e.put("site", siteId);
                    aggregateEpisodes.put(e.getString("id"), e);
                }
            }
        }
    }

    private void index(String key, Map<String, JSONObject> into) {
        JSONArray list = root.getJSONArray(key);
        for (int i = 0; list != null && i < list.size(); i++) {
            into.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    JSONArray list(String key) {
        JSONArray a = root.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** A channel by id or by code (callers send either). */
    JSONObject channel(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        JSONObject c = channels.get(idOrCode);
        if (c == null) {
            for (JSONObject ch : channels.values()) {
                if (idOrCode.equals(ch.getString("code"))) {
                    return ch;
                }
            }
        }
        return c;
    }

    JSONObject aggregateChannel(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        for (JSONObject ch : aggregateChannels.values()) {
            if (idOrCode.equals(ch.getString("id")) || idOrCode.equals(ch.getString("code"))) {
                return ch;
            }
        }
        return null;
    }

    static String image(String kind, String id) {
        return IMG_HOST + "/" + kind + "/" + id + ".png";
    }

    // ---------------------------------------------------------------- media and episodes

    /** The aired episodes of a media: explicit "episodes", else "aired" numbered ones. */
    List<JSONObject> mediaEpisodes(JSONObject m) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray given = m.getJSONArray("episodes");
        int count = given != null ? given.size() : m.getIntValue("aired");
        for (int i = 0; i < count; i++) {
            JSONObject e = new JSONObject(true);
            e.put("id", m.getString("id") + two(i + 1));
            if (given != null) {
                e.put("num", given.getJSONObject(i).getString("num"));
                e.put("name", given.getJSONObject(i).getString("name"));
            } else {
                e.put("num", String.valueOf(i + 1));
                e.put("name", m.getIntValue("total") == 1 ? m.getString("name") : "第" + (i + 1) + "集");
            }
            e.put("media", m.getString("id"));
            out.add(e);
        }
        return out;
    }

    boolean isEnded(JSONObject m) {
        if (m.containsKey("isend")) {
            return m.getIntValue("isend") == 1;
        }
        return m.getJSONArray("episodes") == null && m.getIntValue("aired") >= m.getIntValue("total");
    }

    /** The update text lists show: nothing for a film, "N集全" or "更新至N集", the latest date. */
    String updateText(JSONObject m) {
        JSONArray given = m.getJSONArray("episodes");
        if (given != null) {
            return given.isEmpty() ? "" : "更新至" + given.getJSONObject(given.size() - 1).getString("num");
        }
        if (m.getIntValue("total") <= 1) {
            return "";
        }
        return isEnded(m) ? m.getIntValue("total") + "集全" : "更新至" + m.getIntValue("aired") + "集";
    }

    long vv(JSONObject m, String period) {
        Object vv = m.get("vv");
        if (vv instanceof JSONObject) {
            return ((JSONObject) vv).getLongValue(period == null ? "total" : period);
        }
        return m.getLongValue("vv");
    }

    /** The media of a channel (all channels for null), most watched in the period first. */
    List<JSONObject> mediaByVv(String channelCode, final String period) {
        List<JSONObject> ms = new ArrayList<>();
        for (JSONObject m : media.values()) {
            if (channelCode == null || channelCode.equals(m.getString("channel"))) {
                ms.add(m);
            }
        }
        Collections.sort(ms, (a, b) -> Long.compare(vv(b, period), vv(a, period)));
        return ms;
    }

    /** FSBaseEntity.Media / MediaV6 as lists show them. */
    JSONObject mediaSummary(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.getString("id"));
        o.put("name", m.getString("name"));
        o.put("aword", m.getString("aword"));
        o.put("poster", image("poster", m.getString("id")));
        o.put("still", image("still", m.getString("id")));
        o.put("category", m.getString("category"));
        o.put("area", m.getString("area"));
        o.put("release", m.getString("release"));
        o.put("actor", m.getString("actor"));
        o.put("director", m.getString("director"));
        o.put("score", m.getString("score"));
        o.put("update", updateText(m));
        o.put("isend", isEnded(m) ? "1" : "0");
        o.put("vv", vv(m, "total"));
        o.put("template", "mplay");
        return o;
    }

    /** PM_MEDIA: the summary plus the detail fields. */
    JSONObject mediaProfile(JSONObject m) {
        JSONObject o = mediaSummary(m);
        o.put("description", m.getString("description"));
        o.put("channel", m.getString("channel"));
        o.put("share", "http://www.videoapp.example/vplay/m-" + m.getString("id") + "/");
        o.put("total", String.valueOf(m.getJSONArray("episodes") != null
                ? m.getJSONArray("episodes").size() : m.getIntValue("total")));
        o.put("vip", m.getIntValue("vip") == 1 ? "1" : "0");
        return o;
    }

    // ---------------------------------------------------------------- short videos

    JSONObject videoSummary(JSONObject v) {
        JSONObject o = new JSONObject(true);
        o.put("id", v.getString("id"));
        o.put("name", v.getString("name"));
        o.put("aword", v.getString("aword"));
        o.put("brief", v.getString("brief"));
        o.put("category", v.getString("category"));
        o.put("channel", v.getString("channel"));
        o.put("duration", v.getString("duration"));
        o.put("release", v.getString("release"));
        o.put("still", image("still", v.getString("id")));
        o.put("vv", v.getLongValue("vv"));
        o.put("num", v.getString("num") == null ? "" : v.getString("num"));
        o.put("share", "http://www.videoapp.example/vplay/v-" + v.getString("id") + "/");
        return o;
    }

    List<JSONObject> videosOfMedia(String mediaId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : videos.values()) {
            if (mediaId.equals(v.getString("media"))) {
                out.add(v);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- block contents

    /** FSBaseEntity.Content for a template ("mplay", "vplay", "lplay", "mtopic", "vtopic", "maggregate", "web") and id. */
    JSONObject content(String template, String id) {
        JSONObject src;
        String name;
        String aword = "";
        String update = "";
        String duration = "";
        if ("mplay".equals(template)) {
            src = media.get(id);
            if (src == null) {
                return null;
            }
            aword = src.getString("aword");
            update = updateText(src);
        } else if ("vplay".equals(template)) {
            src = videos.get(id);
            if (src == null) {
                return null;
            }
            aword = src.getString("aword");
            duration = src.getString("duration");
        } else if ("lplay".equals(template)) {
            src = lives.get(id);
            if (src == null) {
                return null;
            }
            aword = Epg.now(src).getString("name");
        } else if ("mtopic".equals(template)) {
            src = mediaTopics.get(id);
        } else if ("vtopic".equals(template)) {
            src = videoTopics.get(id);
        } else if ("web".equals(template)) {
            src = pages.get(id);
        } else if ("maggregate".equals(template)) {
            src = aggregate.get(id);
            if (src != null) {
                aword = src.getString("aword");
            }
        } else {
            return null;
        }
        if (src == null) {
            return null;
        }
        name = src.getString("name");
        if (aword == null || aword.isEmpty()) {
            aword = src.getString("brief") == null ? "" : src.getString("brief");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("mid", id);
        o.put("name", name);
        o.put("template", template);
        o.put("aword", aword);
        o.put("update", update);
        o.put("duration", duration);
        o.put("poster", image("poster", id));
        o.put("still", image("still", id));
        o.put("focus", image("focus", id));
        o.put("banner", image("focus", id));
        o.put("url", "web".equals(template) ? PAGE_HOST + "/page/" + id + ".html" : "");
        if ("lplay".equals(template)) {
            o.put("live_name", name);
        }
        return o;
    }

    // ---------------------------------------------------------------- files (play / download)

    /**
     * One file entry per definition of a playable thing: code, name, infohash, filename,
     * filesize, fsp and http. The infohash is the SHA-1 of kind, owner id and definition code.
     */
    synchronized List<JSONObject> filesOf(String kind, String ownerId, String title) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray defs = list("definitions");
        for (int i = 0; i < defs.size(); i++) {
            JSONObject d = defs.getJSONObject(i);
            String hash = sha1(kind + ":" + ownerId + ":" + d.getString("code"));
            JSONObject f = new JSONObject(true);
            f.put("code", d.getString("code"));
            f.put("name", d.getString("name"));
            f.put("infohash", hash);
            f.put("filename", title + "_" + d.getString("code") + ("live".equals(kind) ? ".ts" : ".mp4"));
            f.put("filesize", d.getLongValue("size"));
            f.put("fsp", "fsp://" + hash);
            f.put("http", MEDIA_FILE_HOST + "/" + hash);
            out.add(f);
            JSONObject known = f.clone();
            known.put("kind", kind);
            known.put("owner", ownerId);
            files.put(hash, known);
        }
        return out;
    }

    /**
     * The file an infohash stands for (kind media/video/live/aggregate, owner id, definition code, filename,
     * filesize), or null. For the route that serves the media files by hash.
     */
    public synchronized JSONObject fileByHash(String infohash) {
        if (!mAllFilesKnown) {
            mAllFilesKnown = true;
            for (JSONObject e : episodes.values()) {
                filesOf("media", e.getString("id"), media.get(e.getString("media")).getString("name"));
            }
            for (JSONObject v : videos.values()) {
                filesOf("video", v.getString("id"), v.getString("name"));
            }
            for (JSONObject l : lives.values()) {
                filesOf("live", l.getString("id"), l.getString("name"));
            }
            for (JSONObject e : aggregateEpisodes.values()) {
                filesOf("aggregate", e.getString("id"), aggregate.get(e.getString("media")).getString("name") + "_" + e.getString("num"));
            }
        }
        return infohash == null ? null : files.get(infohash.toLowerCase());
    }

    static String sha1(String s) {
        return hex("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        return hex("MD5", b);
    }

    private static String hex(String algorithm, byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
