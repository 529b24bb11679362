// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall.data.filter;

import com.ijoysoft.appwall.GiftEntity;

public interface GiftFilter {
    boolean accept(GiftEntity gift);
}
