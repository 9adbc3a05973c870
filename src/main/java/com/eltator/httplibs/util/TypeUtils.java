/*
 * Reflection helper that creates an instance of a class named as a type argument of an object's
 * generic superclass.
 */
package com.eltator.httplibs.util;

import java.lang.reflect.ParameterizedType;

public class TypeUtils {
    /**
     * A new instance of the index-th type argument of o's generic superclass (it needs a no-arg constructor).
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Object o, int index) {
        try {
            ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
            return ((Class<T>) type.getActualTypeArguments()[index]).newInstance();
        } catch (Exception e) {
            // A plain superclass, a bad index, a non-Class type argument or a missing no-arg
            // constructor all end up here.
            throw new IllegalStateException(e);
        }
    }
}
