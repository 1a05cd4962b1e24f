/*
 * Generic server envelope read by Gson, holding code, msg and typed data. BaseCallBack treats any
 * non-zero code as a failure and passes msg along.
 */
package com.ralrilor.app.paylibrary.network.response;

/**
 * 服务端统一返回格式，code 为 0 表示成功
 */
public class CommonResponse<T> {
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
