/*
 * Holds one menu entry's integer id and title text, both set once in the constructor and read back
 * through the two getters.
 */
package com.tordavel.droppopmenu;

/**
 * One entry of a DropPopMenu.
 */
public class PopMenuItem {

    private int itemId;
    private String title;

    public PopMenuItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }
}
