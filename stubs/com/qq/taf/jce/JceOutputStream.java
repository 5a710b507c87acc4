/*
 * Stand-in for the JCE (TAF) codec library (see JceStruct): the encoder. Each value starts with a
 * head byte holding its tag (high four bits, 15 = tag in the next byte) and its wire type (low
 * four bits); whole numbers take the smallest type that holds them, 0 takes no bytes at all.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int FLOAT = 4;
    static final int DOUBLE = 5;
    static final int STRING1 = 6;
    static final int STRING4 = 7;
    static final int MAP = 8;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int ZERO_TAG = 12;
    static final int SIMPLE_LIST = 13;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);
    private final Charset charset = Charset.forName("UTF-8");

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void raw(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >>> (i * 8)) & 0xFF);
        }
    }

    public void write(int i, int tag) {
        write((long) i, tag);
    }

    public void write(long n, int tag) {
        if (n == 0) {
            writeHead(ZERO_TAG, tag);
        } else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeHead(BYTE, tag);
            raw(n, 1);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(SHORT, tag);
            raw(n, 2);
        } else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            writeHead(INT, tag);
            raw(n, 4);
        } else {
            writeHead(LONG, tag);
            raw(n, 8);
        }
    }

    /** A null string is written as an empty one. */
    public void write(String s, int tag) {
        byte[] b = (s == null ? "" : s).getBytes(charset);
        if (b.length > 255) {
            writeHead(STRING4, tag);
            raw(b.length, 4);
        } else {
            writeHead(STRING1, tag);
            raw(b.length, 1);
        }
        out.write(b, 0, b.length);
    }

    /** Bytes go as a simple list: head, a byte-type head, the length, the bytes. */
    public void write(byte[] b, int tag) {
        if (b == null) {
            b = new byte[0];
        }
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(b.length, 0);
        out.write(b, 0, b.length);
    }

    /** A null struct is left out of the stream. */
    public void write(JceStruct st, int tag) {
        if (st == null) {
            return;
        }
        writeHead(STRUCT_BEGIN, tag);
        st.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public <T> void write(Collection<T> c, int tag) {
        writeHead(LIST, tag);
        write(c == null ? 0 : c.size(), 0);
        if (c != null) {
            for (T e : c) {
                write(e, 0);
            }
        }
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        writeHead(MAP, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> e : m.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    /** Any supported value by its run-time type (elements of lists and maps). */
    public void write(Object o, int tag) {
        if (o instanceof Integer || o instanceof Long) {
            write(((Number) o).longValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            throw new IllegalArgumentException("jce: cannot write " + (o == null ? "null" : o.getClass().getName()));
        }
    }
}
