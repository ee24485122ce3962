package com.syrifen.liblibrary.anotate;

/**
 * Reads the library annotations of a class (inherited ones included).
 */
public class AnotateHelper {

    /**
     * The @BindLayout value of the class, or 0 when it has none.
     */
    public static int getLayoutId(Class<?> clazz) {
        BindLayout bindLayout = clazz.getAnnotation(BindLayout.class);
        return bindLayout == null ? 0 : bindLayout.value();
    }

    /**
     * A new instance through the public no-arg constructor of a class named in an annotation.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("no public no-arg constructor: " + clazz.getName(), e);
        }
    }
}
