/*
 * Immutable pair of a theme's key and the drawable resource id of its preview.
 */
package com.zenlelor.library.entity;

import androidx.annotation.DrawableRes;

/**
 * A theme in the theme grids: its key and preview image.
 */
public class ThemeEntity {

    private final String key;
    private final int imageRes;

    /**
     * imageRes must be a drawable resource id; nothing checks it here.
     */
    public ThemeEntity(String key, @DrawableRes int imageRes) {
        this.key = key;
        this.imageRes = imageRes;
    }

    public String getKey() {
        return key;
    }

    public int getImageRes() {
        return imageRes;
    }
}
