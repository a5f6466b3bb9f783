/*
 * Sends breadcrumb events and caught exceptions to Firebase Crashlytics, fetching the shared
 * instance on every call.
 */
package com.sybelor.teammaker.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashHandler {
    fun logEvent(activity: String, event: String) {
        FirebaseCrashlytics.getInstance().log("$activity -> $event")
    }

    fun logException(exception: Exception) {
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
