/*
 * Launches the app on an empty database. It checks that the start screen is the select-players
 * fragment, showing the empty-list text with the list hidden.
 */
package com.sybelor.teammaker

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.sybelor.teammaker.presentation.selectplayers.SelectPlayersFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun launcherOpensSelectPlayersWithEmptyListText() {
        val activity = launchApp()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        waitFor { activity.findViewById<TextView>(R.id.fragment_select_players_text_view_empty_list).visibility == View.VISIBLE }

        assertTrue(host.childFragmentManager.primaryNavigationFragment is SelectPlayersFragment)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.fragment_select_players_recycler_view).visibility)
        // Prints the first screen's texts for inspection. Nothing is asserted on this output.
        println("First screen shows: " + shownTexts(activity.findViewById<FragmentContainerView>(R.id.nav_host_fragment)))
    }
}
