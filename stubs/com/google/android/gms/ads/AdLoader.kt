// Stand-in for Google Mobile Ads' AdLoader: the ad service can't be had here, so it delivers
// placeholder native ads on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdLoader private constructor(
    private val nativeAdListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    /** True from loadAds until the last ad is being handed over. */
    var isLoading: Boolean = false
        private set

    fun loadAds(request: AdRequest, count: Int) {
        if (count <= 0) return
        isLoading = true
        val handler = Handler(Looper.getMainLooper())
        for (n in 1..count) {
            handler.post {
                val ad = UnifiedNativeAd(headline = "Ad $n", body = "A placeholder ad.", callToAction = "Open")
                if (n == count) isLoading = false
                nativeAdListener?.onUnifiedNativeAdLoaded(ad)
                adListener?.onAdLoaded()
            }
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var nativeAdListener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder {
            nativeAdListener = listener
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(nativeAdListener, adListener)
    }
}
