// Stand-in for Google Mobile Ads' UnifiedNativeAdView: a frame that only keeps the asset views
// it is given and the ad shown in it.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class UnifiedNativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var priceView: View? = null
    var storeView: View? = null

    // Callers use these three without null checks, so they must be set before being read.
    lateinit var iconView: View
    lateinit var starRatingView: View
    lateinit var advertiserView: View

    private var shownAd: UnifiedNativeAd? = null

    fun setNativeAd(ad: UnifiedNativeAd) {
        shownAd = ad
    }
}
