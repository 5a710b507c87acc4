/*
 * Record of a successful install, type 4, carrying only the shared install columns.
 */
package com.tencent.assistant.oem.superapp.report.install;

public class InstallSuccessRecord extends InstallRecord {
	@Override
	public int getType() {
		return 4;
	}
}
