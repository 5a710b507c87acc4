/*
 * Holds one reward result and converts it to and from Jce tagged binary, with two text renderings
 * into a StringBuilder. writeTo and readFrom walk the same six fields in the same tag order, 0
 * through 5, so a value written under a tag is read back from that tag. display and displaySimple
 * print the fields in that order too. The getters and setters touch only the field they name.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class GetRewardRsp extends JceStruct implements Cloneable {

	public int ret = 0;

	public int reward = 0;

	public int taskIndex = 0;

	public long issueNum = 0;

	public long issueTime = 0;

	public String signature = "";

	public String className() {
		return "SuperAppSDK.GetRewardRsp";
	}

	public String fullClassName() {
		return "com.tencent.assistant.protocol.jce.SuperAppSDK.GetRewardRsp";
	}

	public GetRewardRsp() {
	}

	public GetRewardRsp(int ret, int reward, int taskIndex, long issueNum, long issueTime, String signature) {
		this.ret = ret;
		this.reward = reward;
		this.taskIndex = taskIndex;
		this.issueNum = issueNum;
		this.issueTime = issueTime;
		this.signature = signature;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public int getTaskIndex() {
		return taskIndex;
	}

	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}

	public long getIssueNum() {
		return issueNum;
	}

	public void setIssueNum(long issueNum) {
		this.issueNum = issueNum;
	}

	public long getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(long issueTime) {
		this.issueTime = issueTime;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean equals(Object o) {
		if (null == o)
			return false;
		GetRewardRsp r = (GetRewardRsp) o;
		return JceUtil.equals(ret, r.ret) && JceUtil.equals(reward, r.reward) && JceUtil.equals(taskIndex, r.taskIndex) && JceUtil.equals(issueNum, r.issueNum) && JceUtil.equals(issueTime, r.issueTime) && JceUtil.equals(signature, r.signature);
	}

	/**
	 * Returns 0 for every instance, after printing the stack trace of an exception it throws and
	 * catches itself.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert (false);
		}
		return o;
	}

	/**
	 * Tags 0 to 4 are always written. Signature at tag 5 is skipped when null, and readFrom reads
	 * tag 5 as optional.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(ret, 0);
		_os.write(reward, 1);
		_os.write(taskIndex, 2);
		_os.write(issueNum, 3);
		_os.write(issueTime, 4);
		if (null != signature) {
			_os.write(signature, 5);
		}
	}

	/**
	 * Tags 0 to 2 are read with the required flag set.
	 */
	public void readFrom(JceInputStream _is) {
		ret = _is.read(ret, 0, true);
		reward = _is.read(reward, 1, true);
		taskIndex = _is.read(taskIndex, 2, true);
		// For tags 3 and 4 the field's current value is passed as the fallback. Decoding a stream
		// that carries only tags 0 to 2 into a fresh object therefore leaves issueNum and
		// issueTime at 0.
		issueNum = _is.read(issueNum, 3, false);
		issueTime = _is.read(issueTime, 4, false);
		signature = _is.readString(5, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(ret, "ret");
		_ds.display(reward, "reward");
		_ds.display(taskIndex, "taskIndex");
		_ds.display(issueNum, "issueNum");
		_ds.display(issueTime, "issueTime");
		_ds.display(signature, "signature");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		// Prints values without names; the flag is true for each field except the last.
		_ds.displaySimple(ret, true);
		_ds.displaySimple(reward, true);
		_ds.displaySimple(taskIndex, true);
		_ds.displaySimple(issueNum, true);
		_ds.displaySimple(issueTime, true);
		_ds.displaySimple(signature, false);
	}
}
