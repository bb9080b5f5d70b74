/*
 * Watches system settings with a lazily built content observer on the main looper and, on each
 * change, sends a new i built from the music stream volume to b. a(enabled) registers or
 * unregisters the observer; getAudioCategory and getIsMuted only force its creation.
 */
package com.draratix.android.sdk.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.content.ContextCompat

/**
 * Manages the device volume for Android.
 */
class h(
    applicationContext: Context,
    val b: e_2,
    jsEngine: com.draratix.android.sdk.core.js.a
) : b, e_2 {

    val a = applicationContext

    init {
        d(jsEngine, this)
    }

    override fun a(enabled: Boolean) {
        if (enabled) {
            // notifyForDescendants is true, so a change anywhere under Settings.System reaches
            // onChange.
            a.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                c.value
            )
        } else {
            a.contentResolver.unregisterContentObserver(c.value)
        }
    }

    val c: Lazy<a> = lazy { a(a, Handler(Looper.getMainLooper())) }

    inner class a(
        val a: Context,
        handler: Handler
    ) : ContentObserver(handler) {

        val b : Lazy<AudioManager> = lazy { ContextCompat.getSystemService(a, AudioManager::class.java)!! }

        val c = i(
            Companion.a(b.value),
            Companion.b(b.value)
        )

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Fresh current volume, with b and c reused from the snapshot c taken when the
            // observer was built.
            val newVolume = i(
                Companion.a(b.value),
                c.b,
                c.c
            )
            // this@h selects the outer delegate, since the inner class has its own b.
            this@h.b.a(newVolume)
        }
    }

    override fun getAudioCategory() {
        // Only makes sure the observer has been created.
        c.value
    }

    override fun getIsMuted() {
        // Only makes sure the observer has been created.
        c.value
    }

    override val volume: Double
        get() = with(c.value){
            // The divisor is converted to Double to avoid integer division: volume 7 of max 15
            // gives about 0.467, not 0.
            b.value.getStreamVolume(AudioManager.STREAM_MUSIC) / b.value.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()
        }

    override fun a(volume: i) {
        b.a(volume)
    }

    override fun startAudioSession() {}

    companion object {
        fun a(audioManager: AudioManager) = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        fun b(audioManager: AudioManager) = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }
}
