package com.obrilor.video.config;

import android.content.Context;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpParams;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 运行配置: values the app runs with (channel, upload URL, sync delays, timeouts, cache sizes),
 * each with a default in ConfigID. Values fetched from the server by update() are kept in the
 * app's files directory and override the defaults from the next init on.
 */
public class FSConfig {
    private static final String TAG = "FSConfig";
    /**
     * The fetched configuration, a properties file in Context.getFilesDir(): FSDirMgmt is not
     * ready yet when init runs.
     */
    static final String CONFIG_FILE_NAME = "fs_config.ini";
    /**
     * update() asks the server at most once in this time.
     */
    static final long UPDATE_INTERVAL_MILLIS = 24L * 3600 * 1000;

    private static FSConfig instance = null;
    /**
     * Empty until init finds a fetched file; every getter then returns its default.
     */
    private Properties properties = new Properties();
    private Context mContext = null;

    /**
     * Each key with its default; defaults are strings parsed by the typed getter used.
     */
    public static enum ConfigID {
        // 渠道号
        CHANNEL_ID("channel_id", "0"),
        // 配置获取地址
        URL_GET_CONFIG("url_get_config", "http://conf.videoapp.example/interface/config"),
        // 日志上传地址
        URL_POST_LOG_FILE("url_post_log_file", "http://po.videoapp.example/v5/config/log"),
        // 广告配置更新最短间隔(毫秒)
        AD_CONFIG_UPDATE_TIME_LIMIT("ad_config_update_time_limit", "3600000"),
        // 广告汇报最大重试次数
        AD_REPORT_MAX_RETRY_COUNT("ad_report_max_retry_count", "3"),
        // 应用下载地址
        APK_OBRILOR_VIDEO_PAD_URL("apk_obrilor_video_pad_url", "http://app.videoapp.example/apad"),
        APK_OBRILOR_VIDEO_PHONE_URL("apk_obrilor_video_phone_url", "http://app.videoapp.example/aphone"),
        // 距片尾多少秒内算作看完(秒)
        LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS("localize_history_complete_time_range_seconds", "10"),
        // 本地数据与服务器同步的首次延迟和间隔(秒)
        LOCALIZE_SYNC_DELAY_SECONDS("localize_sync_delay_seconds", "10"),
        LOCALIZE_SYNC_STEP_SECONDS("localize_sync_step_seconds", "5"),
        // 前贴广告超时(毫秒)
        PLAYER_LOCAL_PREROLL_TIMEOUT("player_local_preroll_timeout", "5000"),
        PLAYER_ONLINE_PREROLL_TIMEOUT("player_online_preroll_timeout", "10000"),
        // 图片加载: 磁盘缓存(MB)、线程数、内存缓存(MB)
        WIDGET_IAMGELOADER_DISK_CACHE_SIZE("widget_imageloader_disk_cache_size", "50"),
        WIDGET_IAMGELOADER_LOAD_THREAD_SIZE("widget_imageloader_load_thread_size", "3"),
        WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE("widget_imageloader_memory_cache_size", "8");

        private String key;
        private String defaultValue;

        private ConfigID(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String getKey() {
            return key;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    public FSConfig() {
    }

    public static synchronized FSConfig getInstance() {
        if (instance == null) {
            instance = new FSConfig();
        }
        return instance;
    }

    /**
     * Loads the configuration fetched by an earlier update, if there is one. A missing or
     * unreadable file leaves the defaults in effect.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (this) {
            properties = new Properties();
        }
        load(getConfigFile());
    }

    File getConfigFile() {
        return new File(mContext.getFilesDir(), CONFIG_FILE_NAME);
    }

    synchronized boolean load(File file) {
        if (!file.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            Properties loaded = new Properties();
            loaded.load(in);
            properties = loaded;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Fetches the app type's configuration file ("<type>-config", properties format) from the
     * config server, at most once per UPDATE_INTERVAL_MILLIS (PREF_CONFIG_LAST_UPDATE_TIME). A
     * file that arrives whole and parses replaces the kept one and takes effect at once; anything
     * else leaves the current values. FSApp and FSPreference are initialised first.
     */
    public void update() {
        long now = System.currentTimeMillis();
        long last = FSPreference.getInstance().getLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME);
        if (now >= last && now - last < UPDATE_INTERVAL_MILLIS) {
            return;
        }
        try {
            String type = FSApp.getInstance().getType();
            String url = getString(ConfigID.URL_GET_CONFIG) + "?" + FSHttpParams.newParams()
                    .put("client", type)
                    .put("file", type + "-config")
                    .put("fmt", "ini")
                    .put("ver", FSApp.getInstance().getVersion()).encode();
            final File target = getConfigFile();
            final File tmp = new File(target.getPath() + ".tmp");
            tmp.delete();
            FSHttp.defaultHttpClient().get(url, tmp.getParent(), tmp.getName(), false, new FSHttpHandler() {
                @Override
                public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
                    if (load(tmp) && (tmp.renameTo(target) || (target.delete() && tmp.renameTo(target)))) {
                        FSPreference.getInstance().putLong(FSPreference.PrefID.PREF_CONFIG_LAST_UPDATE_TIME,
                                System.currentTimeMillis());
                    } else {
                        FSLogcat.e(TAG, "config from " + req.getUrlString() + " not taken");
                    }
                    tmp.delete();
                }

                @Override
                public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
                    FSLogcat.e(TAG, "update failed: " + resp.getMsg());
                    tmp.delete();
                }

                @Override
                public void onError(FSHttpRequest req, String errMsg) {
                    FSLogcat.e(TAG, "update failed: " + errMsg);
                    tmp.delete();
                }

                @Override
                public void onRetry(FSHttpRequest req, String reason) {
                }
            });
        } catch (Exception e) {
            FSLogcat.e(TAG, "update failed", e);
        }
    }

    private synchronized String getValue(ConfigID id) {
        return properties.getProperty(id.getKey());
    }

    /**
     * The no-default getters parse the enum default when the value is absent or malformed.
     */
    public int getInt(ConfigID id) {
        return getInt(id, Integer.parseInt(id.getDefaultValue()));
    }

    public int getInt(ConfigID id, int defaultValue) {
        String val = getValue(id);
        if (val != null) {
            try {
                return Integer.parseInt(val.trim());
            } catch (Exception e) {
                // never throw to upper layer
            }
        }
        return defaultValue;
    }

    public long getLong(ConfigID id) {
        String val = getValue(id);
        if (val != null) {
            try {
                return Long.parseLong(val.trim());
            } catch (Exception e) {
                // never throw to upper layer
            }
        }
        return Long.parseLong(id.getDefaultValue());
    }

    public String getString(ConfigID id) {
        String val = getValue(id);
        return val != null ? val : id.getDefaultValue();
    }
}
