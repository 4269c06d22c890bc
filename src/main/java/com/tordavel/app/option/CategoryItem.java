/*
 * Holds one menu title with an optional text colour and an optional icon resource id. Each
 * constructor chains to the shorter one and sets one more field, so an item built from a title
 * alone keeps -1 for both ids, and a reader should treat -1 as "no resource".
 */
package com.tordavel.app.option;

import android.widget.AdapterView;

/**
 * One entry of CategoryDialog: a title with an optional text colour and icon resource;
 * AdapterView.INVALID_POSITION (-1) means unset.
 */
public class CategoryItem {

    private String title;
    private int textColorResource = AdapterView.INVALID_POSITION;
    private int iconResource = AdapterView.INVALID_POSITION;

    public CategoryItem(String title) {
        this.title = title;
    }

    public CategoryItem(String title, int textColorResource) {
        this(title);
        this.textColorResource = textColorResource;
    }

    public CategoryItem(String title, int textColorResource, int iconResource) {
        this(title, textColorResource);
        this.iconResource = iconResource;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColorResource() {
        return textColorResource;
    }

    public int getIconResource() {
        return iconResource;
    }
}
