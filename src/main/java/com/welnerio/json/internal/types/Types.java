/*
 * Static pass-throughs to Gson's internal $Gson$Types: each forwards its argument unchanged and
 * returns Gson's result. Behaviour therefore follows the Gson library on the classpath.
 */
package com.welnerio.json.internal.types;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Type helpers for reflect.TypeToken, handed to Gson's own.
 */
public final class Types {

    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    /**
     * Returns a raw Class, so callers lose generic checking.
     */
    public static Class getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static boolean equals(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
