// Stand-in for Google Mobile Ads' InterstitialAd: the ad service can't be had here, so loading
// always succeeds and showing opens a plain dialog saying "Ad".
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        val label = TextView(activity).apply {
            text = "Ad"
            textSize = 32f
            gravity = Gravity.CENTER
            setPadding(96, 96, 96, 96)
        }
        Dialog(activity).apply {
            setContentView(label)
            setOnDismissListener { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
            show()
        }
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}
