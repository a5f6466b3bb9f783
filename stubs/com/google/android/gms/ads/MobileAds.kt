// Stand-in for Google Mobile Ads' MobileAds: there is no ad SDK to start, so this does nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context) {}
}
