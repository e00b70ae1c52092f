package com.welvaza.agent.bean;

/**
 * A share target in the publish screen's share list.
 */
public class ShareBean {
}
