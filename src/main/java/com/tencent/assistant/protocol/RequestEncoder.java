package com.tencent.assistant.protocol;

import com.qq.taf.jce.JceInputStream;
import com.tencent.assistant.SuperAppInfo;
import com.tencent.assistant.protocol.environment.Environment2;
import com.tencent.assistant.protocol.environment.info.ClientInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReqHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgRsp;
import com.tencent.assistant.protocol.jce.SuperAppSDK.ReqHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.util.TimeCalibrator;

/**
 * Wire format of the protocol: a Request (head with the client's device, SDK, host app, system and
 * network data, and one JCE body per command) travels as the body of a PkgReq; the answer is a
 * PkgRsp whose body is the Response.
 */
class RequestEncoder {

	/** The request with its head filled in; null without client data. */
	static Request buildRequest(Request request, NetInfo netInfo) {
		ClientInfo client = Environment2.getInstance().getClientInfo();
		if (request == null || client == null) {
			return null;
		}
		ReqHead head = request.head != null ? request.head : new ReqHead();
		head.sdkInfo = client.sdkInfo;
		head.hostAppInfo = client.hostAppInfo;
		head.deviceInfo = client.deviceInfo;
		head.romInfo = client.romInfo;
		head.netInfo = netInfo != null ? netInfo : new NetInfo();
		long now = System.currentTimeMillis();
		head.clientTimestamp = now;
		head.svrTimestamp = TimeCalibrator.calibrate(now);
		request.head = head;
		return request;
	}

	static ResponseWrapper packRequest(Request request) {
		if (request == null || request.head == null) {
			return new ResponseWrapper(-802, null);
		}
		PkgReqHead head = new PkgReqHead();
		head.requestId = request.head.requestId;
		head.mid = SuperAppInfo.getMid();
		head.ST = new byte[0];
		PkgReq pkg = new PkgReq();
		pkg.head = head;
		pkg.body = request.toByteArray();
		return new ResponseWrapper(0, pkg);
	}

	static byte[] serialize(PkgReq pkg) {
		return pkg.toByteArray();
	}

	/** The Response in the bytes, or the package's error; null when they are no package. */
	static ResponseWrapper unpackResponse(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			PkgRsp pkg = new PkgRsp();
			pkg.readFrom(new JceInputStream(data));
			if (pkg.head != null && pkg.head.ret != 0) {
				return new ResponseWrapper(pkg.head.ret, null);
			}
			Response response = new Response();
			response.readFrom(new JceInputStream(pkg.body));
			return new ResponseWrapper(0, response);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
