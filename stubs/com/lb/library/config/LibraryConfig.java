// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library.config;

/**
 * The library has nothing to configure here.
 */
public final class LibraryConfig {

    private LibraryConfig() {
    }

    public static void init() {
    }
}
