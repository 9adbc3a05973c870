package com.eltator.httplibs.util;

/**
 * Throws an IllegalArgumentException with a formatted message.
 */
public class Preconditions {

    /**
     * Never returns. The template goes through String.format, so a literal percent sign must be
     * written as %%.
     */
    public static void fail(String errorMessageTemplate, Object... errorMessageArgs) {
        throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
    }

}
