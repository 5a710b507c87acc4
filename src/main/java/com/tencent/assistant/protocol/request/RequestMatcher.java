/*
 * Decides whether any response struct in a received list carries a request id that the tracking
 * checker from Environment2 accepts: it pulls each struct's id through RequestIdExtractor and asks
 * ResponseIdChecker.isValid.
 */
package com.tencent.assistant.protocol.request;

import com.qq.taf.jce.JceStruct;
import com.tencent.assistant.protocol.environment.Environment2;
import com.tencent.assistant.protocol.environment.ResponseIdChecker;

import java.util.List;

/**
 * 比较返回包列表是否有效的。
 *
 */
public class RequestMatcher {
    
    ResponseIdChecker checker;
    
    public RequestMatcher() {
        // The checker is fetched once, at construction; if it is null then, every later
        // hasAcceptedResponse call returns false.
        checker = Environment2.getInstance().getTrackingInfo();
    }

    /**
     * 查看是否有成功的返回包。
     * 
     * @param receiving 返回包列表。
     * @return true 包含，false 不包含
     */
    public boolean hasAcceptedResponse(List<JceStruct> receiving) {
        if (receiving == null) {
            return false;
        }

        if (null == checker) {
            return false;
        }

        int count = receiving.size();
        // Stops at the first accepted id; an empty list yields false.
        for (int i = 0; i < count; i++) {
            JceStruct next = receiving.get(i);
            int requestId = RequestIdExtractor.extractId(next);
            if (checker.isValid(requestId)) {
                return true;
            }
        }

        return false;
    }
    
}
