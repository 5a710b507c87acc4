/*
 * Part of the backend stand-in (see BackendServer): pu.videoapp.example and
 * pinter.videoapp.example, the servers of what users do (FSDasReq PU_*): the sign-in platforms,
 * comments (read, and write when logged in; on media, videos and video topics), likes (one per user or device), favourites of a
 * logged-in user (add, delete, sync) and feedback.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

final class UserActionRoute implements BackendServer.Route {
    /** as FSMediaConstant.COMMENT_MAXLENGTH */
    static final int COMMENT_MAX = 500;
    private final Catalogue c = Catalogue.get();
    private final Store s = Store.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) {
        if ("pinter.videoapp.example".equals(req.host)) {
            return "/comment".equals(req.path) ? comment(req) : null;
        }
        if (!req.path.startsWith("/v5/user/")) {
            return null;
        }
        String what = req.path.substring("/v5/user/".length());
        switch (what) {
            case "platform":
                return platforms();
            case "feedback":
                return feedback(req);
            case "mediacomment":
            case "videocomment": {
                String kind = what.startsWith("media") ? "media" : "video";
                String id = req.param("id");
                if (Api.empty(id)) {
                    return Api.missing("id");
                }
                if (!commentable(kind, id)) {
                    return Api.unknown(kind, id);
                }
                List<JSONObject> all = s.comments(kind, id);
                JSONArray out = new JSONArray();
                for (JSONObject cm : Api.page(all, req, 10)) {
                    out.add(Api.obj("uname", cm.getString("uname"), "uicon", cm.getString("uicon"),
                            "content", cm.getString("content"), "time", cm.getString("time")));
                }
                return Api.ok(Api.obj("total", String.valueOf(all.size()), "comments", out));
            }
            case "likemedia":
            case "likevideo": {
                String kind = what.endsWith("media") ? "media" : "video";
                String id = req.param("id");
                if (Api.empty(id)) {
                    return Api.missing("id");
                }
                if (!exists(kind, id)) {
                    return Api.unknown(kind, id);
                }
                String uid = req.param("uid");
                String who = s.session(uid, req.param("token")) != null ? "user:" + uid : req.param("fudid");
                if (Api.empty(who)) {
                    return Api.missing("fudid");
                }
                if (!s.like(kind, id, who)) {
                    return Api.error(Api.ALREADY_LIKE, "already liked");
                }
                return Api.ok(Api.obj("num", s.likes(kind, id)));
            }
            default:
                break;
        }
        if (what.matches("(add|del|sync)(media|video)fav")) {
            return favourite(req, what.replaceFirst("(media|video)fav$", ""), what.contains("media") ? "media" : "video");
        }
        return null;
    }

    private boolean exists(String kind, String id) {
        return "media".equals(kind) ? c.media.containsKey(id) : c.videos.containsKey(id);
    }

    /** Comments are kept on media and videos, and on video topics (their page sends "video" and the topic's id). */
    private boolean commentable(String kind, String id) {
        return exists(kind, id) || "video".equals(kind) && c.videoTopics.containsKey(id);
    }

    private BackendServer.Response platforms() {
        JSONArray out = new JSONArray();
        JSONArray list = c.list("platforms");
        for (int i = 0; i < list.size(); i++) {
            String type = list.getJSONObject(i).getString("type");
            out.add(Api.obj("type", type, "name", list.getJSONObject(i).getString("name"),
                    "cas", "obrilor".equals(type) ? "" : UserRoute.HOST + "/cas/" + type,
                    "icon1", Catalogue.image("icon", "platform_" + type)));
        }
        return Api.ok(Api.obj("platforms", out));
    }

    /** PU_COMMENT_MEDIA: a logged-in user's comment on a media or video. */
    private BackendServer.Response comment(BackendServer.Request req) {
        JSONObject account = s.session(req.param("user_id"), req.param("token"));
        if (account == null) {
            return Api.error(Api.NOT_LOGGED_IN, "not logged in");
        }
        String kind = req.param("mtype", "media");
        String mid = req.param("mid");
        if (!"media".equals(kind) && !"video".equals(kind)) {
            return Api.error("1004", "mtype must be media or video");
        }
        if (Api.empty(mid) || !commentable(kind, mid)) {
            return Api.error("1005", "no " + kind + " with id " + mid);
        }
        String content = req.param("content");
        if (Api.empty(content)) {
            return Api.error("1009", "content is empty");
        }
        if (content.length() > COMMENT_MAX) {
            return Api.error("1101", "content is longer than " + COMMENT_MAX);
        }
        s.addComment(Api.obj("mtype", kind, "mid", mid, "uname", account.getString("nick_name"),
                "uicon", Catalogue.image("icon", "user"), "content", content,
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return Api.ok();
    }

    private BackendServer.Response favourite(BackendServer.Request req, String op, String kind) {
        String uid = req.param("uid", req.param("user_id"));
        if (s.session(uid, req.param("token")) == null) {
            return Api.error(Api.NOT_LOGGED_IN, "not logged in");
        }
        Set<String> favs = s.favourites(uid, kind);
        if ("sync".equals(op)) {
            // the device's list joins the server's; the answer is the joined list
            String ids = req.param("ids", "");
            synchronized (s) {
                for (String id : ids.split(",")) {
                    if (exists(kind, id.trim())) {
                        favs.add(id.trim());
                    }
                }
                return Api.ok(Api.obj("ids", new JSONArray(new java.util.ArrayList<Object>(favs))));
            }
        }
        String id = req.param("id");
        if (Api.empty(id)) {
            return Api.missing("id");
        }
        if (!exists(kind, id)) {
            return Api.unknown(kind, id);
        }
        synchronized (s) {
            if ("add".equals(op)) {
                return favs.add(id) ? Api.ok() : Api.error(Api.ALREADY_COLLECTION, "already a favourite");
            }
            return favs.remove(id) ? Api.ok() : Api.error(Api.NO_COLLECTION, "not a favourite");
        }
    }

    /** PU_FEEDBACK: kept with the sender's device and, when the login holds, the user. */
    private BackendServer.Response feedback(BackendServer.Request req) {
        String question = req.param("question");
        if (Api.empty(question)) {
            return Api.missing("question");
        }
        String uid = req.param("uid");
        JSONObject f = Api.obj("question", question, "contact", req.param("contact", ""),
                "fudid", req.param("fudid", ""), "uid", s.session(uid, req.param("token")) != null ? uid : "",
                "ve", req.param("ve", ""), "ua", req.param("ua", ""));
        s.addFeedback(f);
        return Api.ok();
    }
}
