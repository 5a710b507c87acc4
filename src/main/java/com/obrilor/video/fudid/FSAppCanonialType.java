package com.obrilor.video.fudid;

/**
 * 规范客户端类型: the device family an app build reports, whatever its own FSAppType.
 */
public enum FSAppCanonialType {
    APAD("apad"),
    APHONE("aphone");

    private final String name;

    private FSAppCanonialType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
