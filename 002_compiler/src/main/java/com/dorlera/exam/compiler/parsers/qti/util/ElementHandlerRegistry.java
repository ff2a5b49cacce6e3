package com.dorlera.exam.compiler.parsers.qti.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that handlers share while one compile runs. The parser clears it when a compile starts.
 */
public final class ElementHandlerRegistry {
    private static final Map<String, Object> VALUES = new HashMap<String, Object>();

    private ElementHandlerRegistry() {
    }

    public static synchronized void clear() {
        VALUES.clear();
    }

    public static synchronized Object get(String key) {
        return VALUES.get(key);
    }

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }
}
