/*
 * Covers the two result screens: the list used for basketball and the soccer field used for
 * soccer. makeTeams() seeds players once, selects them all and presses the make-teams button. The
 * expected teams are read from the shared Equalizer.results through match(). balance() recomputes
 * the "% balanced" label from Equalizer's coefficient, so the screens are checked against the same
 * numbers. leaveRightAfter() goes back while a page change or swap is still pending, then lets the
 * disk executor and the main looper run. It checks that nothing delayed pulls navigation off the
 * select-players screen.
 */
package com.sybelor.teammaker

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.TextSwitcher
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.model.Match
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.MainActivity
import com.sybelor.teammaker.presentation.adapters.SelectPlayerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewAnimator
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlin.math.pow

/**
 * The SyncedTextSwitcher shadow is registered for the whole class, so every TextSwitcher on the
 * result screens uses it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ResultScreensTest.SyncedTextSwitcher::class])
class ResultScreensTest {

    /**
     * Robolectric's ViewAnimator shadow tracks the shown child on its own, while the real
     * TextSwitcher.setText reads the real field to pick the next child, so names would land in
     * hidden children. This keeps the field in step.
     */
    @Implements(TextSwitcher::class)
    class SyncedTextSwitcher : ShadowViewAnimator() {
        override fun setDisplayedChild(whichChild: Int) {
            super.setDisplayedChild(whichChild)
            // This runs after super so both the shadow's index and the real view's field hold the
            // same child.
            ReflectionHelpers.setField(realView, "mWhichChild", whichChild)
        }
    }

    private lateinit var activity: MainActivity
    /**
     * Set on the first makeTeams call and kept for later calls in the same test, which reselect
     * these same players.
     */
    private lateinit var players: List<Player>

    @After
    fun tearDown() = closeDatabase()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(activity)
    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /** Waits for the header, which the screens set once their background work posts back. */
    private fun header(id: Int, expected: String) = waitFor { text(id) == expected }
    private fun destination() = navController().currentDestination?.id
    private fun balance(teamA: List<Player>, teamB: List<Player>): String {
        val coefficient = Equalizer.getMatchCoefficient(Pair(
            Equalizer.buildTeamFromPlayerList(ArrayList(teamA)), Equalizer.buildTeamFromPlayerList(ArrayList(teamB))))
        // The coefficient is squared against 324.51 and scaled to a percentage, then truncated. A
        // coefficient of 0 gives "100% balanced". A coefficient of 32.451 gives 0.9² × 100 = "81%
        // balanced".
        return "${((324.51 - coefficient).pow(2) * 100 / 324.51.pow(2)).toInt()}% balanced"
    }

    /** Stores players whose defense goes 1 to [count], then selects all of them and makes teams. */
    private fun makeTeams(count: Int, sport: String, destinationId: Int) {
        // Only the first call seeds, launches and stores the sport. Later calls reuse the running
        // activity and just reselect the players, which relies on the selection being empty again
        // after coming back.
        if (!::activity.isInitialized) {
            // Ids run from 1, so with count = 4 the names are "Aname" to "Dname". Defense equals
            // the id. Attack is 9 - id % 4, for example 8 for id 1, and stamina is 3 + id % 5.
            players = (1..count).map { Player(it, "${'A' + it - 1}name", 9 - it % 4, it, 3 + it % 5, null) }
            storePlayers(*players.toTypedArray())
            activity = launchApp()
            // commit() writes synchronously, so the sport is stored before any button press reads
            // it.
            prefs().edit().putString("sport", sport).commit()
        }
        players.forEach { player ->
            var holder: RecyclerView.ViewHolder? = null
            waitFor {
                idle(20)
                val list = view<RecyclerView>(R.id.fragment_select_players_recycler_view)
                // Finds the player by equality with the seeded value and scrolls to it. The holder
                // may still be missing until layout runs, so the block retries.
                val position = (list.adapter as SelectPlayerAdapter).getAdapterItems().indexOf(player)
                if (position >= 0) list.scrollToPosition(position)
                holder = if (position >= 0) list.findViewHolderForAdapterPosition(position) else null
                holder != null
            }
            holder!!.itemView.performClick()
            // Gives each selection's UI updates time to run before the next row is tapped.
            idle(150)
        }
        view<Button>(R.id.fragment_select_players_button_make_teams).performClick()
        waitFor { destination() == destinationId }
        idle(20)
    }

    private fun tap(id: Int) = view<View>(id).performClick().also { idle(20) }
    private fun navController() = NavHostFragment.findNavController(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)

    /** Leaves the screen right after [taps], before the work they started comes back to it. */
    private fun leaveRightAfter(taps: () -> Unit) {
        taps()
        activity.onBackPressed()
        // Finishes the back navigation's fragment transaction now, so the result screen is already
        // gone when pending work comes back.
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
        // Posts a task to diskIO and blocks until it has run, so that executor has reached the
        // work queued ahead of it by the taps.
        val drained = CountDownLatch(1)
        TeamMakerApplication.get().executors.diskIO.execute { drained.countDown() }
        drained.await()
        // Runs the main looper past the swap duration, so any posted result or swap callback fires
        // while the select-players screen is showing. The assertion then confirms none of them
        // navigated away.
        idle(activity.resources.getInteger(R.integer.swap_duration_milliseconds) + 100L)
        assertEquals(R.id.selectPlayersFragment, destination())
    }
    /**
     * Reads Equalizer's shared results, which hold the matches of the last makeTeams run.
     */
    private fun match(i: Int): Match = Equalizer.results!![i]

    @Test
    fun resultListPagesSwapsResetsAndRemembersTheDialogChoice() {
        makeTeams(4, "BASKETBALL", R.id.resultListFragment)
        // On a first visit with no stored preference, the latest dialog is the swap hint.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Tap a player of each team to swap them.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.findViewById<CheckBox>(R.id.layout_dont_show_this_again_check_box)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(20)
        assertFalse(dialog.isShowing)
        assertTrue(prefs().getBoolean(activity.getString(R.string.preference_edit_teams_dialog_key), false))

        fun shows(teamA: List<Player>, teamB: List<Player>) {
            assertEquals(teamA.map { it.name }.sorted(), shownTexts(view(R.id.team_a_recyclerview)).sorted())
            assertEquals(teamB.map { it.name }.sorted(), shownTexts(view(R.id.team_b_recyclerview)).sorted())
            assertEquals(balance(teamA, teamB), text(R.id.fragment_result_text_view_score))
        }

        header(R.id.fragment_result_text_view_header, "Best matchup #1")
        shows(match(0).teamA.players, match(0).teamB.players)
        tap(R.id.fragment_result_image_button_next)
        tap(R.id.fragment_result_image_button_next)
        header(R.id.fragment_result_text_view_header, "Best matchup #3")
        tap(R.id.fragment_result_image_button_next)
        // Four players give only three matches, so a third "next" from #3 shows the toast instead
        // of moving on.
        assertEquals("No more combinations", ShadowToast.getTextOfLatestToast())
        tap(R.id.fragment_result_image_button_previous)
        header(R.id.fragment_result_text_view_header, "Best matchup #2")
        shows(match(1).teamA.players, match(1).teamB.players)

        // Holder position 0 of each team list is clicked, so this assumes each list shows its
        // alphabetically first name at the top.
        val a = match(1).teamA.players.minByOrNull { it.name }!!
        val b = match(1).teamB.players.minByOrNull { it.name }!!
        view<RecyclerView>(R.id.team_a_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        view<RecyclerView>(R.id.team_b_recyclerview).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(20)
        header(R.id.fragment_result_text_view_header, "Your matchup")
        shows(match(1).teamA.players - a + b, match(1).teamB.players - b + a)
        // While a custom swap is showing, paging is hidden until reset.
        assertEquals(View.INVISIBLE, view<View>(R.id.fragment_result_image_button_next).visibility)
        assertEquals(View.INVISIBLE, view<View>(R.id.fragment_result_image_button_previous).visibility)

        tap(R.id.fragment_result_image_view_reset)
        header(R.id.fragment_result_text_view_header, "Best matchup #1")
        shows(match(0).teamA.players, match(0).teamB.players)
        assertEquals(View.VISIBLE, view<View>(R.id.fragment_result_image_button_next).visibility)

        // A second visit does not show the dialog again: the last dialog is the progress one.
        activity.onBackPressed()
        waitFor { destination() == R.id.selectPlayersFragment }
        makeTeams(4, "BASKETBALL", R.id.resultListFragment)
        // With the preference now true, no hint AlertDialog is shown this time.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        leaveRightAfter { view<View>(R.id.fragment_result_image_button_next).performClick() }
    }

    @Test
    fun soccerFieldShowsEveryPlayerInItsSlotPagesSwapsAndResets() {
        makeTeams(10, "SOCCER", R.id.resultFieldFragment)
        fun slot(team: String, n: Int) = view<View>(activity.resources.getIdentifier(
            "fragment_result_field_soccer_player_${team}_$n", "id", activity.packageName))
        fun slotName(team: String, n: Int) = slot(team, n).findViewById<TextView>(R.id.layout_result_player_text_view_name).text.toString()
        // Slots are filled from the highest defense down.
        fun shows(teamA: List<Player>, teamB: List<Player>) {
            // red_i and blue_i correspond to index i - 1 in each team's defense-descending order,
            // and the red slot's initial is the first letter of the name.
            teamA.sortedByDescending { it.defense }.forEachIndexed { i, p ->
                assertEquals(p.name, slotName("red", i + 1))
                assertEquals(p.name.take(1), slot("red", i + 1).findViewById<TextView>(R.id.layout_result_player_text_view_initial).text.toString())
            }
            teamB.sortedByDescending { it.defense }.forEachIndexed { i, p -> assertEquals(p.name, slotName("blue", i + 1)) }
            assertEquals(balance(teamA, teamB), text(R.id.fragment_result_field_soccer_text_view_score))
        }

        // The first soccer match must place all ten seeded players, each in one team.
        assertEquals(players.toSet(), (match(0).teamA.players + match(0).teamB.players).toSet())
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")
        shows(match(0).teamA.players, match(0).teamB.players)
        tap(R.id.fragment_result_field_soccer_image_button_next)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #2")
        shows(match(1).teamA.players, match(1).teamB.players)
        tap(R.id.fragment_result_field_soccer_image_button_previous)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")

        // A pick is dropped when another match is shown, so one more tap there swaps nothing.
        val kept = match(0).teamA.players.first { it in match(1).teamA.players }
        // The picked player is on team A in both match 0 and match 1. If the pick wrongly survived
        // paging, tapping blue_1 on match 1 would swap it and change the header.
        slot("red", match(0).teamA.players.sortedByDescending { it.defense }.indexOf(kept) + 1).performClick()
        tap(R.id.fragment_result_field_soccer_image_button_next)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #2")
        // This tap alone must not swap, so after the swap delay the header still reads "#2".
        slot("blue", 1).performClick()
        idle(activity.resources.getInteger(R.integer.swap_duration_milliseconds) + 100L)
        assertEquals("Best matchup #2", text(R.id.fragment_result_field_soccer_text_view_header))
        tap(R.id.fragment_result_field_soccer_image_button_previous)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")

        val a = match(0).teamA.players.maxByOrNull { it.defense }!!
        val b = match(0).teamB.players.maxByOrNull { it.defense }!!
        slot("red", 1).performClick()
        slot("blue", 1).performClick()
        idle(activity.resources.getInteger(R.integer.swap_duration_milliseconds) + 100L)
        header(R.id.fragment_result_field_soccer_text_view_header, "Your matchup")
        assertEquals(b.name, slotName("red", 1))
        assertEquals(a.name, slotName("blue", 1))
        assertEquals(balance(match(0).teamA.players - a + b, match(0).teamB.players - b + a), text(R.id.fragment_result_field_soccer_text_view_score))
        assertEquals(View.VISIBLE, view<View>(R.id.fragment_result_field_soccer_image_view_reset).visibility)

        tap(R.id.fragment_result_field_soccer_image_view_reset)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")
        shows(match(0).teamA.players, match(0).teamB.players)

        // Back from another screen, the field's new view is filled again.
        navController().navigate(R.id.sportSurveyFragment)
        waitFor { destination() == R.id.sportSurveyFragment }
        activity.onBackPressed()
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")
        shows(match(0).teamA.players, match(0).teamB.players)

        leaveRightAfter { view<View>(R.id.fragment_result_field_soccer_image_button_next).performClick() }
        // Reselects all ten players on the same activity, then leaveRightAfter checks that a
        // pending slot swap is also dropped.
        makeTeams(10, "SOCCER", R.id.resultFieldFragment)
        header(R.id.fragment_result_field_soccer_text_view_header, "Best matchup #1")
        leaveRightAfter { slot("red", 1).performClick(); slot("blue", 1).performClick() }
    }
}

