package com.welvaza.agent.event;

/**
 * Posted after a video was published: the "my work" list reloads.
 */
public class FlashMeWork {
}
