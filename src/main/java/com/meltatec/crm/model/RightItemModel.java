/*
 * Pairs a title with a Drawable icon, both stored exactly as given.
 */
package com.meltatec.crm.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the title bar's menu or of a share sheet: a title and an icon.
 */
public class RightItemModel {
    public String title;
    public Drawable icon;

    public RightItemModel(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }
}
