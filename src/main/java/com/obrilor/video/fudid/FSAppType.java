package com.obrilor.video.fudid;

/**
 * 客户端类型; the name is what requests send as the client ("cl") and what the updater maps
 * to its client id.
 */
public enum FSAppType {
    APAD("apad"),
    APHONE("aphone"),
    CPAD("cpad"),
    KUAIKAN("kuaikan");

    private final String name;

    private FSAppType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
