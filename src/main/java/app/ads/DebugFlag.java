/*
 * True only in a debug build, as the generated BuildConfig reports.
 */
package app.ads;

import com.teldarix.learn_to_draw.BuildConfig;

public final class DebugFlag {
    public static boolean isEnabled() {
        return BuildConfig.DEBUG;
    }
}
