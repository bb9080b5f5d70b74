/*
 * Records a device shutdown broadcast by setting the shutdown flag in PrefsCache; other actions
 * and a null context are ignored.
 */
package com.ixtafen.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ads.PrefsCache

open class ShutdownReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (Intent.ACTION_SHUTDOWN == intent?.action) {
            PrefsCache.setBoolean("shutdown", true)
        }
    }
}
