/*
 * Stand-in for the JCE (TAF) codec library (see JceStruct): writes a struct's fields as text, one
 * "name: value" line each (display) or '|'-separated (displaySimple), nested structs indented.
 */
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private String text(Object o, boolean simple) {
        if (o instanceof byte[]) {
            return Arrays.toString((byte[]) o);
        }
        if (o instanceof JceStruct) {
            StringBuilder inner = new StringBuilder();
            if (simple) {
                ((JceStruct) o).displaySimple(inner, level + 1);
                return "{" + inner + "}";
            }
            ((JceStruct) o).display(inner, level + 1);
            return "{\n" + inner + indent() + "}";
        }
        if (o instanceof Collection) {
            StringBuilder inner = new StringBuilder("[");
            for (Object e : (Collection<?>) o) {
                inner.append(inner.length() > 1 ? ", " : "").append(text(e, true));
            }
            return inner.append("]").toString();
        }
        if (o instanceof Map) {
            StringBuilder inner = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                inner.append(inner.length() > 1 ? ", " : "").append(text(e.getKey(), true)).append("=")
                        .append(text(e.getValue(), true));
            }
            return inner.append("}").toString();
        }
        return String.valueOf(o);
    }

    /**
     * Indents four spaces per level, while the library's displayer writes one tab per level.
     */
    private String indent() {
        char[] c = new char[level * 4];
        Arrays.fill(c, ' ');
        return new String(c);
    }

    public JceDisplayer display(Object o, String name) {
        sb.append(indent());
        if (name != null) {
            sb.append(name).append(": ");
        }
        sb.append(text(o, false)).append('\n');
        return this;
    }

    public JceDisplayer displaySimple(Object o, boolean hasNext) {
        sb.append(text(o, true));
        if (hasNext) {
            sb.append('|');
        }
        return this;
    }
}
