// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall.data.filter.impl;

import com.ijoysoft.appwall.GiftEntity;
import com.ijoysoft.appwall.data.filter.GiftFilter;

import java.util.Locale;

/**
 * Accepts gifts whose package name contains the keyword, ignoring case.
 */
public class KeywordGiftFilter implements GiftFilter {

    private final String keyword;

    public KeywordGiftFilter(String keyword) {
        this.keyword = keyword.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean accept(GiftEntity gift) {
        return gift.getPackageName() != null && gift.getPackageName().toLowerCase(Locale.ROOT).contains(keyword);
    }
}
