package com.welvaza.agent.event;

/**
 * Posted by the payment page when a payment succeeded or is pending.
 */
public class PaySuccessEvent {
}
