package com.sybelor.teammaker.common

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

/**
 * The padding a view had when doOnApplyWindowInsets was called. start and end are relative, to
 * match updatePaddingRelative.
 */
data class InitialPadding(val start: Int, val top: Int, val end: Int, val bottom: Int)

/**
 * Calls f on every insets pass with the padding recorded now, so callers can add the insets to
 * the original padding instead of to what an earlier pass left. The insets are passed on
 * unchanged.
 */
fun View.doOnApplyWindowInsets(f: (View, WindowInsetsCompat, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(
        ViewCompat.getPaddingStart(this), paddingTop, ViewCompat.getPaddingEnd(this), paddingBottom
    )
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        f(view, insets, initialPadding)
        insets
    }
    // A view that is not attached yet would miss the pass, so one is asked for once it is.
    doOnAttach { ViewCompat.requestApplyInsets(it) }
}
