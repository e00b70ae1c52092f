package com.welvaza.agent.bean;

/**
 * A share target in the publish screen's share list: its name and icon.
 */
public class ShareBean {

    private String name;
    private int icon;

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
