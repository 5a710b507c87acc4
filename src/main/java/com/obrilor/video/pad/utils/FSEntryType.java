/*
 * Twelve lowercase entry-type constants whose ordinals follow declaration order.
 */
package com.obrilor.video.pad.utils;

public enum FSEntryType {
    normal,
    history,
    favority,
    qrcodeScan,
    push,
    baidu,
    wandoujia,
    shortcut,
    search,
    web,
    ralate,
    other
}
