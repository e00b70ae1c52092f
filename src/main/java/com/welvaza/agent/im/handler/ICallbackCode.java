package com.welvaza.agent.im.handler;

/**
 * A push call's result: 0 on success, else an error code.
 */
public interface ICallbackCode {
    void onResult(int rtnCode);
}
