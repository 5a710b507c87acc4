/*
 * Part of the backend stand-in (see BackendServer): the server of the app-wall SDK embedded in the
 * app (com.tencent.assistant), computed from appwall.json beside it (the host apps registered with
 * their key, secret and scenes; the wall pages; the offered apps with their reward tasks; the stat
 * timing the SDK is told).
 *  - POST / on server.example (also test. and dev., the SDK's other server settings): the JCE
 *    protocol. A PkgReq carries a Request whose map holds one encoded XxxReq per command; the
 *    answer is a PkgRsp with a Response holding the XxxRsp of each. Initialize checks the host's
 *    key and signature and answers the page URL of each scene asked for; GetSetting answers the
 *    stat timing; GetReward grants a known task's reward once per user; StatReport keeps the
 *    records (statRecords()).
 *  - GET appwall.server.example: the wall pages (/wall/<page>.html, calling the SDK's page bridge
 *    through jsb:// links), placeholder images (/img/<app>_icon.png, /img/<app>_<n>.png, a solid
 *    colour each) and the offered apps' packages (/apk/<package>_<version>.apk, with Range).
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetSettingReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.GetSettingRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.InitializeRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgRspHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SettingItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatItem;
import com.tencent.assistant.protocol.jce.SuperAppSDK.StatReportReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.TimerConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A set of static request handlers over one lazily loaded copy of appwall.json, which every lookup
 * (app, offer, page, timer) reads. The protocol handler decodes the nested package, answers each
 * command in the request's map, and echoes the request id in both response heads. The
 * granted-reward keys, the issue counter and the stat records are static and kept for the life of
 * the process, so a user, app and task reward can be granted only once until the process restarts.
 */
public final class AppWallRoute {
    public static final String[] SERVER_HOSTS = {"server.example", "test.server.example", "dev.server.example"};
    public static final String PAGE_HOST = "appwall.server.example";

    // commands (CMD)
    private static final int STAT_REPORT = 1;
    private static final int INITIALIZE = 2;
    private static final int GET_REWARD = 3;
    private static final int GET_SETTING = 6;

    /** Initialize answers: unknown key, wrong signature, none of the scenes exists. */
    public static final int UNKNOWN_APP = 1;
    public static final int BAD_SIGNATURE = 2;
    public static final int NO_SCENE = 3;

    private static JSONObject sData;
    private static final List<String[]> sStatRecords = Collections.synchronizedList(new ArrayList<String[]>());
    private static final Set<String> sRewarded = Collections.synchronizedSet(new HashSet<String>());
    private static long sIssueNum = 0;

    private AppWallRoute() {
    }

    static void register(BackendServer server) {
        for (String host : SERVER_HOSTS) {
            server.route(host, "/", AppWallRoute::protocol);
        }
        server.route(PAGE_HOST, "/", AppWallRoute::content);
    }

    static synchronized JSONObject data() {
        if (sData == null) {
            try (InputStream in = AppWallRoute.class.getResourceAsStream("appwall.json")) {
                sData = JSON.parseObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("appwall.json: " + e, e);
            }
        }
        return sData;
    }

    /** The stat records received so far, as {type, record}. */
    public static List<String[]> statRecords() {
        synchronized (sStatRecords) {
            return new ArrayList<>(sStatRecords);
        }
    }

    /** The registered host app of this key, or null. */
    static JSONObject app(String appKey) {
        JSONArray apps = data().getJSONArray("apps");
        for (int i = 0; i < apps.size(); i++) {
            if (apps.getJSONObject(i).getString("appKey").equals(appKey)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    public static JSONObject offer(long appId) {
        JSONArray offers = data().getJSONArray("offers");
        for (int i = 0; i < offers.size(); i++) {
            if (offers.getJSONObject(i).getLongValue("appId") == appId) {
                return offers.getJSONObject(i);
            }
        }
        return null;
    }

    public static String pageUrl(String appKey, int scene) {
        JSONObject app = app(appKey);
        String page = app == null ? null : app.getJSONObject("scenes").getString(String.valueOf(scene));
        return page == null ? null : "http://" + PAGE_HOST + "/wall/" + page + ".html?scene=" + scene;
    }

    public static String apkUrl(JSONObject offer) {
        return "http://" + PAGE_HOST + "/apk/" + offer.getString("packageName") + "_" + offer.getIntValue("versionCode") + ".apk";
    }

    public static String imageUrl(String name) {
        return "http://" + PAGE_HOST + "/img/" + name + ".png";
    }

    // ---- the protocol ----

    private static BackendServer.Response protocol(BackendServer.Request req) {
        if (!"POST".equals(req.method)) {
            return null;
        }
        Request request;
        try {
            PkgReq pkg = new PkgReq();
            pkg.readFrom(new JceInputStream(req.body));
            request = new Request();
            request.readFrom(new JceInputStream(pkg.body));
        } catch (RuntimeException e) {
            return new BackendServer.Response(400, "text/plain", ("not a request package: " + e).getBytes(StandardCharsets.UTF_8));
        }
        Response response = new Response();
        response.head = new RspHead();
        response.head.requestId = request.head.requestId;
        response.head.svrTimestamp = System.currentTimeMillis();
        response.mpRsp = new HashMap<>();
        for (Map.Entry<Integer, byte[]> e : request.mpReq.entrySet()) {
            JceStruct answer = answer(e.getKey(), e.getValue(), request);
            if (answer != null) {
                response.mpRsp.put(e.getKey(), answer.toByteArray());
            }
        }
        PkgRsp pkg = new PkgRsp();
        pkg.head = new PkgRspHead();
        pkg.head.requestId = request.head.requestId;
        pkg.body = response.toByteArray();
        return BackendServer.Response.bytes("application/octet-stream", pkg.toByteArray());
    }

    private static <T extends JceStruct> T decode(byte[] body, T struct) {
        struct.readFrom(new JceInputStream(body));
        return struct;
    }

    private static JceStruct answer(int cmd, byte[] body, Request request) {
        String appKey = request.head.hostAppInfo == null ? "" : request.head.hostAppInfo.appKey;
        switch (cmd) {
            case INITIALIZE:
                return initialize(decode(body, new InitializeReq()), appKey);
            case GET_SETTING:
                return setting(decode(body, new GetSettingReq()));
            case GET_REWARD:
                return reward(decode(body, new GetRewardReq()), appKey,
                        request.head.hostAppInfo == null ? "" : request.head.hostAppInfo.userId);
            case STAT_REPORT:
                StatReportReq stat = decode(body, new StatReportReq());
                if (stat.data != null) {
                    for (StatItem item : stat.data) {
                        for (String record : item.records) {
                            sStatRecords.add(new String[] {String.valueOf(item.type), record});
                        }
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static InitializeRsp initialize(InitializeReq req, String appKey) {
        InitializeRsp rsp = new InitializeRsp();
        rsp.mpUrls = new HashMap<>();
        rsp.ST = new byte[0];
        rsp.skey = new byte[0];
        rsp.randNum = req.randNum;
        JSONObject app = app(appKey);
        if (app == null) {
            rsp.ret = UNKNOWN_APP;
        } else if (!Catalogue.sha1(appKey + "&random=" + req.randNum + "&appSecret=" + app.getString("appSecret")).equals(req.signature)) {
            rsp.ret = BAD_SIGNATURE;
        } else {
            for (Integer scene : req.sceneIds) {
                String url = pageUrl(appKey, scene);
                if (url != null) {
                    rsp.mpUrls.put(scene, url);
                }
            }
            rsp.ret = rsp.mpUrls.isEmpty() ? NO_SCENE : 0;
        }
        return rsp;
    }

    private static GetSettingRsp setting(GetSettingReq req) {
        GetSettingRsp rsp = new GetSettingRsp();
        rsp.settingList = new ArrayList<>();
        if (req.typeList != null && req.typeList.contains(1)) {
            JSONObject timer = data().getJSONObject("timer");
            TimerConfig config = new TimerConfig();
            config.reportIntimeCacheDelay = timer.getLongValue("reportIntimeCacheDelay");
            config.reportBatchDelay = timer.getLongValue("reportBatchDelay");
            config.reportBatchCycle = timer.getLongValue("reportBatchCycle");
            SettingItem item = new SettingItem();
            item.type = 1;
            item.configuration = config.toByteArray();
            rsp.settingList.add(item);
        }
        return rsp;
    }

    /** ret 0 granted, 1 already granted to this user, 2 no such task. */
    private static GetRewardRsp reward(GetRewardReq req, String appKey, String userId) {
        GetRewardRsp rsp = new GetRewardRsp();
        JSONObject offer = offer(req.appId);
        JSONObject task = offer == null ? null : offer.getJSONObject("task");
        JSONObject app = app(appKey);
        if (app == null || task == null || task.getLongValue("taskId") != req.taskId
                || task.getIntValue("taskGroup") != req.taskGroup) {
            rsp.ret = 2;
            return rsp;
        }
        rsp.taskIndex = task.getIntValue("taskIndex");
        if (!sRewarded.add(userId + "/" + req.appId + "/" + req.taskId)) {
            rsp.ret = 1;
            return rsp;
        }
        synchronized (AppWallRoute.class) {
            rsp.issueNum = ++sIssueNum;
        }
        rsp.reward = task.getIntValue("reward");
        rsp.issueTime = System.currentTimeMillis();
        rsp.signature = Catalogue.sha1(req.appId + "&" + req.taskId + "&" + rsp.reward + "&" + rsp.issueNum + "&appSecret="
                + app.getString("appSecret"));
        return rsp;
    }

    // ---- pages, images, packages ----

    private static BackendServer.Response content(BackendServer.Request req) throws Exception {
        String path = req.path;
        if (path.startsWith("/wall/") && path.endsWith(".html")) {
            JSONObject page = data().getJSONObject("pages").getJSONObject(path.substring(6, path.length() - 5));
            return page == null ? BackendServer.Response.notFound()
                    : new BackendServer.Response(200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring(5, path.length() - 4);
            int cut = name.lastIndexOf('_');
            JSONObject offer = cut < 0 ? null : offerNamed(name.substring(0, cut));
            if (offer == null) {
                return BackendServer.Response.notFound();
            }
            boolean icon = name.endsWith("_icon");
            return BackendServer.Response.bytes("image/png", png(icon ? 64 : 240, icon ? 64 : 400,
                    Integer.parseInt(offer.getString("color"), 16)));
        }
        if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            JSONArray offers = data().getJSONArray("offers");
            for (int i = 0; i < offers.size(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                if (apkUrl(offer).endsWith(path)) {
                    return ranged(req, ApkRoute.bytes(offer.getString("packageName") + ".apk"));
                }
            }
        }
        return BackendServer.Response.notFound();
    }

    private static JSONObject offerNamed(String packageName) {
        JSONArray offers = data().getJSONArray("offers");
        for (int i = 0; i < offers.size(); i++) {
            if (offers.getJSONObject(i).getString("packageName").equals(packageName)) {
                return offers.getJSONObject(i);
            }
        }
        return null;
    }

    /** The bytes from the Range's first byte on (206), or all of them. */
    private static BackendServer.Response ranged(BackendServer.Request req, byte[] all) {
        List<String> range = req.headers.get("Range");
        if (range != null && !range.isEmpty() && range.get(0).startsWith("bytes=")) {
            String spec = range.get(0).substring(6);
            int from = Integer.parseInt(spec.substring(0, spec.indexOf('-')));
            if (from > 0 && from < all.length) {
                byte[] part = new byte[all.length - from];
                System.arraycopy(all, from, part, 0, part.length);
                return new BackendServer.Response(206, "application/vnd.android.package-archive", part);
            }
        }
        return BackendServer.Response.bytes("application/vnd.android.package-archive", all);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A page listing its offers; each button calls the SDK's bridge (jsb://method/seq/callback?args). */
    static String html(JSONObject page) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(page.getString("title"))
                .append("</title><script>var seq=0;function jsb(m,q){location.href='jsb://'+m+'/'+(++seq)+'/cb?'+q;}")
                .append("function cb(r){document.getElementById('status').innerText=JSON.stringify(r);}")
                .append("function stateCallback(r){cb(r);}function taskCallback(r){cb(r);}</script></head><body>")
                .append("<h1>").append(page.getString("title")).append("</h1><p id=\"status\"></p><ul>");
        JSONArray ids = page.getJSONArray("offers");
        for (int i = 0; i < ids.size(); i++) {
            JSONObject o = offer(ids.getLongValue(i));
            JSONObject task = o.getJSONObject("task");
            String pkg = o.getString("packageName");
            StringBuilder args = new StringBuilder();
            args.append("appid=").append(o.getLongValue("appId")).append("&apkid=").append(o.getLongValue("apkId"))
                    .append("&packageName=").append(pkg).append("&versionCode=").append(o.getIntValue("versionCode"))
                    .append("&versionName=").append(enc(o.getString("versionName")))
                    .append("&appName=").append(enc(o.getString("name")))
                    .append("&iconUrl=").append(enc(imageUrl(pkg + "_icon")))
                    .append("&downloadUrls=").append(enc(JSON.toJSONString(Collections.singletonList(apkUrl(o)))));
            if (task != null) {
                args.append("&openType=1&taskId=").append(task.getLongValue("taskId"))
                        .append("&taskGroup=").append(task.getIntValue("taskGroup"))
                        .append("&taskIndex=").append(task.getIntValue("taskIndex"))
                        .append("&totalReward=").append(task.getIntValue("reward"))
                        .append("&moneyUnit=").append(enc(task.getString("moneyUnit")))
                        .append("&setPlayTime=").append(task.getIntValue("playMinutes"));
            }
            List<String> shots = new ArrayList<>();
            for (int n = 1; n <= o.getIntValue("screens"); n++) {
                shots.add(imageUrl(pkg + "_" + n));
            }
            sb.append("<li><img src=\"").append(imageUrl(pkg + "_icon")).append("\"> ").append(o.getString("name"));
            if (task != null) {
                sb.append(" - play ").append(task.getIntValue("playMinutes")).append(" min for ")
                        .append(task.getIntValue("reward")).append(' ').append(task.getString("moneyUnit"));
            }
            sb.append(" <button onclick=\"jsb('startDownload','").append(args).append("')\">Download</button>")
                    .append("<button onclick=\"jsb('install','").append(args).append("')\">Install</button>")
                    .append("<button onclick=\"jsb('open','").append(args).append("')\">Open</button>")
                    .append("<button onclick=\"jsb('showPics','urls=").append(enc(JSON.toJSONString(shots)))
                    .append("')\">Pictures</button></li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** A solid-colour PNG. */
    static byte[] png(int w, int h, int rgb) throws Exception {
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int at = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                rows[at + 1 + x * 3] = (byte) (rgb >> 16);
                rows[at + 2 + x * 3] = (byte) (rgb >> 8);
                rows[at + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
