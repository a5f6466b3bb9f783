/*
 * Robolectric tests of the main screen's navigation drawer and the features it opens: web pages,
 * the contact form, the rewarded ad, analytics and crash logging. Each test starts the app with
 * launchApp and picks items through the NavigationView menu. It then checks the intents that were
 * started, the dialogs shown, the latest toast, and the event, log and document lists read back
 * from the Firebase analytics, crashlytics and firestore instances. closeDatabase runs after every
 * test.
 */
package com.sybelor.teammaker

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.presentation.ActivityWebView
import com.sybelor.teammaker.presentation.ContactUsActivity
import com.sybelor.teammaker.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    @After
    fun tearDown() = closeDatabase()

    /**
     * performIdentifierAction runs the same handler a tap on the menu item would, without the
     * drawer having to be open.
     */
    private fun MainActivity.chooseInDrawer(itemId: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
        waitFor { true }
    }

    /**
     * Just the event names, in logging order, without their parameter bundles.
     */
    private fun events() = FirebaseAnalytics.getInstance(RuntimeEnvironmentApp()).events.map { it.first }

    @Test
    fun homeButtonOpensDrawerAndBackClosesIt() {
        val activity = launchApp()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = activity.findViewById<Toolbar>(R.id.fragment_select_players_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        // Nothing is drawn here, so the drawer's slide is moved on by hand, as each frame does.
        waitFor { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }

        // With the drawer open, back is expected only to close it and not to finish the activity.
        activity.onBackPressed()
        waitFor { drawer.computeScroll(); !drawer.isDrawerVisible(GravityCompat.START) }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun privacyPolicyAndBuyMeACoffeeOpenTheirPages() {
        val activity = launchApp()
        // Each menu id is paired with the string resource of the URL its page should load.
        for ((item, url) in listOf(R.id.nav_privacy_policy to R.string.privacy_policy_url, R.id.nav_buy_me_a_coffee to R.string.buy_me_a_coffee_url)) {
            activity.chooseInDrawer(item)
            // nextStartedActivity removes the intent it returns, so each loop pass reads the one
            // its own item started.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(ActivityWebView::class.java.name, intent.component!!.className)
            // The captured intent is replayed into a real ActivityWebView so that its url extra
            // reaches the WebView.
            val page = Robolectric.buildActivity(ActivityWebView::class.java, intent).setup().get()
            val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // The shadow records the last URL handed to loadUrl.
            assertEquals(activity.getString(url), shadowOf(webView).lastLoadedUrl)
            page.onBackPressed()
            assertTrue(page.isFinishing)
        }
        // containsAll is used because other events, such as ad loads, are logged as well.
        assertTrue(events().containsAll(listOf("privacy_policy", "buy_me_a_coffee")))
    }

    @Test
    fun contactUsRefusesEmptyMessageAndNoNetworkThenStoresTheMessage() {
        val activity = launchApp()
        activity.chooseInDrawer(R.id.nav_contact_us)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ContactUsActivity::class.java.name, intent.component!!.className)
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java, intent).setup().get()
        val submit = contact.findViewById<Button>(R.id.button_submit)

        // With both fields empty, the form is refused before any network check.
        submit.performClick()
        assertEquals(contact.getString(R.string.message_cant_be_empty), ShadowToast.getTextOfLatestToast())

        val connectivity = shadowOf(contact.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // No active network, so a filled-in form is still refused, this time for lack of a
        // connection.
        connectivity.setActiveNetworkInfo(null)
        contact.findViewById<EditText>(R.id.et_email).setText("coach@example.com")
        contact.findViewById<EditText>(R.id.et_message).setText("Great app")
        submit.performClick()
        assertEquals(contact.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())

        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Reporting a network with wifi transport lets the third submit go through.
        connectivity.setNetworkCapabilities(null, wifi)
        submit.performClick()
        // While the message is being sent, the button and the message field are disabled.
        assertFalse(submit.isEnabled)
        assertFalse(contact.findViewById<EditText>(R.id.et_message).isEnabled)
        // The activity finishes once the message has been stored.
        waitFor { contact.isFinishing }
        assertEquals(contact.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast())
        val stored = FirebaseFirestore.getInstance().collection("contact_us").documents.values
        // Map equality means the stored document holds exactly these two fields.
        assertTrue(stored.contains(hashMapOf("email" to "coach@example.com", "message" to "Great app")))
    }

    @Test
    fun watchAdShowsTheInterstitialAndThanksOnceItIsClosed() {
        val activity = launchApp()
        activity.chooseInDrawer(R.id.nav_watch_ad)
        // The shown interstitial is read back as the latest dialog.
        val ad: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)

        // Counted before closing so that the reload after dismissal shows up as exactly one more
        // load.
        val loaded = events().count { it == "ad_interstitial_loaded_success" }
        ad.dismiss()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.thank_you_smiley_face) }
        // Closing the ad triggers one new load.
        assertEquals(loaded + 1, events().count { it == "ad_interstitial_loaded_success" })
        assertTrue(events().contains("watch_ad"))

        // An ad that fails to show is dropped with a message, and a fresh one is loaded.
        val spent = ReflectionHelpers.getField<InterstitialAd>(activity, "mInterstitialAd")
        // The failure callback is invoked directly on the ad held in the mInterstitialAd field, as
        // the SDK would call it on a failed show.
        spent.fullScreenContentCallback!!.onAdFailedToShowFullScreenContent(AdError(1, "expired"))
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.couldnt_load_ad) }
        assertEquals(loaded + 2, events().count { it == "ad_interstitial_loaded_success" })
        // The field now holds a newly loaded ad and no longer the failed one.
        assertTrue(spent !== ReflectionHelpers.getField<InterstitialAd>(activity, "mInterstitialAd"))
    }

    @Test
    fun analyticsAndCrashLinesReachTheirServices() {
        val context = RuntimeEnvironmentApp()
        // The sport choice goes into the event's bundle under SPORT_CHOICE_SPORT_KEY.
        Analytics.logEventWithParams(context, Analytics.SPORT_SELECTION_EVENT, "SOCCER")
        val (name, params) = FirebaseAnalytics.getInstance(context).events.last()
        assertEquals("sport_selection" to "SOCCER", name to (params as Bundle).getString(Analytics.SPORT_CHOICE_SPORT_KEY))

        val before = FirebaseAnalytics.getInstance(context).events.size
        // A null context logs nothing, so the event count stays the same.
        Analytics.logEventWithoutParams(null, "make_teams")
        assertEquals(before, FirebaseAnalytics.getInstance(context).events.size)

        val error = Exception("boom")
        CrashHandler.logEvent("MainActivity", "Player count: 3")
        CrashHandler.logException(error)
        // logEvent joins the tag and the message with " -> ".
        assertEquals("MainActivity -> Player count: 3", FirebaseCrashlytics.getInstance().logs.last())
        // Checked by identity: the very exception object passed in is recorded.
        assertTrue(FirebaseCrashlytics.getInstance().exceptions.last() === error)
    }

    /**
     * Returns the Robolectric application; the Suppress allows a function name that starts with a
     * capital letter.
     */
    @Suppress("FunctionName")
    private fun RuntimeEnvironmentApp(): Context = org.robolectric.RuntimeEnvironment.getApplication()
}
