/*
 * Retrofit callback base that unwraps the CommonResponse envelope, so subclasses only implement
 * onSuccess for the data payload. Subclasses that override onFail or onFailure keep the logging
 * only if they call super, as ConfigManager does.
 */
package com.ralrilor.app.paylibrary.network;

import com.ralrilor.app.paylibrary.network.response.CommonResponse;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务端返回 code 0 时交给 onSuccess，其余（HTTP 错误或业务错误码）交给 onFail；
 * 网络失败只走 onFailure，不再调用 onFail。
 */
public abstract class BaseCallBack<T> implements Callback<CommonResponse<T>> {
    private static final String TAG = "[BaseCallBack]";

    @Override
    public void onResponse(Call<CommonResponse<T>> call, Response<CommonResponse<T>> response) {
        CommonResponse<T> body = response.body();
        // A non-2xx status or a missing body both count as failures. They are reported with the
        // HTTP status code and reason phrase, for example 500 with "Internal Server Error".
        if (!response.isSuccessful() || body == null) {
            onFail(response.code(), response.message());
        } else if (body.getCode() != 0) {
            onFail(body.getCode(), body.getMsg());
        } else {
            // data can still be null when code is 0, and onSuccess receives it unchecked.
            onSuccess(body.getData());
        }
    }

    public abstract void onSuccess(T data);

    public void onFail(int code, String message) {
        SDKLog.log(TAG, "onFail code:" + code + ",message:" + message);
    }

    @Override
    public void onFailure(Call<CommonResponse<T>> call, Throwable t) {
        SDKLog.log(TAG, "onFailure " + t);
    }
}
