/*
 * Stand-in for the phone-vendor adaptation library of the app-wall SDK: the dual-SIM lookups. The
 * vendor interfaces it reads don't exist here, so each asks the platform for every SIM slot's IMEI
 * or IMSI instead. A phone with one slot answers null (no dual-SIM data) and the callers use the
 * single-SIM values; a lookup the app may not make throws SecurityException.
 */
package com.tencent.assistant.kapalaiadapter;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public final class KapalaiAdapterUtil {
    private static final KapalaiAdapterUtil INSTANCE = new KapalaiAdapterUtil();

    private KapalaiAdapterUtil() {
    }

    public static KapalaiAdapterUtil getKAUInstance() {
        return INSTANCE;
    }

    /** One entry per SIM slot (null where the slot reports none); null with fewer than two slots. */
    private static String[] perSlot(Context context, boolean imsi) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneCount() < 2) {
            return null;
        }
        SubscriptionManager sm = imsi ? context.getSystemService(SubscriptionManager.class) : null;
        String[] values = new String[tm.getPhoneCount()];
        for (int slot = 0; slot < values.length; slot++) {
            if (!imsi) {
                values[slot] = tm.getImei(slot);
                continue;
            }
            SubscriptionInfo sim = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
            values[slot] = sim == null ? null : tm.createForSubscriptionId(sim.getSubscriptionId()).getSubscriberId();
        }
        return values;
    }

    public String[] getDualSimIMEIInfoMethod(Context context) {
        return perSlot(context, false);
    }

    public String[] getDualSimIMEIInfoNormalMethod(Context context) {
        return perSlot(context, false);
    }

    public String[] getDualSimIMSIInfoMethod(Context context) {
        return perSlot(context, true);
    }

    public String[] getDualSimIMSIInfoNormalMethod(Context context) {
        return perSlot(context, true);
    }
}
