package com.tencent.assistant.oem.superapp.report.install;

import com.tencent.assistant.oem.superapp.report.record.BaseRecord;

/**
 * A system install of a downloaded APK, kept in InstallInfoTable from its start until its result
 * is reported.
 */
public abstract class InstallRecord extends BaseRecord {
	public long apkId;
	public long appId;
	/** 1 for a system package. */
	public int packageFlag;
	public String channelId = "";
	public long startTime;
	/** Read back from the table rather than seen now. */
	public boolean fromDatabase;
	public String packageName = "";
	public String recommendId = "";
	public String scene = "";
	public String slot = "";
	public String sourceScene = "";
	public int versionCode;
	public String h5AppendStatData = "";

	protected RecordBuilder columns() {
		return new RecordBuilder().append(apkId).append(appId).append(packageName).append(versionCode)
				.append(packageFlag).append(channelId).append(recommendId).append(scene).append(slot)
				.append(sourceScene).append(startTime).append(fromDatabase).append(h5AppendStatData);
	}

	@Override
	public String toRecordString() {
		return columns().build();
	}
}
