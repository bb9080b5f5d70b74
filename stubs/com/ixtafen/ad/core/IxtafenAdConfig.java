/*
 * Stand-in for the ixtafen ad-config SDK (a remote-config service that can't be had here): it
 * holds no remote values, so every value asked for comes back as none (null).
 */
package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.ad.core.info.ValueInfo;

public final class IxtafenAdConfig {
    public interface ValueCallback {
        void onValue(ValueInfo info);
    }

    public static void init(Context context) {
    }

    public static void getUrl(String key, ValueCallback callback) {
        callback.onValue(null);
    }
}
