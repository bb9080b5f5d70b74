/* Stand-in for SafeDK's start hook (AppLovin's ad-SDK instrumentation): it has nothing to instrument. */
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
