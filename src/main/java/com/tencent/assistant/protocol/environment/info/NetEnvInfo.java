/*
 * Plain holder filled by b.getNetInfo and returned through Environment2.getNetInfo.
 */
package com.tencent.assistant.protocol.environment.info;

import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;

//记录网络状态的信息
public class NetEnvInfo {
	public NetInfo netInfo;
	public String qua;
	public String extra;
}
