/* Stand-in for the ixtafen remote-config SDK (a remote-config service that can't be had here): no remote source. */
package com.ixtafen.config;

public final class EwConfigSDK {
    /** Where remote settings come from: nowhere here, the app runs on its own settings. */
    public static String getConfigSource() {
        return "none";
    }
}
