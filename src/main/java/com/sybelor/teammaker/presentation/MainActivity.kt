/*
 * Hosts the main screen with a navigation drawer whose items open web pages, the contact form, or
 * an interstitial ad. Each item logs an analytics event before acting. One interstitial ad is kept
 * in mInterstitialAd. It is loaded once on start, shown from the drawer, and cleared and reloaded
 * through fullScreenContentCallback after it is dismissed or fails to show. The drawer is locked
 * against swipes and is opened only from the home button. Back closes it before leaving the
 * screen. On first run, the XML preference defaults are written as well.
 */
package com.sybelor.teammaker.presentation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.model.AD_INTERSTITIAL_LOADED_FAIL
import com.sybelor.teammaker.model.AD_INTERSTITIAL_LOADED_SUCCESS
import com.sybelor.teammaker.model.BUY_ME_A_COFFEE
import com.sybelor.teammaker.model.CONTACT_US
import com.sybelor.teammaker.model.PRIVACY_POLICY
import com.sybelor.teammaker.model.URL
import com.sybelor.teammaker.model.WATCH_AD
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {
    /**
     * Because it is lazy, the root content view is looked up on first use, not when the activity
     * is constructed.
     */
    private val rootView by lazy { findViewById<View>(android.R.id.content) }
    /**
     * Null means no ad is ready: nothing has loaded yet, the last load failed, or the last ad was
     * used up.
     */
    private var mInterstitialAd : InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so the layout flags are on the root view before the layout
        // is inflated.
        setFullscreenMode()
        setContentView(R.layout.activity_main)
        // Preloads an ad without showing it, so a later "watch ad" tap can show it at once.
        initializeInterstitialAd(false)
        // With the drawer locked closed, the user cannot swipe it open. Code can still open it,
        // which onOptionsItemSelected does.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when(item.itemId) {
                    R.id.nav_privacy_policy ->{
                        Analytics.logEventWithoutParams(this@MainActivity, PRIVACY_POLICY)
                        val intent = Intent(this@MainActivity, ActivityWebView::class.java).apply {
                            putExtra(URL, getString(R.string.privacy_policy_url))
                        }
                        startActivity(intent)
                    }
                    R.id.nav_contact_us ->{
                        Analytics.logEventWithoutParams(this@MainActivity, CONTACT_US)
                        val intent = Intent(this@MainActivity, ContactUsActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_buy_me_a_coffee ->{
                        Analytics.logEventWithoutParams(this@MainActivity, BUY_ME_A_COFFEE)
                        val intent = Intent(this@MainActivity, ActivityWebView::class.java).apply {
                            putExtra(URL, getString(R.string.buy_me_a_coffee_url))
                        }
                        startActivity(intent)
                    }
                    R.id.nav_watch_ad ->{
                        Analytics.logEventWithoutParams(this@MainActivity, WATCH_AD)
                        // With no ad ready, a load is started with playOnLoad set, so the ad
                        // appears once it arrives. If the load fails, a toast is shown instead.
                        if (mInterstitialAd != null){
                            mInterstitialAd?.show(this@MainActivity)
                        } else {
                            initializeInterstitialAd(true)
                        }
                    }
                }
                // The drawer closes after every item, including ids that match no branch, and the
                // item is always reported as handled.
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                return true
            }
        })
        // With readAgain false, the defaults from the XML are applied only on the first run, so
        // later changes the user makes to the settings are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)
    }

    /**
     * The layout extends behind the status bar while the bars stay visible. LAYOUT_STABLE keeps
     * insets steady if the bars are hidden later.
     */
    fun setFullscreenMode() {
        val uiOptions = SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        rootView.systemUiVisibility = uiOptions
    }

    /**
     * Hides both the status bar and the navigation bar. With IMMERSIVE_STICKY, a swipe shows them
     * only for a moment, and they hide again without changing the flags.
     */
    fun setImmersiveMode() {
        val uiOptions = SYSTEM_UI_FLAG_LAYOUT_STABLE or
                SYSTEM_UI_FLAG_FULLSCREEN or
                SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                SYSTEM_UI_FLAG_LOW_PROFILE
        rootView.systemUiVisibility = uiOptions
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button toggles the drawer: it closes the drawer when it is open and opens it
        // otherwise.
        return if (item.itemId == android.R.id.home){
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)){
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Attached to each loaded ad in onAdLoaded. Both outcomes clear mInterstitialAd before
     * reloading, because initializeInterstitialAd starts a load only when no ad is held.
     */
    private val fullScreenContentCallback : FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // A shown interstitial cannot be shown again, so the reference is dropped first.
            mInterstitialAd = null
            Toast.makeText(this@MainActivity, getString(R.string.thank_you_smiley_face), Toast.LENGTH_SHORT).show()
            // Uses the default playOnLoad of false, so the next ad is preloaded silently and not
            // shown straight away.
            initializeInterstitialAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // An ad that failed to show can't be shown again, so it is dropped and the next one
            // preloaded.
            mInterstitialAd = null
            Toast.makeText(this@MainActivity, getString(R.string.couldnt_load_ad), Toast.LENGTH_SHORT).show()
            initializeInterstitialAd()
        }
    }

    /**
     * When an ad is already held, it is shown at once, whatever playOnLoad says. Only when the
     * field is null does this start an asynchronous load that later fills the field.
     */
    private fun initializeInterstitialAd(playOnLoad: Boolean = false){
        if (mInterstitialAd == null){
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this@MainActivity, getString(R.string.ad_interstitial_id), adRequest, object : InterstitialAdLoadCallback(){
                override fun onAdLoaded(ad: InterstitialAd) {
                    Analytics.logEventWithoutParams(this@MainActivity, AD_INTERSTITIAL_LOADED_SUCCESS)
                    mInterstitialAd = ad
                    mInterstitialAd?.fullScreenContentCallback = fullScreenContentCallback
                    // Shows the ad only when the load was started by a user tap. Preloads keep the
                    // ad for later.
                    if (playOnLoad) mInterstitialAd?.show(this@MainActivity)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Analytics.logEventWithoutParams(this@MainActivity, AD_INTERSTITIAL_LOADED_FAIL)
                    // The failure is sent to the crash reporter with the ad error code, so it
                    // appears there even though nothing is thrown.
                    CrashHandler.logException(Exception("initializeInterstitialAd: onAdFailedToLoad to load with code ${adError.code}"))
                    // The toast appears only for loads the user asked for. Silent preload failures
                    // are logged but not shown.
                    if (playOnLoad) Toast.makeText(this@MainActivity, getString(R.string.couldnt_load_ad), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            mInterstitialAd?.show(this)
        }
    }
}
