package com.welvaza.agent.main.message.bean;

/**
 * Asks the conversation list to drop the conversation with the user id.
 */
public class DeleteConversionPosition {
    private final String id;

    public DeleteConversionPosition(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
