/*
 * Stand-in for the phone-vendor adaptation library of the app-wall SDK: the dual-SIM lookups. The
 * vendor interfaces it reads don't exist here, so each answers null (no dual-SIM data) and the
 * callers use the single-SIM values.
 */
package com.tencent.assistant.kapalaiadapter;

import android.content.Context;

public final class KapalaiAdapterUtil {
    private static final KapalaiAdapterUtil INSTANCE = new KapalaiAdapterUtil();

    private KapalaiAdapterUtil() {
    }

    public static KapalaiAdapterUtil getKAUInstance() {
        return INSTANCE;
    }

    public String[] getDualSimIMEIInfoMethod(Context context) {
        return null;
    }

    public String[] getDualSimIMEIInfoNormalMethod(Context context) {
        return null;
    }

    public String[] getDualSimIMSIInfoMethod(Context context) {
        return null;
    }

    public String[] getDualSimIMSIInfoNormalMethod(Context context) {
        return null;
    }
}
