package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.t

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Forwards audio start and end events to the DraraTix audio ad listener on the given scope.
 *
 * @param jsEngine The JavaScript engine this publisher registers itself with.
 */
class g(jsEngine: com.draratix.android.sdk.core.js.a, val a: CoroutineScope) : a, CoroutineScope by a {

    init {
        // Registers under this name, so JavaScript calls into this object as
        // HYPRAudioEventPublisherNative.
        jsEngine.a("HYPRAudioEventPublisherNative", this)
    }

    override fun onAudioEnd() {
        // Listener calls run on the given scope, and nothing happens if no audio listener is set.
        launch {
            t.a.j?.onAdAudioEnd()
        }
    }

    override fun onAudioStart() {
        launch {
            t.a.j?.onAdAudioStart()
        }
    }
}
