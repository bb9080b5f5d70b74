package com.ixtafen.nativead;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cross-promotion settings the app hands in (NativeApp.setConfig), such as "ixtafenAppId".
 */
public final class NativeAdSettings {
    /**
     * Any thread may read and write it; null keys or values throw.
     */
    public static final Map<String, Object> values = new ConcurrentHashMap<>();
}
