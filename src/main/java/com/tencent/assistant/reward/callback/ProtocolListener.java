package com.tencent.assistant.reward.callback;

/**
 * Base of the callbacks a presenter hands its protocol results to.
 */
public interface ProtocolListener {
}
