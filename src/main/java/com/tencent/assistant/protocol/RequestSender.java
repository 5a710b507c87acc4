package com.tencent.assistant.protocol;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.protocol.environment.Environment2;
import com.tencent.assistant.protocol.environment.info.NetEnvInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.CMD;
import com.tencent.assistant.protocol.jce.SuperAppSDK.ReqHead;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.protocol.request.RequestCallback;
import com.tencent.assistant.protocol.request.ResponseItem;
import com.tencent.assistant.util.JceUtils;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends requests to the SDK server. Each request struct XxxReq goes under its command (CMD.Xxx) in
 * one Request, posted by a SuperAppTask on a background thread; the answer's XxxRsp of each
 * command (for commands that have one) comes back to the callback as a ResponseItem.
 */
public class RequestSender {
	private static final String TAG = "RequestSender";

	/** The command of a request struct, from its class name; -1 for none. */
	static int commandOf(JceStruct request) {
		String name = request.getClass().getSimpleName();
		if (!name.endsWith("Req")) {
			return -1;
		}
		CMD cmd = CMD.convert(name.substring(0, name.length() - 3));
		return cmd == null ? -1 : cmd.value();
	}

	/** The response struct class of a request struct (XxxReq gives XxxRsp). */
	@SuppressWarnings("unchecked")
	static Class<? extends JceStruct> responseClassOf(JceStruct request) {
		String name = request.getClass().getName();
		try {
			return (Class<? extends JceStruct>) Class.forName(name.substring(0, name.length() - 3) + "Rsp");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Starts the send and returns seq, or -1 when there is nothing that can be sent. */
	public static int send(final int seq, final List<JceStruct> requests, final RequestCallback callback,
			RequestCodec codec) {
		if (requests == null || requests.isEmpty()) {
			return -1;
		}
		Request request = new Request();
		request.head = new ReqHead();
		request.head.requestId = seq;
		request.mpReq = new HashMap<Integer, byte[]>();
		for (JceStruct req : requests) {
			int cmd = commandOf(req);
			if (cmd < 0) {
				Logger.e(TAG, "no command for " + req.getClass().getName());
				return -1;
			}
			request.mpReq.put(cmd, JceUtils.serialize(req));
		}
		SuperAppTask task = new SuperAppTask(Environment2.getInstance().getHttpClient(),
				SdkContext.getInstance().getServerUrl(), seq);
		task.setRequest(request);
		NetEnvInfo net = Environment2.getInstance().getNetInfo();
		task.setNetInfo(net != null ? net.netInfo : null);
		if (codec != null) {
			task.setCodec(codec);
		}
		task.setListener(new ResponseListener() {
			@Override
			public void onResult(int seqNo, int code, Request req, RspHead head, Response response, long start) {
				if (head != null) {
					Environment2.getInstance().updateRspHead(head, start);
				}
				List<ResponseItem> items = new ArrayList<ResponseItem>();
				for (JceStruct sent : requests) {
					ResponseItem item = new ResponseItem();
					item.request = sent;
					item.resultCode = code;
					Class<? extends JceStruct> responseClass = responseClassOf(sent);
					if (code == 0 && responseClass != null) {
						byte[] body = response.mpRsp == null ? null : response.mpRsp.get(commandOf(sent));
						item.response = JceUtils.deserialize(body, responseClass);
						if (item.response == null) {
							// the server left this command unanswered
							item.resultCode = -861;
						}
					}
					items.add(item);
				}
				if (callback != null) {
					callback.onProtocolResult(seqNo, code, items);
				}
			}
		});
		TaskExecutor.getInstance().execute(task);
		return seq;
	}
}
