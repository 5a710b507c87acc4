/*
 * Decides whether a page url may call a named bridge method. getHostMask turns the url's
 * lowercased host into a 64-bit mask by testing it against rules rebuilt from SdkContext's message
 * list, taking the first match. isAllowed then reads the method's bit from apiCodes: a mask of
 * Long.MAX_VALUE allows every method, and 0 allows only the exempt ones. The class is a lazily
 * created singleton, and its tables are filled once in the static block.
 */
package com.tencent.assistant.oem.superapp.jsbridge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.assistant.SdkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class JsApiPermission {
    /**
     * Maps each method name to its bit position in a host mask. getAppInfo is put twice, so the
     * later value 14 stays, and report and recycle both map to bit 28.
     */
    private static final Map<String, Integer> apiCodes = new HashMap<String, Integer>();
    /**
     * Methods named here pass isAllowed for any url, before any host lookup.
     */
    private static final Map<String, Integer> unrestrictedApis = new HashMap<String, Integer>();
    private static JsApiPermission instance;

    static {
        apiCodes.put("startDownload", 0);
        apiCodes.put("pauseDownload", 1);
        apiCodes.put("cancelDownload", 2);
        apiCodes.put("continueDownload", 3);
        apiCodes.put("queryDownload", 4);
        apiCodes.put("getAppInfo", 5);
        apiCodes.put("open", 6);
        apiCodes.put("getSignature", 7);
        apiCodes.put("install", 8);
        apiCodes.put("openNewWindow", 9);
        apiCodes.put("toast", 10);
        apiCodes.put("finish", 11);
        apiCodes.put("getUserAppList", 12);
        apiCodes.put("getAppCount", 13);
        apiCodes.put("getAppInfo", 14);
        apiCodes.put("getAgentData", 15);
        apiCodes.put("queryAppState", 16);
        apiCodes.put("saveData", 17);
        apiCodes.put("getData", 18);
        apiCodes.put("onBtnBack", 19);
        apiCodes.put("getTaskState", 20);
        apiCodes.put("deleteOverTask", 21);
        apiCodes.put("setInterceptBtnBack", 22);
        apiCodes.put("isInterceptBackBtn", 23);
        apiCodes.put("showErrorPage", 24);
        apiCodes.put("showPics", 25);
        apiCodes.put("setClipboard", 26);
        apiCodes.put("getDownloadCount", 27);
        apiCodes.put("report", 28);
        apiCodes.put("recycle", 28);
        
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static JsApiPermission getInstance() {
        if (instance == null) {
            instance = new JsApiPermission();
        }
        return instance;
    }

    private JsApiPermission() {
    }
    
    public boolean isAllowed(String url, String method) {
        // readyCallback is always allowed, even for an empty url or one with no host.
        if (method.equals("readyCallback") || unrestrictedApis.containsKey(method)) {
            return true;
        }

        long mask = this.getHostMask(url);
        // Long.MAX_VALUE skips the bit test. Any other mask, including 0 from no match, needs the
        // method's bit set; for example, mask 5 (binary 101) allows cancelDownload at bit 2, since
        // (5 >>> 2) & 1 is 1.
        if (mask != Long.MAX_VALUE) {
            Integer code = apiCodes.get(method);
            // A method missing from apiCodes is refused under a limited mask.
            return code != null ? (mask >>> code & 1) == 1 : false;
        }

        return true;
    }

    public boolean hasAccess(String url) {
        // True only when some rule matches the url's host; a url without a host gives false.
        return getHostMask(url) != 0;
    }

    @SuppressLint("DefaultLocale") 
    private long getHostMask(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }

        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
        	return 0;
        }
        
        host = host.toLowerCase();
        // Rules are rebuilt from SdkContext on every call, and the first match wins, so list order
        // decides the mask.
        ArrayList<UrlRule> rules = buildRules();
        for (UrlRule rule : rules) {
            if (rule.matches(url, host)) {
                return rule.mask;
            }
        }

        return 0;
    }

    private ArrayList<UrlRule> buildRules() {
        ArrayList<UrlRule> result = new ArrayList<UrlRule>();
        Collection<String> apps = SdkContext.getInstance().getMessages();
        if (apps != null) {
            for (String url : apps) {
                if (!TextUtils.isEmpty(url)) {
                    String host = Uri.parse(url).getHost().toLowerCase();
                    // Each listed url becomes a type 1 host rule with full access.
                    result.add(new UrlRule(1, host, Long.MAX_VALUE));
                }
            }
        }

        return result;
    }

    public static class UrlRule {
        int type;
        long mask;
        String pattern;
        Pattern regex;

        public UrlRule(){}
        
        public UrlRule(int type, String pattern, long mask) {
            this.type = type;
            this.mask = mask;
            this.pattern = pattern;
            // Only type 3 compiles a regex; types 1 and 2 leave regex null.
            if (this.type == 3) {
                this.regex = Pattern.compile(pattern);
            }

        }

        public boolean matches(String url, String host) {
            if (this.type == 1) {
                // A leading '*' turns the pattern into a suffix test, so "*.example.com" matches
                // "a.example.com" but not "example.com".
                return this.pattern.startsWith("*") ? host.endsWith(this.pattern.substring(1))
                        : host != null && host.equals(this.pattern);
            } else if (this.type == 2) {
                return url.equals(this.pattern);
            } else {
                // Type 3 requires the regex to match the whole url, not just part of it.
                return this.regex.matcher(url).matches();
            }
        }
    }
}
