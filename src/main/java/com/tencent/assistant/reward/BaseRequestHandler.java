/*
 * Sends JCE requests through RequestSender and routes each asynchronous result to hooks that
 * subclasses override. sendWithOptions stores a RequestState under a fresh sequence number, passes
 * this object as the callback, and returns the type id that the hooks later receive.
 * onProtocolResult removes that state and passes batch results to handleResult and single results
 * to dispatch, which calls onSuccess or onError.
 */
package com.tencent.assistant.reward;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.AppVersion;
import com.tencent.assistant.protocol.ProtocolConfig;
import com.tencent.assistant.protocol.RequestCodec;
import com.tencent.assistant.protocol.RequestSender;
import com.tencent.assistant.protocol.request.RequestCallback;
import com.tencent.assistant.protocol.request.ResponseItem;
import com.tencent.assistant.oem.superapp.utils.TouchCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseRequestHandler implements RequestCallback {

    /**
     * Holds, for each outstanding sequence number, the type id passed back to the hooks, whether
     * the result is a batch, and the requests that were sent.
     */
    private class RequestState {

        public int type;
        public boolean isBatch;
        public List<JceStruct> requests;
    }

    /**
     * The sending thread writes it and the result callback reads it, hence a concurrent map; an
     * entry lives from just before send until its result arrives or send fails.
     */
    private Map<Integer, RequestState> pendingRequests = new ConcurrentHashMap<Integer, RequestState>(2);

    /**
     * 请求单个协议
     * 
     * @param request
     * @return
     */
    protected int sendRequest(JceStruct request) {
        if (request == null) {
            return -1;
        }
        List<JceStruct> inputs = wrapInList(request);

        return sendWithOptions(getDefaultTypeId(), inputs, ProtocolConfig.getCodec(), false);
    }

    /**
     * Returns the type id, not the sequence number, so callers match results by type id; a type of
     * zero or less is replaced by a default, and -1 means send refused.
     */
    protected int sendWithOptions(int type, List<JceStruct> inputs, RequestCodec codec, boolean isBatch) {
        int seqno = AppVersion.nextSeqNo();
        if (type <= 0) {
            type = getDefaultTypeId();
        }
        RequestState state = new RequestState();
        state.type = type;
        state.isBatch = isBatch;
        state.requests = inputs;

        // The state is stored before send so that a result delivered during or right after the
        // send call still finds it.
        pendingRequests.put(seqno, state);
        if (RequestSender.send(seqno, inputs, this, codec) == -1) {
            pendingRequests.remove(seqno);
            return -1;
        }

        return type;
    }

    protected int getDefaultTypeId() {

        return TouchCompat.nextId();
    }

    /**
     * 处理结果
     * 
     * @param seqno
     * @param result
     * @param outputs
     */
    @Override
    public void onProtocolResult(int seqno, int result, List<ResponseItem> outputs) {
        // Removing the entry on arrival dispatches each sequence number at most once; an unknown
        // or repeated number is dropped.
        RequestState state = pendingRequests.remove(seqno);
        if (state == null) {
            return;
        }
        if (state.isBatch) {
            handleResult(state.type, result, outputs);
        } else {
            dispatch(state, outputs);
        }
    }

    private void dispatch(RequestState state, List<ResponseItem> outputs) {

        JceStruct request = null;
        JceStruct response = null;
        // Stays -840 when outputs are null or empty, which leads to onError with a null request
        // and response; otherwise only the first item counts, so a resultCode of 0 goes to
        // onSuccess.
        int result = -840;

        if (outputs != null && outputs.size() > 0) {
            response = outputs.get(0).response;
            request = outputs.get(0).request;
            result = outputs.get(0).resultCode;
        }

        if (result == 0) {
            onSuccess(state.type, request, response);
        } else {
            onError(state.type, result, request, response);
        }
    }

    private List<JceStruct> wrapInList(JceStruct request) {
        if (request == null) {
            return null;
        }
        List<JceStruct> inputs = new ArrayList<JceStruct>(1);
        inputs.add(request);
        return inputs;
    }

    /**
     * 当封装的协议返回正确结果时被回调
     * 
     * @param typeid 发起协议时指定的id
     * @param request 请求体
     * @param response 返回体
     */
    protected void onSuccess(int typeid, JceStruct request, JceStruct response) {
    }

    /**
     * 当封装的协议返回错误时被回调
     * 
     * @param typeid 发起协议时指定的id
     * @param errorCode 错误类型
     * @param request 请求体
     * @param response 返回错误时，其包含的错误体也放置在这里（如果有的话）
     */
    protected void onError(int typeid, int errorCode, JceStruct request, JceStruct response) {
    }

    protected void handleResult(int typeid, int result, List<ResponseItem> outputs) {

        if (result == 0) {
            onListResponse(typeid, outputs);
        } else {
            onListError(typeid, result, outputs);
        }
    }

    /**
     * 当多个（批量）协议返回正确结果时被回调
     * 
     * @param typeid 对应的唯一ID
     * @param outputs 返回结果
     */
    protected void onListResponse(int typeid, List<ResponseItem> outputs) {
    }

    /**
     * 当多个（批量）协议返回错误时被回调
     * 
     * @param typeid
     * @param errorCode
     * @param outputs
     */
    protected void onListError(int typeid, int errorCode, List<ResponseItem> outputs) {

    }

}
