package com.obrilor.video.pad.aggregate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obrilor.fslua.FSLuaParser;
import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpException;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSAggregateSitesEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class FSAggregateGlobalConfig implements FSPreference.FSPreferenceCallback {
    public static final String TAG = "FSAggregateGlobalConfig";
    public static enum ParseTime {
        PAGE_START, PAGE_FINISHED;

        public static ParseTime create(String time) {
            if (PAGE_START.name().equals(time)) {
                return PAGE_START;
            }
            if (PAGE_FINISHED.name().equals(time)) {
                return PAGE_FINISHED;
            }
            return PAGE_START;
        }
    }

    private static volatile FSAggregateGlobalConfig instance;
    private static final String PREF_AGG_OBRILOR = "preference_aggregate";
    private static final String PREF_METHOD_TEMPLATE = "%s_method";
    private static final String PREF_JS_TEMPLATE = "%s_js";
    private static final String PREF_LUA_SCRIPT = "script_lua";
    private static Pattern COOKIE_PATTERN = Pattern.compile("(?<=var set_cookie = \").*?(?=\";)");
    private static Pattern PARSE_TIME_PATTERN = Pattern.compile("(?<=var parse_time = \").*?(?=\";)");

    private FSAggregateSitesEntity mEntity;
    private SharedPreferences mSp = null;
    private boolean mInitialized = false;

    public static FSAggregateGlobalConfig getInstance() {
        if (instance == null) {
           synchronized (FSAggregateGlobalConfig.class) {
                if (instance == null) {
                    instance = new FSAggregateGlobalConfig();
                }
            } 
        }
        return instance;
    }

    protected FSAggregateGlobalConfig() {

    }

    public void init(Context context) {
        if (!mInitialized) {
            String luaScript = getAssetFileContent(context, "crack_a3_0.lua");
            FSLuaParser.getInstance().setLuaScript(luaScript);

            try {
                mSp = context.getSharedPreferences(PREF_AGG_OBRILOR, Context.MODE_PRIVATE);
                FSPreference.getInstance().addObserve(this);
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
    }

    public String getMethod(String siteId) {
        FSLogcat.i(TAG, "getMethod, site id:" + siteId);
        if (!TextUtils.isEmpty(siteId)) {
           return mSp.getString(String.format(PREF_METHOD_TEMPLATE, siteId),
                            "browser");
        }

        return "browser";
    }
    private String getJsPath(String siteId) {
        FSLogcat.i(TAG, "getJsPath, site id:" + siteId);
        if (!TextUtils.isEmpty(siteId)) {
            return mSp.getString(String.format(PREF_JS_TEMPLATE, siteId), "");
        }

        return "";
    }

    private String getLuaPath() {
        FSLogcat.i(TAG, "getLuaPath");
        return mSp.getString(PREF_LUA_SCRIPT, "");
    }

    public String getJsContent(String site) {
        FSLogcat.i(TAG, "getJsContent, site:" + site);
        String content = null;
        String path = getJsPath(site);
        if (!TextUtils.isEmpty(path)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new FileReader(path));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                content = sb.toString();
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }
            }
        }
        return content;
    }

    public String getLuaContent() {
        String content = null;
        String path = getLuaPath();
        FSLogcat.d(TAG, "getLuaContent, path:" + path);
        if (!TextUtils.isEmpty(path)) {
            try {
                InputStream is = new FileInputStream(path);
                content = readStream(is);
            } catch (FileNotFoundException e) {
                FSLogcat.e(TAG, e.getMessage());
            }
        }
        return content;
    }

    public String getCookies(String js) {
        String cookies = null;
        if (!TextUtils.isEmpty(js)) {
            Matcher m = COOKIE_PATTERN.matcher(js);
            if (m != null && m.find()) {
                cookies = m.group() == null ? null : m.group().trim();
            }
        }
        return cookies;
    }

    public ParseTime getParseTime(String js) {
        ParseTime time = null;
        if (!TextUtils.isEmpty(js)) {
            Matcher m = PARSE_TIME_PATTERN.matcher(js);
            if (m != null && m.find()) {
                String t = m.group() == null ? "" : m.group().trim();
                time = ParseTime.create(t);
            } else {
                time = ParseTime.PAGE_START;
            }
        } else {
            time = null;
        }

        return time;
    }

    public String getAssetFileContent(Context context, String file) {
        FSLogcat.i(TAG, "getAssetFileContent, site:" + file);
        String strFile = null;
        InputStream in;
        try {
            in = context.getAssets().open(file);
            strFile = readStream(in);
        } catch (IOException e) {
            FSLogcat.e(TAG, e.getMessage());
        }
        return strFile;
    }

    private String readStream(InputStream is) {
        byte[] buffer = null;
        try {
            int len = is.available();
            buffer = new byte[len];
            is.read(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return EncodingUtils.getString(buffer, "UTF-8");
    }

    private FSAggregateSitesEntity.FSSiteEntity findSiteByUrl(String url) {
        FSLogcat.i(TAG, "findSiteByUrl url:" + url);
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < mEntity.getSites().size(); i++) {
                FSAggregateSitesEntity.FSSiteEntity entity = mEntity.getSites().get(i);
                if (entity.getJs().equals(url)) {
                    return entity;
                }
            }
        }
        return null;
    }

    private FSAggregateSitesEntity.FSCrack findCrackByUrl(String url) {
        FSLogcat.i(TAG, "findCrackByUrl url:" + url);
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < mEntity.getCrack().size(); i++) {
                FSAggregateSitesEntity.FSCrack entity = mEntity.getCrack().get(i);
                if (entity.getCrack().equals(url)) {
                    return entity;
                }
            }
        }
        return null;
    }

    private void requestEachSite() {
        if (mEntity == null || mEntity.getSites() == null) {
            return;
        }

        String localDir = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AGGREGATE);
        FSLogcat.d(TAG, String.format("requestEachSite->entity:%s", JSON.toJSONString(mEntity)));
        FSAggregateSitesEntity.FSSiteEntity site;
        String remote, filename;
        for (int i = 0; i < mEntity.getSites().size(); i++) {
            site = mEntity.getSites().get(i);
            storeSPMethod(site.getSiteId(), site.getMethod());
            if (!isSameMD5(site.getMd5())) {
                site.setValid(false);
                remote = site.getJs();
                filename = site.getMd5();
                try {
                    FSHttp.defaultHttpClient().get(remote, localDir, filename, false, 1, mSiteHandler);
                    FSLogcat.i(TAG, "request site config, site id:" + site.getSiteId());
                } catch (FSHttpException e) {
                    FSLogcat.e(TAG, e.getMessage());
                    FSLogcat.e(TAG,
                            String.format("request site config failed, site id: %s, err: %s",
                                    site.getSiteId(), e.getMessage()));
                }
            } else {
                site.setValid(true);
            }
        }

        FSAggregateSitesEntity.FSCrack crack;
        for (int i = 0; i < mEntity.getCrack().size(); i++) {
            crack = mEntity.getCrack().get(i);
            if (!isSameMD5(crack.getMd5())) {
                crack.setValid(false);
                remote = crack.getCrack();
                filename = crack.getMd5();
                try {
                    FSHttp.defaultHttpClient().get(remote, localDir, filename, false, 1, mCrackHandler);
                    FSLogcat.i(TAG, "request crack config, url:" + remote);
                } catch (FSHttpException e) {
                    FSLogcat.e(TAG, e.getMessage());
                    FSLogcat.e(TAG,
                            String.format("request crack config failed, err: %s", e.getMessage()));
                }
            } else {
                crack.setValid(true);
            }
        }
    }

    private boolean isSameMD5(String md5) {
        FSLogcat.i(TAG, "compare md5: " + md5);
        boolean same = true;
        if (!TextUtils.isEmpty(md5)) {
            String filename = md5;
            String dirpath = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.AGGREGATE);
            File localFile = new File(dirpath + File.separator + filename);
            FSLogcat.i(TAG,
                    "compare md5, file path: " + dirpath + File.separator + filename);
            if (!localFile.exists()) {
                same = false;
            } 
        } 
        return same;
    }

    private boolean checkFileMD5(String filepath, String oldMd5) {
        String newMd5 = getFileMD5(filepath);
        FSLogcat.i(TAG, String.format("old md5: %s, new md5: %s", oldMd5, newMd5));
        if (oldMd5.equals(newMd5)) {
            return true;
        }

        return false;
    }

    private String getFileMD5(String filepath) {
        String md = "";
        if (!TextUtils.isEmpty(filepath)) {
            FileInputStream in = null;
            File localFile = new File(filepath);
            if (!localFile.exists()) {
                return md;
            }

            try {
                in = new FileInputStream(localFile);
                byte[] buffer = new byte[(int) localFile.length()];
                in.read(buffer);

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(buffer);
                md = byte2hex(md5.digest());
            } catch (Exception e) {
                FSLogcat.e(TAG, "check file md5 failed:" + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        FSLogcat.e(TAG, e.getMessage());
                    }
                }
            }
        }

        return md;
    }

    private String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int high = ((b[i] >> 4) & 0x0F);
            int low = (b[i] & 0x0F);
            sb.append(Integer.toHexString(high));
            sb.append(Integer.toHexString(low));
        }

        return sb.toString();
    }

    private FSHandler mConfHandler = new FSHandler() {

        @Override
        public synchronized void onSuccess(SResp sresp) {
            FSLogcat.i(TAG, "request aggregate global config success");
            FSPreference.getInstance().removeObserve(FSAggregateGlobalConfig.this);
            mEntity = (FSAggregateSitesEntity) sresp.getEntity();
            requestEachSite();
            mInitialized = true;
        }

        @Override
        public synchronized void onFailed(EResp eresp) {
            FSLogcat.e(TAG, "request aggregate global config failed:" + eresp.getErrMsg());
            FSPreference.getInstance().removeObserve(FSAggregateGlobalConfig.this);
            mEntity = null;
            mInitialized = false;
        }

    };

    private FSHttpHandler mSiteHandler = new FSHttpHandler() {

        @Override
        public synchronized void onSuccess(FSHttpRequest request, FSHttpResponse response) {
            FSLogcat.i(TAG,
                    String.format("request site config success, url: %s", request.getUrlString()));
            FSAggregateSitesEntity.FSSiteEntity site = findSiteByUrl(request.getUrlString());
            if (site != null) {
                String filepath = request.getLocalFile();
                FSLogcat.i(TAG, "local file path:" + filepath);
                if (checkFileMD5(filepath, site.getMd5())) {
                    site.setValid(true);
                    storeSPJsScript(site.getSiteId(), filepath);
                } else {
                    File localFile = new File(filepath);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    site.setValid(false);
                }
            }
            
        }

        @Override
        public synchronized void onRetry(FSHttpRequest request, String error) {
        }

        @Override
        public synchronized void onFailed(FSHttpRequest request, FSHttpResponse response) {
            FSLogcat.e(TAG,
                    String.format("request site config failed, url: %s, err: %s",
                            request.getUrlString(), response.getMsg()));
        }

        @Override
        public synchronized void onError(FSHttpRequest request, String error) {
            FSLogcat.e(TAG,
                    String.format("request site config failed, url: %s, err: %s",
                            request.getUrlString(), error));
        }

    };

    private FSHttpHandler mCrackHandler = new FSHttpHandler() {

        @Override
        public synchronized void onSuccess(FSHttpRequest request, FSHttpResponse response) {
            FSLogcat.i(TAG,
                    String.format("request crack config success, url: %s", request.getUrlString()));
            FSAggregateSitesEntity.FSCrack crack = findCrackByUrl(request.getUrlString());
            if (crack != null) {
                String filepath = request.getLocalFile();
                FSLogcat.i(TAG, "crack local file path:" + filepath);
                if (checkFileMD5(filepath, crack.getMd5())) {
                    crack.setValid(true);
                    storeSPLuaScript(filepath);
                } else {
                    File localFile = new File(filepath);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    crack.setValid(false);
                }
            }
        }

        @Override
        public synchronized void onRetry(FSHttpRequest request, String error) {

        }

        @Override
        public synchronized void onFailed(FSHttpRequest request, FSHttpResponse response) {
            FSLogcat.e(TAG,
                    String.format("request crack config failed, url: %s, err: %s",
                            request.getUrlString(), response.getMsg()));
        }

        @Override
        public synchronized void onError(FSHttpRequest request, String error) {
            FSLogcat.e(TAG,
                    String.format("request crack config failed, url: %s, err: %s",
                            request.getUrlString(), error));
        }
        
    };

    @Override
    public void preferenceChanged(FSPreference.PrefID key) {
        if (key == FSPreference.PrefID.PREF_UC) {
            String url = null;
            try {
                url = FSDas.getInstance().get(
                        FSDasReq.PAM_AGGREGATE_GLOBAL_V6_CONFIG, null,
                        mConfHandler, false);
            } catch (FSDasException e) {
                FSLogcat.e(TAG, e.getMessage());
            }
            FSLogcat.i(TAG, "request aggregate global config:" + url);
        }
    }

    private void storeSPMethod(String siteId, String method) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(String.format(PREF_METHOD_TEMPLATE, siteId), method);
        editor.commit();
    }
    private void storeSPJsScript(String siteId, String path) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(String.format(PREF_JS_TEMPLATE, siteId), path);
        editor.commit();
    }
    private void storeSPLuaScript(String path) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(PREF_LUA_SCRIPT, path);
        editor.commit();
    }
}
