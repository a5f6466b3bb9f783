/*
 * Checks the select-players screen's counting rules and where making teams leads. A selection only
 * enables the button at an even count, and at most 22 players can be selected. After the progress
 * dialog, navigation goes to the sport survey when no sport is stored, to the list for basketball
 * and to the field for soccer. start() seeds players named "Player A" onward and launches
 * MainActivity. row() scrolls the list to a player by name before each tap, so long lists work.
 * Sport choice is read and written through the default shared preferences under "sport".
 */
package com.sybelor.teammaker

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.MainActivity
import com.sybelor.teammaker.presentation.adapters.SelectPlayerAdapter
import com.sybelor.teammaker.presentation.custom.RadioIndicatorButton
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectAndMakeTeamsTest {

    private lateinit var activity: MainActivity
    private lateinit var names: List<String>

    @Before
    fun dropStaleViewModelFactory() {
        // AndroidViewModelFactory keeps the application it was first made with in a static field,
        // so without this the sport survey of a later test would write to an earlier test's app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = closeDatabase()

    private fun start(count: Int) {
        // With 23 players the names run from "Player A" to "Player W". The stats cycle, for
        // example index 0 gives attack 1, defense 9 and stamina 2.
        names = (0 until count).map { "Player ${'A' + it}" }
        storePlayers(*Array(count) { Player(names[it], 1 + it % 9, 9 - it % 7, 2 + it % 5) })
        activity = launchApp()
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(activity)
    private fun button() = activity.findViewById<Button>(R.id.fragment_select_players_button_make_teams)
    private fun destination() = NavHostFragment.findNavController(
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).currentDestination?.id

    /** The row showing [name], scrolled into view. */
    private fun row(name: String): View {
        var holder: RecyclerView.ViewHolder? = null
        waitFor {
            idle(20)
            val list = activity.findViewById<RecyclerView>(R.id.fragment_select_players_recycler_view)
            // Searches by name among the adapter items, which need not all be Players. Matching by
            // name keeps lookups stable as rows reorder or scroll.
            val position = (list.adapter as SelectPlayerAdapter).getAdapterItems().indexOfFirst { (it as? Player)?.name == name }
            if (position >= 0) list.scrollToPosition(position)
            holder = if (position >= 0) list.findViewHolderForAdapterPosition(position) else null
            holder != null
        }
        return holder!!.itemView
    }

    /**
     * Each tap toggles that row. Tapping a selected name again deselects it.
     */
    private fun tap(names: List<String>) = names.forEach { row(it).performClick(); idle(150) }

    private fun highlighted(name: String) =
        (row(name).background as? ColorDrawable)?.color == activity.getColor(R.color.colorPlayerSelected)

    private fun makeTeams(players: List<String>, destinationId: Int) {
        tap(players)
        button().performClick()
        waitFor { destination() == destinationId }
    }

    private fun back() {
        activity.onBackPressed()
        waitFor { destination() == R.id.selectPlayersFragment }
    }

    @Test
    fun tappingRowsSelectsUpTo22PlayersAndLabelsTheButton() {
        start(23)
        // A single selected player cannot be split, so the button stays disabled.
        tap(names.take(1))
        assertTrue(highlighted(names[0]))
        assertFalse(button().isEnabled)

        tap(names.subList(1, 4))
        assertTrue(button().isEnabled)
        assertEquals("2 vs 2", button().text.toString())
        // Five is odd, so the button disables and drops its "x vs y" label. Tapping the fifth row
        // again deselects it and brings back "2 vs 2".
        tap(names.subList(4, 5))
        assertFalse(button().isEnabled)
        assertEquals("Make teams", button().text.toString())
        tap(names.subList(4, 5))
        assertFalse(highlighted(names[4]))
        assertEquals("2 vs 2", button().text.toString())

        // Rows 4 to 21 bring the total to 22 players, "11 vs 11". The 23rd tap is refused with a
        // toast and leaves the selection unchanged.
        tap(names.subList(4, 22))
        assertEquals("11 vs 11", button().text.toString())
        tap(names.subList(22, 23))
        assertEquals("You can select up to 22 players.", ShadowToast.getTextOfLatestToast())
        assertFalse(highlighted(names[22]))
        assertTrue(highlighted(names[21]))
        assertEquals("11 vs 11", button().text.toString())
    }

    @Test
    fun makeTeamsShowsProgressThenOpensSurveyFieldOrListBySport() {
        start(14)
        tap(names.take(4))
        button().performClick()
        // The progress dialog must be showing right after the press and gone once the survey
        // opens.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        waitFor { destination() == R.id.sportSurveyFragment }
        assertFalse(progress.isShowing)
        // Every split of the four selected players, each once.
        assertEquals(3, Equalizer.results!!.size)
        Equalizer.results!!.forEach { match ->
            assertEquals(names.take(4).toSet(), (match.teamA.players + match.teamB.players).map { it.name }.toSet())
        }

        back()
        prefs().edit().putString("sport", "SOCCER").commit()
        // After back(), the same four rows are tapped again and must lead to a result, so the
        // selection must be empty on return. With four players, SOCCER still opens the list
        // screen.
        makeTeams(names.take(4), R.id.resultListFragment)

        back()
        tap(names)
        // All 14 rows are selected, split into 7 per side.
        assertEquals("7 vs 7", button().text.toString())
        button().performClick()
        waitFor { destination() == R.id.resultFieldFragment }
        // The field layout has a seventh red slot for a 7-a-side match.
        assertNotNull(activity.findViewById<View>(R.id.fragment_result_field_soccer_player_red_7))
        // 14 players give a single greedy match, so the header carries no number.
        waitFor { activity.findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_header).text.toString() == "Best matchup" }
    }

    @Test
    fun sportSurveyEnablesDoneForOneSportAndStoresIt() {
        start(10)
        fun sport(id: Int) = activity.findViewById<RadioIndicatorButton>(id)
        val done = { activity.findViewById<Button>(R.id.fragment_select_sport_button_done) }

        makeTeams(names, R.id.sportSurveyFragment)
        // Done stays disabled until exactly one sport is picked. Picking basketball afterwards
        // unchecks soccer.
        assertFalse(done().isEnabled)
        sport(R.id.fragment_selection_sport_radio_button_soccer).performClick()
        assertTrue(done().isEnabled)
        sport(R.id.fragment_selection_sport_radio_button_basketball).performClick()
        assertFalse(sport(R.id.fragment_selection_sport_radio_button_soccer).isChecked)
        assertTrue(sport(R.id.fragment_selection_sport_radio_button_basketball).isChecked)
        done().performClick()
        waitFor { destination() == R.id.resultListFragment }
        assertEquals("BASKETBALL", prefs().getString("sport", null))

        back()
        // Removing the stored sport sends the next make-teams press back to the survey.
        prefs().edit().remove("sport").commit()
        makeTeams(names, R.id.sportSurveyFragment)
        sport(R.id.fragment_selection_sport_radio_button_soccer).performClick()
        done().performClick()
        waitFor { destination() == R.id.resultFieldFragment }
        assertEquals("SOCCER", prefs().getString("sport", null))
    }
}
