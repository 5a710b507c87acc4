/*
 * Record of an install's start, type 8, carrying only the shared install columns.
 */
package com.tencent.assistant.oem.superapp.report.install;

public class InstallStartRecord extends InstallRecord {
	@Override
	public int getType() {
		return 8;
	}
}
