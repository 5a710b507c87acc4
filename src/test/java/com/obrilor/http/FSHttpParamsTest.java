/*
 * Checks FSHttpParams encoding, its order and escaping, and the differing rules of mergeToEnd and
 * replace.
 */
package com.obrilor.http;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FSHttpParamsTest {

    @Test
    public void encodesInOrderWithUtf8AndEmptyNulls() throws Exception {
        Map<String, String> more = new LinkedHashMap<String, String>();
        more.put("q", "a&b=c d");
        more.put("name", "星际 穿越");
        // Keys keep insertion order: id, then the map's entries in LinkedHashMap order, then uc. A
        // null value encodes as an empty value, '&' and '=' are percent-escaped, spaces become
        // '+', and the Chinese text is escaped as its UTF-8 bytes.
        String encoded = FSHttpParams.newParams().put("id", "42").put(more).put("uc", null).encode();

        assertEquals("id=42&q=a%26b%3Dc+d&name=%E6%98%9F%E9%99%85+%E7%A9%BF%E8%B6%8A&uc=", encoded);
    }

    @Test
    public void mergeToEndAppendsOnlyNewKeysAndReplaceOnlyExisting() throws Exception {
        FSHttpParams publicParams = FSHttpParams.newParams().put("cl", "apad").put("mac", "").put("uc", "99");
        FSHttpParams caller = FSHttpParams.newParams().put("uc", "7").put("pg", "2");

        publicParams.replace("mac", "02:00:00:00:00:00").replace("ptnr", "x");
        // caller's uc=7 is merged first and wins over publicParams' uc=99, and merging null adds
        // nothing. ptnr is absent because replace only changes keys that already exist, while mac
        // was replaced and has its colons encoded as %3A.
        String url = FSHttpParams.newParams().mergeToEnd(caller).mergeToEnd(null).mergeToEnd(publicParams).encode();

        assertEquals("uc=7&pg=2&cl=apad&mac=02%3A00%3A00%3A00%3A00%3A00", url);
        assertNull(publicParams.get("ptnr"));
        assertEquals("99", publicParams.get("uc"));
    }
}
