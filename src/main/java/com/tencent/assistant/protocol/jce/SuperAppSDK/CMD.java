/*
 * Integer-backed enumeration of protocol command codes written as a class: each constant registers
 * itself in a fixed eight-slot array when created, and convert looks a constant up by numeric
 * value or by name.
 */
package com.tencent.assistant.protocol.jce.SuperAppSDK;

import java.io.Serializable;

public final class CMD implements Serializable {

	public static final int _Auth = 0;

	public static final int _StatReport = 1;

	public static final int _Initialize = 2;

	public static final int _GetReward = 3;

	public static final int _GetPkgSignature = 4;

	public static final int _CheckPkgSignature = 5;

	public static final int _GetSetting = 6;

	public static final int _GetAppList = 7;

	// must be initialized before the constants below register themselves
	private static CMD[] __values = new CMD[8];

	public static final CMD Auth = new CMD(0, _Auth, "Auth");

	public static final CMD StatReport = new CMD(1, _StatReport, "StatReport");

	public static final CMD Initialize = new CMD(2, _Initialize, "Initialize");

	public static final CMD GetReward = new CMD(3, _GetReward, "GetReward");

	public static final CMD GetPkgSignature = new CMD(4, _GetPkgSignature,
			"GetPkgSignature");

	public static final CMD CheckPkgSignature = new CMD(5,
			_CheckPkgSignature, "CheckPkgSignature");

	public static final CMD GetSetting = new CMD(6, _GetSetting, "GetSetting");

	public static final CMD GetAppList = new CMD(7, _GetAppList, "GetAppList");

	public java.lang.String toString() {
		return name;
	}

	/**
	 * index picks the array slot; for every constant here index and value are equal, so slot i
	 * holds value i.
	 */
	private CMD(int index, int value, String name) {
		this.name = name;
		this.__value = value;
		__values[index] = this;
	}

	public int value() {
		return __value;
	}

	public static CMD convert(int value) {
		// Linear scan over all eight slots; for example, convert(3) returns GetReward. An unknown
		// value fails the assert only when assertions are enabled; otherwise null is returned.
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].value() == value)
				return __values[i];

		}

		assert false;
		return null;
	}

	public static CMD convert(String name) {
		// Exact, case-sensitive match against the constant's name.
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].toString().equals(name))
				return __values[i];

		}

		assert false;
		return null;
	}

	private java.lang.String name;

	private int __value;

}
