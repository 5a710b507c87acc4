/*
 * Contract for the network-side environment that Environment2 loads by class name and to which it
 * forwards header updates and requests for the HTTP client, network and client info, device id and
 * network type.
 */
package com.tencent.assistant.protocol.environment;

import com.tencent.assistant.protocol.environment.info.ClientInfo;
import com.tencent.assistant.protocol.environment.info.NetEnvInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class EnvironmentBase {
	
	public abstract void updateRspHead(RspHead head);
	
	public abstract DefaultHttpClient getHttpClient();
	
	public abstract NetEnvInfo getNetInfo();
	
	public abstract ClientInfo getClientInfo();

	public abstract String getDeviceId();
	
	public abstract int getNetworkType();
}
