/*
 * Response struct with a result code and a list of SettingItem entries. writeTo writes ret under
 * tag 0 unconditionally and writes the list under tag 1 only when present; readFrom decodes both
 * from the same tags.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * The settings asked for; ret 0 on success. Fields travel under tags 0 to 1 in this order.
 */
public final class GetSettingRsp extends JceStruct implements Cloneable {
    public int ret = 0;
    public ArrayList<SettingItem> settingList = null;

    static ArrayList<SettingItem> cache_settingList;

    public GetSettingRsp() {
    }

    public void writeTo(JceOutputStream os) {
        os.write(ret, 0);
        if (settingList != null) {
            os.write(settingList, 1);
        }
    }

    public void readFrom(JceInputStream is) {
        ret = is.read(ret, 0, false);
        // The static prototype holds one empty SettingItem so the JCE reader knows which struct to
        // decode each list element into. It is created on the first read and shared by all
        // instances.
        if (cache_settingList == null) {
            cache_settingList = new ArrayList<SettingItem>();
            cache_settingList.add(new SettingItem());
        }
        settingList = (ArrayList<SettingItem>) is.read(cache_settingList, 1, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer ds = new JceDisplayer(sb, level);
        ds.display(ret, "ret");
        ds.display(settingList, "settingList");
    }
}
