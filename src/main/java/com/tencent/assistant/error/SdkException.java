package com.tencent.assistant.error;

/**
 * sdk异常的基类。
 */
public abstract class SdkException extends RuntimeException {
}
