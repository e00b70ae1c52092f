/*
 * Carries no fields; an instance is a bare signal whose type alone identifies the event.
 */
package com.welvaza.agent.main.index.event;

public class FlashContactEvent {
}
