package com.sybelor.teammaker.presentation.common.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose fading edge shows only at the top.
 */
class TopFadeEdgeNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {

    override fun getBottomFadingEdgeStrength(): Float = 0f
}
