package app.ads

import android.content.Context

/** A debug-menu row showing a label and a value. */
class InfoRowItem(val label: String, var value: String, val onClick: ((Context) -> Unit)? = null)
