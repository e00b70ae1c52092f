/*
 * Callbacks a contact row uses to dial, chat, or cancel a listing.
 */
package com.welvaza.agent.main.contact.inter;

public interface ContactAdapterInterface {
    void phone(String phoneNum);
    void messgae(String userId,String chatName);
    void delete(int potion, String videoId);
}
