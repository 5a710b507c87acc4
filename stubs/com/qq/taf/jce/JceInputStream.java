/*
 * Stand-in for the JCE (TAF) codec library (see JceStruct): the decoder. read(proto, tag, required)
 * looks for the tag among the fields still to come; a required tag that is missing throws, an
 * optional one gives back the number or string passed in, or null for bytes, structs, lists and
 * maps. Lists, maps and structs are decoded after the type
 * of the prototype handed in (a list or map holding one sample element).
 */
package com.qq.taf.jce;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final byte[] buf;
    private int pos;
    /**
     * Strings are decoded as UTF-8 only, while the library's decoder defaults to GBK and lets the
     * encoding be set.
     */
    private final Charset charset = Charset.forName("UTF-8");

    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        this.buf = data;
    }

    /** Reads a head at the current position; returns its length in bytes. */
    private int readHead() {
        int b = buf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buf[pos + 1] & 0xFF;
            pos += 2;
            return 2;
        }
        pos += 1;
        return 1;
    }

    private int peekHead() {
        int saved = pos;
        int len = readHead();
        pos = saved;
        return len;
    }

    /**
     * Moves to the field with this tag, leaving its head unread. False (nothing consumed past the
     * fields before it) when the tag is absent in the current struct.
     */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            int len = peekHead();
            if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                return false;
            }
            if (headTag == tag) {
                return true;
            }
            pos += len;
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                pos += 1;
                break;
            case JceOutputStream.SHORT:
                pos += 2;
                break;
            case JceOutputStream.INT:
            case JceOutputStream.FLOAT:
                pos += 4;
                break;
            case JceOutputStream.LONG:
            case JceOutputStream.DOUBLE:
                pos += 8;
                break;
            case JceOutputStream.STRING1:
                pos += 1 + (buf[pos] & 0xFF);
                break;
            case JceOutputStream.STRING4:
                pos += 4 + (int) rawNumber(4, pos);
                break;
            case JceOutputStream.MAP: {
                int n = readInt(0, true);
                for (int i = 0; i < n * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int n = readInt(0, true);
                for (int i = 0; i < n; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                readHead();
                int n = readInt(0, true);
                pos += n;
                break;
            }
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO_TAG:
                break;
            default:
                throw new JceDecodeException("jce: unknown type " + type);
        }
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private long rawNumber(int bytes, int at) {
        long v = buf[at];
        for (int i = 1; i < bytes; i++) {
            v = (v << 8) | (buf[at + i] & 0xFF);
        }
        return v;
    }

    private boolean find(int tag, boolean required) {
        if (skipToTag(tag)) {
            readHead();
            return true;
        }
        if (required) {
            throw new JceDecodeException("jce: required field " + tag + " missing");
        }
        return false;
    }

    private long readNumber(long def, int tag, boolean required) {
        if (!find(tag, required)) {
            return def;
        }
        long v;
        switch (headType) {
            case JceOutputStream.ZERO_TAG:
                return 0;
            case JceOutputStream.BYTE:
                v = rawNumber(1, pos);
                pos += 1;
                return v;
            case JceOutputStream.SHORT:
                v = rawNumber(2, pos);
                pos += 2;
                return v;
            case JceOutputStream.INT:
                v = rawNumber(4, pos);
                pos += 4;
                return v;
            case JceOutputStream.LONG:
                v = rawNumber(8, pos);
                pos += 8;
                return v;
            default:
                throw new JceDecodeException("jce: field " + tag + " is not a number");
        }
    }

    private int readInt(int tag, boolean required) {
        return (int) readNumber(0, tag, required);
    }

    /**
     * Also takes a field written as LONG and keeps its low 32 bits, so 4294967297 comes back as 1,
     * while the library's int read throws on a LONG field.
     */
    public int read(int i, int tag, boolean required) {
        return (int) readNumber(i, tag, required);
    }

    public long read(long l, int tag, boolean required) {
        return readNumber(l, tag, required);
    }

    /** An optional string that is absent comes back null. */
    public String readString(int tag, boolean required) {
        return read((String) null, tag, required);
    }

    public String read(String s, int tag, boolean required) {
        if (!find(tag, required)) {
            return s;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = buf[pos] & 0xFF;
            pos += 1;
        } else if (headType == JceOutputStream.STRING4) {
            len = (int) rawNumber(4, pos);
            pos += 4;
        } else {
            throw new JceDecodeException("jce: field " + tag + " is not a string");
        }
        String v = new String(buf, pos, len, charset);
        pos += len;
        return v;
    }

    public byte[] read(byte[] b, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType == JceOutputStream.SIMPLE_LIST) {
            readHead();
            int n = readInt(0, true);
            byte[] v = new byte[n];
            System.arraycopy(buf, pos, v, 0, n);
            pos += n;
            return v;
        }
        if (headType == JceOutputStream.LIST) {
            int n = readInt(0, true);
            byte[] v = new byte[n];
            for (int i = 0; i < n; i++) {
                v[i] = (byte) readNumber(0, 0, true);
            }
            return v;
        }
        throw new JceDecodeException("jce: field " + tag + " is not bytes");
    }

    /** Decodes into a new instance of the prototype's class. */
    public JceStruct read(JceStruct proto, int tag, boolean required) {
        if (!find(tag, required)) {
            return null;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("jce: field " + tag + " is not a struct");
        }
        JceStruct v;
        try {
            v = proto.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("jce: cannot create " + proto.getClass().getName());
        }
        v.readFrom(this);
        skipToStructEnd();
        return v;
    }

    /** A value of the prototype's type: a number, string, bytes, struct, list or map. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object read(Object proto, int tag, boolean required) {
        if (proto instanceof Integer) {
            return read(((Integer) proto).intValue(), tag, required);
        } else if (proto instanceof Long) {
            return read(((Long) proto).longValue(), tag, required);
        } else if (proto instanceof String) {
            return read((String) proto, tag, required);
        } else if (proto instanceof byte[]) {
            return read((byte[]) proto, tag, required);
        } else if (proto instanceof JceStruct) {
            return read((JceStruct) proto, tag, required);
        } else if (proto instanceof Map) {
            // An absent optional map gives null here, and an empty prototype map meets entries on
            // the wire by throwing at the end of this method; the library answers an empty HashMap
            // in both cases.
            if (!find(tag, required)) {
                return null;
            }
            if (headType != JceOutputStream.MAP) {
                throw new JceDecodeException("jce: field " + tag + " is not a map");
            }
            Map.Entry sample = ((Map<?, ?>) proto).isEmpty() ? null : ((Map<?, ?>) proto).entrySet().iterator().next();
            Map result = new HashMap();
            int n = readInt(0, true);
            for (int i = 0; i < n; i++) {
                Object k = read(sample == null ? null : sample.getKey(), 0, true);
                Object v = read(sample == null ? null : sample.getValue(), 1, true);
                result.put(k, v);
            }
            return result;
        } else if (proto instanceof Collection) {
            // An empty prototype list meets LIST elements on the wire by throwing at the end of
            // this method, while the library gives back an empty ArrayList for an empty prototype
            // without reading the field.
            if (!find(tag, required)) {
                return null;
            }
            Collection<?> c = (Collection<?>) proto;
            Object sample = c.isEmpty() ? null : c.iterator().next();
            List result = new ArrayList();
            if (headType == JceOutputStream.SIMPLE_LIST) {
                for (byte b : readSimpleListBody()) {
                    result.add(b);
                }
                return result;
            }
            if (headType != JceOutputStream.LIST) {
                throw new JceDecodeException("jce: field " + tag + " is not a list");
            }
            int n = readInt(0, true);
            for (int i = 0; i < n; i++) {
                result.add(read(sample, 0, true));
            }
            return result;
        }
        throw new JceDecodeException("jce: no prototype for field " + tag);
    }

    private byte[] readSimpleListBody() {
        readHead();
        int n = readInt(0, true);
        byte[] v = new byte[n];
        System.arraycopy(buf, pos, v, 0, n);
        pos += n;
        return v;
    }

    /** Thrown when the bytes don't hold what the struct reads. */
    public static class JceDecodeException extends RuntimeException {
        public JceDecodeException(String message) {
            super(message);
        }
    }
}
