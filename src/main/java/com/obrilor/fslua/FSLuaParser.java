/*
 * Singleton that runs parse tasks one after another on a single, lazily created background thread.
 * Each task captures the current script, builds fresh Lua globals, registers http_get and runs the
 * script. It then calls the script's parse function with the request fields and converts the
 * returned table, through JSON, into a result entity. An exception becomes a result with retcode
 * "500" and its message, so a failing task still reaches the callback, through parseFailed.
 * Callbacks run on the main looper.
 */
package com.obrilor.fslua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.video.entity.FSCrackEntity;
import com.obrilor.video.entity.FSCrackResultEntity;
import com.obrilor.video.logger.FSLogcat;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用 Lua 脚本（聚合站点的解析脚本 crack_a3_0.lua）解析第三方站点的播放地址。
 * 脚本定义函数 parse(req)：req 为请求的各字段（url, os, site, vid, k, uid, extra），
 * 可调用 http_get(url) 取得网页内容（失败时为 nil），返回结果表
 * （retcode, retmsg, url, site, vid, type, start, end, format, seg）。
 * 任务在一个后台线程上依次执行，结果在主线程上回调；retcode 为 "200" 时算作成功。
 */
public class FSLuaParser {

    private static final String TAG = "FSLuaParser";
    private static final String RETCODE_OK = "200";
    private static final int TIMEOUT_MS = 10000;

    private static FSLuaParser instance = null;

    /**
     * Volatile, so a script set on one thread is seen when the next task is submitted. Each task
     * takes the value at submission, so a later change does not affect queued tasks.
     */
    private volatile String mLuaScript = null;
    private ExecutorService mExecutor = null;
    private Handler mMainHandler = null;

    private FSLuaParser() {
    }

    public static synchronized FSLuaParser getInstance() {
        if (instance == null) {
            instance = new FSLuaParser();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Calling this again is harmless. The context is not read here, which is why addParseTask
        // can call init(null).
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setLuaScript(String script) {
        mLuaScript = script;
    }

    public void addParseTask(final FSCrackEntity entity, final ParseCallback callback) {
        // Makes sure the executor and handler exist before the first submit.
        init(null);
        // Read once on the caller's thread, when the task is submitted.
        final String script = mLuaScript;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FSCrackResultEntity result;
                try {
                    result = parse(script, entity);
                } catch (Throwable e) {
                    FSLogcat.e(TAG, "parse failed: " + e.getMessage());
                    result = new FSCrackResultEntity();
                    // Synthetic failure code; any code other than "200" ends in parseFailed.
                    result.setRetCode("500");
                    // valueOf turns a null message into the text "null" rather than leaving the
                    // field null.
                    result.setRetMsg(String.valueOf(e.getMessage()));
                }
                final FSCrackResultEntity res = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // A missing retcode also counts as a failure, because "200".equals(null)
                        // is false.
                        if (RETCODE_OK.equals(res.getRetCode())) {
                            callback.parseComplete(res, entity);
                        } else {
                            callback.parseFailed(res, entity);
                        }
                    }
                });
            }
        });
    }

    private FSCrackResultEntity parse(String script, FSCrackEntity entity) {
        if (TextUtils.isEmpty(script)) {
            throw new IllegalStateException("no lua script");
        }
        // Fresh globals for each task, so no global set by one run is visible to the next.
        Globals globals = JsePlatform.standardGlobals();
        globals.set("http_get", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue url) {
                // checkjstring raises a Lua error for a non-string argument. A failed fetch
                // reaches the script as nil.
                String body = httpGet(url.checkjstring());
                return body == null ? LuaValue.NIL : LuaValue.valueOf(body);
            }
        });
        // Running the chunk defines parse in the globals, so it must happen before parse is looked
        // up.
        globals.load(script, "crack").call();

        // Null fields are left out, so the script sees them as nil rather than as strings.
        LuaTable req = new LuaTable();
        putString(req, "url", entity.getUrl());
        putString(req, "os", entity.getOs());
        putString(req, "site", entity.getSite());
        putString(req, "vid", entity.getVid());
        putString(req, "k", entity.getK());
        putString(req, "uid", entity.getUid());
        putString(req, "extra", entity.getExtra());

        // If the script did not define parse, invoking nil raises a LuaError, which the task turns
        // into a 500 result.
        Varargs ret = globals.get("parse").invoke(req);
        // Only the first value returned by parse is used.
        Object json = toJson(ret.arg1());
        if (!(json instanceof JSONObject)) {
            throw new IllegalStateException("parse returned no table");
        }
        // fastjson maps the keys onto the fields of FSCrackResultEntity by name.
        return JSON.toJavaObject((JSONObject) json, FSCrackResultEntity.class);
    }

    private static void putString(LuaTable table, String key, String value) {
        if (value != null) {
            table.set(key, value);
        }
    }

    /**
     * Lua 表转为 JSON：键为 1..n 的表转为数组，其他表转为对象
     */
    private static Object toJson(LuaValue value) {
        if (value.istable()) {
            LuaTable table = (LuaTable) value;
            // length() is the table's array border. A table with keys 1, 2, 3 gives 3 and becomes
            // an array, and any other keys are dropped. A table with only string keys gives 0 and
            // becomes an object.
            int n = table.length();
            if (n > 0) {
                JSONArray array = new JSONArray();
                for (int i = 1; i <= n; i++) {
                    array.add(toJson(table.get(i)));
                }
                return array;
            }
            JSONObject object = new JSONObject();
            LuaValue k = LuaValue.NIL;
            while (true) {
                // next(k) walks the table, starting from nil, until it returns a nil key.
                Varargs next = table.next(k);
                if ((k = next.arg1()).isnil()) {
                    break;
                }
                // Keys are turned into strings, so a numeric key 5 becomes "5".
                object.put(k.tojstring(), toJson(next.arg(2)));
            }
            return object;
        }
        if (value.isnil()) {
            return null;
        }
        if (value.isboolean()) {
            return value.toboolean();
        }
        // Numbers and strings both become Java strings; for example, the number 10 becomes "10".
        return value.tojstring();
    }

    private static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives nil to the script, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole body is collected in memory in 8 KB chunks.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            FSLogcat.e(TAG, "http_get " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
