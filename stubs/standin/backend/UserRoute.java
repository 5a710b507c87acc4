/*
 * Part of the backend stand-in (see BackendServer): puser.videoapp.example and
 * pvip.videoapp.example, the account and VIP servers (FSDasReq PUSER_*, PVIP_*). Password login
 * against the catalogue's accounts, login checks by user id and token, third-party sign-in (the
 * SDK's token, or the platform's web page), and VIP answers: no right and unpaid unless a test
 * granted the right (Store.setVip); payment is never available.
 */
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class UserRoute implements BackendServer.Route {
    static final String HOST = "http://puser.videoapp.example";
    private final Catalogue c = Catalogue.get();
    private final Store s = Store.get();

    @Override
    public BackendServer.Response handle(BackendServer.Request req) throws Exception {
        String p = req.path;
        if (p.equals("/user/login")) {
            return login(req);
        }
        if (p.equals("/is_login") || p.equals("/user/getuserinfo")) {
            JSONObject account = s.session(userId(req), req.param("token"));
            if (account == null) {
                return Api.error(p.equals("/is_login") ? Api.NOT_LOGGED_IN : Api.INVALID_TOKEN, "not logged in");
            }
            return Api.ok(s.userInfo(account, req.param("token")));
        }
        if (p.startsWith("/oauth/sdk/")) {
            String platform = p.substring("/oauth/sdk/".length());
            if (!platform.matches("qq|weixin|sina")) {
                return null;
            }
            String token = req.param("access_token", req.param("token"));
            String openId = req.param("openid", req.param("uid"));
            if (Api.empty(token)) {
                return Api.error(Api.INVALID_TOKEN, "access token is missing");
            }
            if (Api.empty(openId)) {
                return Api.missing("openid");
            }
            JSONObject account = s.platformAccount(platform, openId, req.param("nick", req.param("nick_name")));
            return Api.ok(s.userInfo(account, s.newToken(account.getString("user_id"))));
        }
        if (p.startsWith("/cas/")) {
            return webSignIn(req, p.substring("/cas/".length()));
        }
        if (p.equals("/user/information")) {
            return BackendServer.Response.bytes("text/html; charset=utf-8",
                    "<html><body>signed in</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/v1/vip/")) {
            return vip(req, p.substring("/v1/vip/".length()));
        }
        return null;
    }

    private static String userId(BackendServer.Request req) {
        return req.param("user_id", req.param("uid"));
    }

    /**
     * Password login: "up" is the Base64 user name and the Base64 password joined by a colon, as
     * LoginObrilorDialog builds it.
     */
    private BackendServer.Response login(BackendServer.Request req) {
        String up = req.param("up");
        if (Api.empty(up)) {
            return Api.missing("up");
        }
        String plattype = req.param("plattype", "obrilor");
        if (!"obrilor".equals(plattype)) {
            return Api.error(Api.BAD_INPUT, "password login is for plattype obrilor only");
        }
        String user, pwd;
        try {
            String[] parts = up.split(":");
            user = new String(Base64.getMimeDecoder().decode(parts[0]), StandardCharsets.UTF_8);
            pwd = new String(Base64.getMimeDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return Api.error(Api.BAD_INPUT, "up is not base64(user):base64(password)");
        }
        JSONObject account = s.accountByName(user);
        if (account == null) {
            return Api.error(Api.NOT_REGISTERED, "user not registered");
        }
        if (!pwd.equals(account.getString("password"))) {
            return Api.error(Api.WRONG_PASSWORD, "wrong password");
        }
        return Api.ok(s.userInfo(account, s.newToken(account.getString("user_id"))));
    }

    /**
     * The "cas" page of a third-party platform (PU_USER_PLATFORM): without a user name it is the
     * sign-in form; with one it signs in and redirects to user/information carrying the account,
     * which is the address ThirdPartyLoginDialog waits for.
     */
    private BackendServer.Response webSignIn(BackendServer.Request req, String platform) throws Exception {
        if (!platform.matches("qq|weixin|sina")) {
            return null;
        }
        String user = req.param("user");
        if (Api.empty(user) || Api.empty(req.param("pwd"))) {
            String form = "<html><body><form method=\"post\" action=\"" + HOST + "/cas/" + platform + "\">"
                    + "<input name=\"user\"/><input name=\"pwd\" type=\"password\"/><input type=\"submit\"/>"
                    + "</form></body></html>";
            return BackendServer.Response.bytes("text/html; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject account = s.platformAccount(platform, user, user);
        String token = s.newToken(account.getString("user_id"));
        String to = HOST + "/user/information?uid=" + enc(account.getString("user_id"))
                + "&uname=" + enc(account.getString("nick_name")) + "&uicon=" + enc(Catalogue.image("icon", "user"))
                + "&token=" + token + "&plattype=" + platform;
        return BackendServer.Response.redirect(to);
    }

    private static String enc(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8");
    }

    private BackendServer.Response vip(BackendServer.Request req, String what) {
        String uid = userId(req);
        boolean loggedIn = s.session(uid, req.param("token")) != null;
        boolean vip = loggedIn && s.isVip(uid);
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        switch (what) {
            case "userinfo":
                if (!loggedIn) {
                    return Api.error(Api.NOT_LOGGED_IN, "not logged in");
                }
                return Api.ok(Api.obj("rettime", now, "data",
                        Api.obj("user_id", uid, "is_vip", vip ? 1 : 0, "endtm", vip ? "2099-12-31" : "")));
            case "checkauth": {
                String mid = req.param("mid", req.param("id"));
                JSONObject m = c.media.get(mid);
                if (m == null) {
                    return Api.unknown("media", mid);
                }
                boolean free = m.getIntValue("vip") != 1;
                return Api.ok(Api.obj("rettime", now, "data", Api.obj("canwatch", free || vip ? 1 : 0, "ticket_num", 0)));
            }
            case "mediaorderstatus":
            case "serviceorderstatus":
                return Api.ok(Api.obj("rettime", now, "data", Api.obj("status", vip ? "paid" : "nopaid",
                        "order_code", req.param("order_code", ""), "endtm", vip ? "2099-12-31" : "")));
            case "mediapayment":
                return Api.error("402", "payment is not available");
            default:
                return null;
        }
    }
}
