/*
 * JCE-serializable request struct with five required fields tagged 0 to 4: two longs, two ints and
 * a string. writeTo and readFrom walk the tags in the same order, and since no field is a
 * container or array, it needs no static prototype fields, unlike AuthReq.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetRewardReq extends JceStruct implements Cloneable {

    /**
     * Defaults: the numbers are 0 and moneyUnit is an empty string rather than null.
     */
    public GetRewardReq() {
        taskId = 0;
        appId = 0;
        taskGroup = 0;
        totalReward = 0;
        moneyUnit = "";
    }

    public GetRewardReq(long taskId, long appId, int taskGroup, int totalReward, String moneyUnit) {
        this.taskId = taskId;
        this.appId = appId;
        this.taskGroup = taskGroup;
        this.totalReward = totalReward;
        this.moneyUnit = moneyUnit;
    }

    public String className() {
        return "SuperAppSDK.GetRewardReq";
    }

    public String fullClassName() {
        return "com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardReq";
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long l) {
        taskId = l;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long l) {
        appId = l;
    }

    public int getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(int i) {
        taskGroup = i;
    }

    public int getTotalReward() {
        return totalReward;
    }

    public void setTotalReward(int i) {
        totalReward = i;
    }

    public String getMoneyUnit() {
        return moneyUnit;
    }

    public void setMoneyUnit(String s) {
        moneyUnit = s;
    }

    /**
     * All five fields must match via JceUtil; a null argument is unequal.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        GetRewardReq t = (GetRewardReq) o;
        return JceUtil.equals(taskId, t.taskId) && JceUtil.equals(appId, t.appId) && JceUtil.equals(taskGroup, t.taskGroup) && JceUtil.equals(totalReward, t.totalReward) && JceUtil.equals(moneyUnit, t.moneyUnit);
    }

    /**
     * Returns 0 on every call after printing a stack trace, so equal objects trivially share a
     * hash.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow Object.clone copy; all fields are primitives or an immutable String, so the copy is
     * independent.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert false;
        }
        return o;
    }

    /**
     * Tags 0 to 4 here must match readFrom and the peer's definition; reordering or renumbering
     * them breaks decoding.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(appId, 1);
        _os.write(taskGroup, 2);
        _os.write(totalReward, 3);
        _os.write(moneyUnit, 4);
    }


    public long taskId;
    public long appId;
    public int taskGroup;
    public int totalReward;
    public String moneyUnit;

    @Override
    public void readFrom(JceInputStream _is) {
        // Each numeric read passes the field's current value, which selects the overloaded read
        // for that field's type.
        taskId = _is.read(taskId, 0, true);
        appId = _is.read(appId, 1, true);
        taskGroup = _is.read(taskGroup, 2, true);
        totalReward = _is.read(totalReward, 3, true);
        moneyUnit = _is.readString(4, true);

    }

    /**
     * Named, one-per-field debug output in tag order.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(taskId, "taskId");
        _ds.display(appId, "appId");
        _ds.display(taskGroup, "taskGroup");
        _ds.display(totalReward, "totalReward");
        _ds.display(moneyUnit, "moneyUnit");
    }

    /**
     * Values only; the last call passes false, unlike the others.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(taskId, true);
        _ds.displaySimple(appId, true);
        _ds.displaySimple(taskGroup, true);
        _ds.displaySimple(totalReward, true);
        _ds.displaySimple(moneyUnit, false);
    }
}
