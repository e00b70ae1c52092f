package com.welvaza.agent.main.contact.inter;

/**
 * These are the row actions the adapter hands back to its host: call, chat, and cancel by
 * position.
 */
public interface ContactAdapterInterface {
    void phone(String phoneNum);
    void messgae(String sendId,String wxNum);
    void delete(int potion, String videoId);
}
