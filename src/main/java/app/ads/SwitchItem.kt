package app.ads

import android.content.Context
import android.view.View

/**
 * A debug-menu switch. Nothing in the app shows the menu, so a switch keeps its default.
 */
class SwitchItem(
    val title: String,
    private val default: Boolean,
    val key: String,
    val tip: (View) -> Unit,
    val onChange: ((Context?, Boolean, SwitchItem) -> Boolean)? = null
) {
    /**
     * Always the constructor default; nothing stores a changed value.
     */
    val value: Boolean get() = default
}
