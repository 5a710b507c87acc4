/*
 * RequestEncoder.buildRequest copies these fields one by one into a request's ReqHead, so a field
 * left null goes into the head as null.
 */
package com.tencent.assistant.protocol.environment.info;

import com.tencent.assistant.protocol.jce.SuperAppSDK.DeviceInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.HostAppInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.ROMInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.SDKInfo;

// 客户端的设备、SDK、宿主应用与系统信息
public class ClientInfo {
	public DeviceInfo deviceInfo;
	public SDKInfo sdkInfo;
	public HostAppInfo hostAppInfo;
	public ROMInfo romInfo;
}
