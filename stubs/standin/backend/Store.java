/*
 * Part of the backend stand-in (see BackendServer): the state the app's requests change, kept in
 * memory for the life of the server: accounts and their login tokens, comments, likes,
 * favourites, feedback, VIP rights and the search words asked for. Starts from catalogue.json.
 * Tests may read it and may grant a VIP right with their own call (setVip); nothing else does.
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    private static Store sInstance;

    /** user_id -> account {user_id, user_name, password, nick_name, platform} */
    private final Map<String, JSONObject> mAccounts = new LinkedHashMap<>();
    /** token -> user_id */
    private final Map<String, String> mTokens = new HashMap<>();
    private int mTokenSeq;
    /** newest last: {mtype, mid, uname, uicon, content, time} */
    private final List<JSONObject> mComments = new ArrayList<>();
    /** "kind:id" -> who liked (user id or device id) */
    private final Map<String, Set<String>> mLikes = new HashMap<>();
    /** "user:kind" -> ids, in the order added */
    private final Map<String, Set<String>> mFavourites = new HashMap<>();
    private final List<JSONObject> mFeedback = new ArrayList<>();
    private final Set<String> mVip = new HashSet<>();
    private final Map<String, Integer> mSearches = new HashMap<>();

    public static synchronized Store get() {
        if (sInstance == null) {
            sInstance = new Store(Catalogue.get());
        }
        return sInstance;
    }

    private Store(Catalogue c) {
        JSONArray accounts = c.list("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject a = accounts.getJSONObject(i).clone();
            a.put("platform", "obrilor");
            mAccounts.put(a.getString("user_id"), a);
        }
        JSONArray comments = c.list("comments");
        for (int i = 0; i < comments.size(); i++) {
            JSONObject cm = comments.getJSONObject(i).clone();
            cm.put("uicon", Catalogue.image("icon", "user"));
            mComments.add(cm);
        }
    }

    // ---------------------------------------------------------------- accounts

    synchronized JSONObject accountByName(String userName) {
        for (JSONObject a : mAccounts.values()) {
            if (a.getString("user_name").equals(userName) && "obrilor".equals(a.getString("platform"))) {
                return a;
            }
        }
        return null;
    }

    /** The account of a third-party sign-in (platform + its user id), made on first use. */
    synchronized JSONObject platformAccount(String platform, String openId, String nick) {
        for (JSONObject a : mAccounts.values()) {
            if (platform.equals(a.getString("platform")) && openId.equals(a.getString("open_id"))) {
                return a;
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("user_id", String.valueOf(9100 + mAccounts.size()));
        a.put("user_name", platform + "_" + openId);
        a.put("nick_name", Api.empty(nick) ? platform + "用户" : nick);
        a.put("platform", platform);
        a.put("open_id", openId);
        mAccounts.put(a.getString("user_id"), a);
        return a;
    }

    synchronized String newToken(String userId) {
        String token = Catalogue.sha1("token:" + userId + ":" + (++mTokenSeq));
        mTokens.put(token, userId);
        return token;
    }

    /** The account a user id + token pair stands for, or null when they don't match. */
    synchronized JSONObject session(String userId, String token) {
        if (Api.empty(userId) || Api.empty(token) || !userId.equals(mTokens.get(token))) {
            return null;
        }
        return mAccounts.get(userId);
    }

    synchronized void logout(String token) {
        mTokens.remove(token);
    }

    /** FSUserInfoEntity of an account with a token. */
    JSONObject userInfo(JSONObject account, String token) {
        JSONObject o = new JSONObject(true);
        o.put("user_id", account.getString("user_id"));
        o.put("user_name", account.getString("user_name"));
        o.put("nick_name", account.getString("nick_name"));
        o.put("icon", Catalogue.image("icon", "user"));
        o.put("token", token);
        o.put("platform", account.getString("platform"));
        o.put("is_vip", isVip(account.getString("user_id")) ? "1" : "0");
        return o;
    }

    /** VIP rights: none unless a test grants one. */
    public synchronized void setVip(String userId, boolean vip) {
        if (vip) {
            mVip.add(userId);
        } else {
            mVip.remove(userId);
        }
    }

    public synchronized boolean isVip(String userId) {
        return userId != null && mVip.contains(userId);
    }

    // ---------------------------------------------------------------- comments, likes, favourites

    synchronized List<JSONObject> comments(String mtype, String mid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : mComments) {
            if (mtype.equals(c.getString("mtype")) && mid.equals(c.getString("mid"))) {
                out.add(c);
            }
        }
        Collections.reverse(out);
        return out;
    }

    synchronized void addComment(JSONObject comment) {
        mComments.add(comment);
    }

    /** false when this one already liked it */
    synchronized boolean like(String kind, String id, String who) {
        Set<String> s = mLikes.get(kind + ":" + id);
        if (s == null) {
            s = new HashSet<>();
            mLikes.put(kind + ":" + id, s);
        }
        return s.add(who);
    }

    synchronized boolean liked(String kind, String id, String who) {
        Set<String> s = mLikes.get(kind + ":" + id);
        return s != null && s.contains(who);
    }

    public synchronized int likes(String kind, String id) {
        Set<String> s = mLikes.get(kind + ":" + id);
        return s == null ? 0 : s.size();
    }

    public synchronized Set<String> favourites(String userId, String kind) {
        Set<String> s = mFavourites.get(userId + ":" + kind);
        if (s == null) {
            s = new LinkedHashSet<>();
            mFavourites.put(userId + ":" + kind, s);
        }
        return s;
    }

    // ---------------------------------------------------------------- feedback, searches

    synchronized void addFeedback(JSONObject f) {
        mFeedback.add(f);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(mFeedback);
    }

    synchronized void searched(String word) {
        Integer n = mSearches.get(word);
        mSearches.put(word, n == null ? 1 : n + 1);
    }

    synchronized Map<String, Integer> searches() {
        return new HashMap<>(mSearches);
    }
}
