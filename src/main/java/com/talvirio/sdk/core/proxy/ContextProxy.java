package com.talvirio.sdk.core.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the SDK's contexts by name. The default context is the main one,
 * "aiad_main_context".
 */
public class ContextProxy {
    public static final String MAIN_CONTEXT = "aiad_main_context";

    private static final Map<String, Object> contexts = new HashMap<>();

    public static synchronized void registerNoxContext(String name, Object context) {
        contexts.put(name, context);
    }

    public static synchronized Object getNoxContext(String name) {
        return contexts.get(name);
    }

    public static Object getDefaultContext() {
        return getNoxContext(MAIN_CONTEXT);
    }
}
