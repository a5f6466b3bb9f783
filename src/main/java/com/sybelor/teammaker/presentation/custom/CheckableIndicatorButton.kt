package com.sybelor.teammaker.presentation.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that toggles a checked state on click. The state is exposed to drawables as
 * android:state_checked, so a selector can show it.
 */
open class CheckableIndicatorButton(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }

    // Read by onCreateDrawableState during the super constructor, where it is still false.
    private var mChecked = false
    private val mListeners = mutableListOf<OnCheckedChangeListener>()

    fun addOnCheckChangeListener(listener: OnCheckedChangeListener) {
        mListeners.add(listener)
    }

    override fun isChecked(): Boolean = mChecked

    /**
     * Listeners are told only when the state actually changes.
     */
    override fun setChecked(checked: Boolean) {
        if (mChecked == checked) return
        mChecked = checked
        refreshDrawableState()
        for (listener in mListeners.toList()) {
            listener.onCheckedChanged(this, checked)
        }
    }

    override fun toggle() {
        setChecked(!mChecked)
    }

    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (mChecked) mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    private companion object {
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
