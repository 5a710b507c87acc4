/*
 * Carries device details as a JCE struct: writeTo encodes each field under its tag, readFrom
 * decodes the fields from the same tags, and display renders them as indented text. A writer and a
 * reader must agree on the tag numbers and field types, so changing either breaks decoding by
 * peers that still use the old layout.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The device: brand and model, SIM and network ids, screen size. Fields travel under tags 0 to 11 in this order.
 */
public final class DeviceInfo extends JceStruct implements Cloneable {
    /**
     * The strings start as empty strings, so a fresh instance writes every tag. A string set to
     * null is left out of the stream instead.
     */
    public String brand = "";
    public String imei1 = "";
    public String imei2 = "";
    public String imsi1 = "";
    public String imsi2 = "";
    public String macAddr = "";
    public String manufacture = "";
    public String mid = "";
    public String mode = "";
    public String product = "";
    /**
     * Screen width and height are primitives and are written unconditionally, so a reader gets 0
     * when the sender never set them.
     */
    public int xResolution = 0;
    public int yResolution = 0;

    public DeviceInfo() {
    }

    /**
     * Each null string is skipped rather than written, so the reader keeps its own default for
     * that tag.
     */
    public void writeTo(JceOutputStream os) {
        if (brand != null) {
            os.write(brand, 0);
        }
        if (imei1 != null) {
            os.write(imei1, 1);
        }
        if (imei2 != null) {
            os.write(imei2, 2);
        }
        if (imsi1 != null) {
            os.write(imsi1, 3);
        }
        if (imsi2 != null) {
            os.write(imsi2, 4);
        }
        if (macAddr != null) {
            os.write(macAddr, 5);
        }
        if (manufacture != null) {
            os.write(manufacture, 6);
        }
        if (mid != null) {
            os.write(mid, 7);
        }
        if (mode != null) {
            os.write(mode, 8);
        }
        if (product != null) {
            os.write(product, 9);
        }
        os.write(xResolution, 10);
        os.write(yResolution, 11);
    }

    /**
     * Every tag is read as optional (required false). A tag absent from the stream leaves the
     * field at the value passed in, so a partial message keeps the empty-string and zero defaults.
     */
    public void readFrom(JceInputStream is) {
        brand = is.read(brand, 0, false);
        imei1 = is.read(imei1, 1, false);
        imei2 = is.read(imei2, 2, false);
        imsi1 = is.read(imsi1, 3, false);
        imsi2 = is.read(imsi2, 4, false);
        macAddr = is.read(macAddr, 5, false);
        manufacture = is.read(manufacture, 6, false);
        mid = is.read(mid, 7, false);
        mode = is.read(mode, 8, false);
        product = is.read(product, 9, false);
        xResolution = is.read(xResolution, 10, false);
        yResolution = is.read(yResolution, 11, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(brand, "brand");
        ds.display(imei1, "imei1");
        ds.display(imei2, "imei2");
        ds.display(imsi1, "imsi1");
        ds.display(imsi2, "imsi2");
        ds.display(macAddr, "macAddr");
        ds.display(manufacture, "manufacture");
        ds.display(mid, "mid");
        ds.display(mode, "mode");
        ds.display(product, "product");
        ds.display(xResolution, "xResolution");
        ds.display(yResolution, "yResolution");
    }
}
