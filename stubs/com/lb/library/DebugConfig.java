// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

public final class DebugConfig {

    public static boolean debug;

    private DebugConfig() {
    }
}
