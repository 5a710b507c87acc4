/*
 * An install that failed, whose record adds the error code and message after the shared install
 * columns.
 */
package com.tencent.assistant.oem.superapp.report.install;

public class InstallFailRecord extends InstallRecord {
	public int errorCode;
	public String errorMessage = "";

	@Override
	public int getType() {
		return 6;
	}

	@Override
	public String toRecordString() {
		return columns().append(errorCode).append(errorMessage).build();
	}
}
