package com.tencent.qcloud.tim.uikit.event;

/**
 * Posted when a chat opens while the user has no WeChat number set.
 */
public class BdWxNumEvent {
}
