/*
 * Builds a request signature by appending random, appSecret and timeStamp parameters to the given
 * data, then hex-digesting the whole string with SHA1 through HexDigestUtils.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.oem.superapp.utils.HexDigestUtils;
import com.tencent.assistant.util.Logger;

public class SignUtil {
    private static final String tag = SignUtil.class.getSimpleName();

    public static String sign(String data, long timeStamp, int random) {

        StringBuilder builder = new StringBuilder(data);
        // The digest depends on this exact order. For example, data "a=1", random 7 and timeStamp
        // 100 give "a=1&random=7&appSecret=S&timeStamp=100" before hashing, where S is the secret.
        builder.append("&").append("random").append("=").append(random);
        builder.append("&").append("appSecret").append("=").append(SuperAppInfo.getAppSecret());
        builder.append("&").append("timeStamp").append("=").append(timeStamp);

        // The app secret is masked in the log output
        Logger.log(tag, ">>sign signature before SHA1: " + data + "&random=" + random
                + "&appSecret=***&timeStamp=" + timeStamp);
        String hmac = HexDigestUtils.digestHex("SHA1", builder.toString());

        return hmac;
    }
}
