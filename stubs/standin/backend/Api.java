/*
 * Part of the backend stand-in (see BackendServer): the answer format of the app's servers. Every
 * answer is a JSON object with "retcode" ("200" when it worked) and "retmsg" beside the entity's
 * keys; a refused request keeps HTTP 200 and carries its code in retcode, as FSBaseEntity reads it.
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Api {
    static final String OK = "200";
    static final String BAD_INPUT = "400";
    static final String REFUSED = "401";
    /** Password login: the codes LoginActivity tells apart. */
    static final String NOT_REGISTERED = "622";
    static final String WRONG_PASSWORD = "623";
    static final String NOT_FOUND = "404";
    /** user server codes, as com.obrilor.video.util.FSUserServerErrCode lists them */
    static final String INVALID_TOKEN = "1003";
    static final String NOT_LOGGED_IN = "1301";
    static final String ALREADY_COLLECTION = "1401";
    static final String NO_COLLECTION = "1402";
    static final String ALREADY_LIKE = "1404";

    private Api() {
    }

    static BackendServer.Response ok(JSONObject entity) {
        JSONObject o = new JSONObject(true);
        o.put("retcode", OK);
        o.put("retmsg", "ok");
        if (entity != null) {
            o.putAll(entity);
        }
        return BackendServer.Response.json(o.toJSONString());
    }

    static BackendServer.Response ok() {
        return ok(null);
    }

    static BackendServer.Response error(String retcode, String retmsg) {
        JSONObject o = new JSONObject(true);
        o.put("retcode", retcode);
        o.put("retmsg", retmsg);
        return BackendServer.Response.json(o.toJSONString());
    }

    static BackendServer.Response unknown(String what, String id) {
        return error(NOT_FOUND, "no " + what + " with id " + id);
    }

    static BackendServer.Response missing(String param) {
        return error(BAD_INPUT, "parameter " + param + " is missing");
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Page pg (from 1) of sz items; a page past the end is empty. */
    static <T> List<T> page(List<T> all, BackendServer.Request req, int defaultSize) {
        int pg = Math.max(1, req.intParam("pg", 1));
        int sz = req.intParam("sz", defaultSize);
        if (sz <= 0) {
            sz = defaultSize;
        }
        int from = (pg - 1) * sz;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + sz)));
    }
}
