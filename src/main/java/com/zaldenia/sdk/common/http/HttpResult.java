package com.zaldenia.sdk.common.http;

/**
 * The API server's reply to every ApiService request: a result code (200 is success), a message,
 * and the data, read as the type that the ApiService method names.
 */
public class HttpResult<T> {
    /**
     * If the reply has no code, it reads 0, which is not success. data is null when the reply
     * carries none.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
