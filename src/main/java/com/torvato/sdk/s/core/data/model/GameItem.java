/*
 * Holds a game entry's name, type, icon address and link address. All four fields are set once in
 * the constructor, which accepts nulls, and only getters follow.
 */
package com.torvato.sdk.s.core.data.model;

/**
 * A recommended game shown by the exit dialog.
 */
public class GameItem {

    private String name;
    private String type;
    private String iconUrl;
    private String linkUrl;

    public GameItem(String name, String type, String iconUrl, String linkUrl) {
        this.name = name;
        this.type = type;
        this.iconUrl = iconUrl;
        this.linkUrl = linkUrl;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public String getIconUrl() { return iconUrl; }
    public String getLinkUrl() { return linkUrl; }
}
