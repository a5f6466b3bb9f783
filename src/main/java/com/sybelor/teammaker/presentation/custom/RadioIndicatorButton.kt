package com.sybelor.teammaker.presentation.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * A CheckableIndicatorButton that behaves like a radio button among the RadioIndicatorButtons of
 * its parent: clicking a checked one keeps it checked, and checking one unchecks the others.
 */
class RadioIndicatorButton(context: Context, attrs: AttributeSet?) :
    CheckableIndicatorButton(context, attrs) {

    override fun toggle() {
        if (!isChecked()) setChecked(true)
    }

    /**
     * The others are unchecked first, so this button's listeners are told last.
     */
    override fun setChecked(checked: Boolean) {
        if (checked && !isChecked()) {
            val group = parent as? ViewGroup
            if (group != null) {
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child !== this && child is RadioIndicatorButton) child.setChecked(false)
                }
            }
        }
        super.setChecked(checked)
    }
}
