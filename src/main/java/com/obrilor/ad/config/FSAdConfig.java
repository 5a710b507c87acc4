/*
 * Singleton that serves ad settings. getInt parses the setting's built-in default string on every
 * call, so TIMEOUT_STARTUP_IMAGE yields 3000.
 */
package com.obrilor.ad.config;

/**
 * 广告模块的配置项及其取值
 */
public class FSAdConfig {

    private static FSAdConfig instance = null;

    public enum ConfigID {
        /**
         * 开机图片广告的加载时限（毫秒）：到时仍未展示则放弃广告
         */
        TIMEOUT_STARTUP_IMAGE("3000");

        private final String defaultValue;

        ConfigID(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    private FSAdConfig() {
    }

    public static synchronized FSAdConfig getInstance() {
        if (instance == null) {
            instance = new FSAdConfig();
        }
        return instance;
    }

    public int getInt(ConfigID id) {
        // parseInt throws NumberFormatException unless the default is a decimal integer, so every
        // default must be written as one.
        return Integer.parseInt(id.defaultValue);
    }
}
