/*
 * Supplies Environment2's network-side environment: a lazily built shared HTTP client, a network
 * snapshot assembled from NetworkMonitor and SdkContext, client descriptors built by SuperAppInfo,
 * and a small integer network-type code. Environment2 creates it reflectively by class name and
 * forwards its calls here.
 */
package com.tencent.assistant.protocol.a.b;

import com.tencent.assistant.SdkContext;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.net.NetworkInfo2;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.protocol.HttpClientFactory;
import com.tencent.assistant.protocol.environment.EnvironmentBase;
import com.tencent.assistant.protocol.environment.info.ClientInfo;
import com.tencent.assistant.protocol.environment.info.NetEnvInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.util.TimeCalibrator;

import org.apache.http.impl.client.DefaultHttpClient;

public class b extends EnvironmentBase {

	private DefaultHttpClient httpClient = null;

	/**
	 * Left empty; Environment2.updateRspHead still computes its clock offset after calling this.
	 */
	@Override
	public void updateRspHead(RspHead head) {
		
	}

	@Override
	public synchronized DefaultHttpClient getHttpClient() {
		// The method is synchronized, so concurrent first calls create only one client and later
		// calls reuse that same instance.
		if (httpClient == null) {
			httpClient = HttpClientFactory.create();
		}
		return httpClient;
	}

	@Override
	public NetEnvInfo getNetInfo() {
		NetworkInfo2 info = NetworkMonitor.getNetworkInfo();
		NetInfo rtnC = new NetInfo();
		rtnC.netType = TimeCalibrator.fromInteger(info.netType.getValue());
		rtnC.wifiBssid = TimeCalibrator.fromString(info.wifiBssid);
		rtnC.wifiSsid = TimeCalibrator.fromString(info.wifiSsid);

		NetEnvInfo rtnValue = new NetEnvInfo();
		rtnValue.netInfo = rtnC;
		// qua carries the server URL taken from SdkContext.
		rtnValue.qua = SdkContext.getInstance().getServerUrl();
		rtnValue.extra = TimeCalibrator.fromString(null);

		return rtnValue;
	}

	@Override
	public ClientInfo getClientInfo() {
		ClientInfo info = new ClientInfo();
		info.deviceInfo = SuperAppInfo.buildDeviceInfo();
		info.sdkInfo = SuperAppInfo.buildSdkInfo();
		info.hostAppInfo = SuperAppInfo.buildHostAppInfo();
		info.romInfo = SuperAppInfo.buildRomInfo();
		
		return info;
	}

	@Override
	public String getDeviceId() {
		return "";
	}

	@Override
	public int getNetworkType() {

		// -1 remains when none of the three checks match; Wi-Fi is tested first, so it wins over
		// the other two.
		int rspType = -1;

		if (NetworkMonitor.isWifi()) {
			rspType = 1;
		} else if (NetworkMonitor.isNet()) {
			rspType = 2;
		} else if (NetworkMonitor.isWap()) {
			rspType = 3;
		}

		return rspType;
	}

}
