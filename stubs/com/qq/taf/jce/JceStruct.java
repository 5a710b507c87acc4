/*
 * Stand-in for the JCE (TAF) codec library of the app-wall SDK, which no registry serves: a
 * tag-length-value encoder and decoder written from the calls the generated structs make. A struct
 * writes its fields under numbered tags and reads them back by the same tags.
 */
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable {
    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }

    public void displaySimple(StringBuilder sb, int level) {
    }

    /** The struct's fields encoded on their own (no surrounding struct head). */
    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        display(sb, 0);
        return sb.toString();
    }
}
