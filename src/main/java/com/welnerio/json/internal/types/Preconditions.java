package com.welnerio.json.internal.types;

import com.google.gson.internal.$Gson$Preconditions;

/**
 * Argument checks for reflect.TypeToken, handed to Gson's own.
 */
public final class Preconditions {

    /**
     * Returns its argument, so it can wrap an expression. Throws NullPointerException on null.
     */
    public static <T> T checkNotNull(T object) {
        return $Gson$Preconditions.checkNotNull(object);
    }
}
