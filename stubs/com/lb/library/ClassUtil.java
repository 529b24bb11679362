// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

public final class ClassUtil {

    private ClassUtil() {
    }

    /**
     * True when the named class exists and is the given type or a subtype of it.
     */
    public static boolean isAssignableTo(String className, Class<?> type) {
        try {
            return type.isAssignableFrom(Class.forName(className, false, ClassUtil.class.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
