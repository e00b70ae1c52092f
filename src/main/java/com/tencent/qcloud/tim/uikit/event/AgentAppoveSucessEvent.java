/*
 * Field-less marker type; its instances carry no data beyond their class.
 */
package com.tencent.qcloud.tim.uikit.event;

public class AgentAppoveSucessEvent {
}
