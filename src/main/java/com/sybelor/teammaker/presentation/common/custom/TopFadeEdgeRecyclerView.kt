package com.sybelor.teammaker.presentation.common.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView whose fading edge shows only at the top.
 */
class TopFadeEdgeRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    override fun getBottomFadingEdgeStrength(): Float = 0f
}
