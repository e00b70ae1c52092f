// Stand-in for the IM SDK's value callback (com.tencent.imsdk); part of the in-process IM service of stubs/.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
