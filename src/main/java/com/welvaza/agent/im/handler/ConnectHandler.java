package com.welvaza.agent.im.handler;

/**
 * Result of connecting to Huawei Mobile Services: 0 when connected, else an error code.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
