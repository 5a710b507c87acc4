package com.tencent.assistant.net;

/**
 * Kind of the current connection; the value is what the protocol's NetInfo carries.
 */
public enum NetworkType {
    UN_DETECT(0),
    NONE(1),
    WIFI(2),
    NET(3),
    WAP(4);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
