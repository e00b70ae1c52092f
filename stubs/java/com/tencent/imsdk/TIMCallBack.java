// Stand-in for the IM SDK's callback (com.tencent.imsdk); part of the in-process IM service of stubs/.
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
