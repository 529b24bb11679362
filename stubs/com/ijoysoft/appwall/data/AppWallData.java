// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall.data;

import com.ijoysoft.appwall.GiftEntity;
import com.ijoysoft.appwall.data.filter.GiftFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift list. Nothing loads gifts in this stand-in, so it stays empty.
 */
public class AppWallData {

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    private final List<GiftEntity> gifts = new ArrayList<>();

    /**
     * The first gift the filter accepts, or null.
     */
    public GiftEntity findGift(GiftFilter filter) {
        for (GiftEntity gift : gifts) {
            if (filter.accept(gift)) {
                return gift;
            }
        }
        return null;
    }

    /**
     * Gifts not installed yet.
     */
    public int getNewCount() {
        int count = 0;
        for (GiftEntity gift : gifts) {
            if (!gift.isInstalled()) {
                count++;
            }
        }
        return count;
    }
}
