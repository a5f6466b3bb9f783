/*
 * Sends Firebase Analytics events, either bare or with a sport string as the only parameter; a
 * null context logs nothing.
 */
package com.sybelor.teammaker.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {

    const val SPORT_SELECTION_EVENT = "sport_selection"
    const val SPORT_CHOICE_SPORT_KEY = "sport"

    fun logEventWithoutParams(context: Context?, event: String) {
        context?.let {
            FirebaseAnalytics.getInstance(context).logEvent(event, null)
        }
    }

    fun logEventWithParams(context: Context?, event: String, sportChoice: String) {
        // The bundle is built even when the context is null and then goes unused.
        val bundle = Bundle()
        bundle.putString(SPORT_CHOICE_SPORT_KEY, sportChoice)
        context?.let { FirebaseAnalytics.getInstance(context).logEvent(event, bundle) }
    }
}
