// Stand-in for Google Mobile Ads' UnifiedNativeAd: a placeholder ad holding plain values.
package com.google.android.gms.ads.formats

import android.graphics.drawable.Drawable

class UnifiedNativeAd(
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    // A final val without a getter, so callers can smart cast it after a null check.
    val icon: Image? = null,
    val starRating: Double? = null,
    val advertiser: String? = null
) {
    class Image(val drawable: Drawable?)

    /** A placeholder holds nothing to release. */
    fun destroy() {}

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}
