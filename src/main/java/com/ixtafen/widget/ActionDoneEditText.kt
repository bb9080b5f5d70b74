/*
 * Edit text that adjusts the EditorInfo filled by the superclass, possibly replacing its editor
 * action with Done and clearing the no-enter-action flag, then returns the superclass's
 * connection.
 */
package com.ixtafen.widget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

class ActionDoneEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        val inputConnection = super.onCreateInputConnection(outAttrs)
        // With a null EditorInfo nothing is changed.
        if (outAttrs !=null) {
            if (outAttrs.imeOptions and 0xFF and EditorInfo.IME_ACTION_DONE != 0) {
                // Clearing the low byte, the action mask, before OR-ing in Done keeps the other
                // flag bits intact.
                outAttrs.imeOptions = outAttrs.imeOptions and 0xFF.inv() or EditorInfo.IME_ACTION_DONE
            }
            if (outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0) {
                // Without this flag the keyboard normally replaces its enter key with the editor
                // action.
                outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
            }
        }
        return inputConnection
    }
}
