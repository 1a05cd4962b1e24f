/*
 * Generic result callback that passes an int code and an untyped object, which the receiver must
 * cast itself.
 */
package com.ralrilor.app.paylibrary.paysdk;

public interface NoxPayBaseCallBack {
    void queryResult(int code, Object object);
}
