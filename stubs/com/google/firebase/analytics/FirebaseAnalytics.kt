// Stand-in for Firebase Analytics: Google's hosted backend can't be had here, so events are only
// kept in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** Every logged event as (name, params), oldest first. */
    val events: MutableList<Pair<String, Bundle?>> = mutableListOf()

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
