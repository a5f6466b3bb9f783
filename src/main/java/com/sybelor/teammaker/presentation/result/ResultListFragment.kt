/*
 * Shows the team combinations in Equalizer.results one at a time, lets the user step through them,
 * and lets them swap one player of each team to build and score their own match. currentMatchPos
 * drives displayTeams. That method reads and name-sorts the chosen match on the diskIO executor,
 * then posts the header, the balance percentage, the arrow states and both team lists to the main
 * thread. The two RecyclerView adapters are created on the first display and afterwards only
 * receive new player lists. Taps come back through onPlayerClicked, and once one player per team
 * is selected swapPlayers rebuilds both teams through Equalizer and shows them with
 * displayCustomMatch. init and reset clear the selections and return to the first combination.
 */
package com.sybelor.teammaker.presentation.result

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.updatePaddingRelative
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelor.teammaker.AppExecutors
import com.sybelor.teammaker.Equalizer
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.common.doOnApplyWindowInsets
import com.sybelor.teammaker.model.Match
import com.sybelor.teammaker.model.PLAYER_SWAP
import com.sybelor.teammaker.model.PLAYER_TAP
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.RESET_TEAMS
import com.sybelor.teammaker.model.RESULT_SCREEN_LIST
import com.sybelor.teammaker.presentation.adapters.PlayerResultAdapter
import com.sybelor.teammaker.presentation.adapters.Team
import com.sybelor.teammaker.presentation.adapters.Team.TEAM_A
import com.sybelor.teammaker.presentation.adapters.Team.TEAM_B
import com.sybelor.teammaker.presentation.common.custom.TopFadeEdgeNestedScrollView
import kotlin.math.pow

/**
 * Both team adapters are built with this fragment as their click handler and a Team value, so each
 * tap reports which side it came from.
 */
class ResultListFragment : Fragment(), PlayerResultAdapter.PlayerAdapterOnClickHandler {

    /**
     * Set in onViewCreated before init runs, because displayTeams queues its work on these
     * executors; reading it earlier throws since it is lateinit.
     */
    private lateinit var executors: AppExecutors

    /**
     * Reference to Equalizer.results taken once in onViewCreated; index 0 is the combination shown
     * first and after reset, and null counts as size 0 in every size check.
     */
    private var results: ArrayList<Match>? = null

    // When clicked, contains the player to swap.
    var playerTeamAToSwap: Player? = null
    /**
     * At most one selected player per team; when both are non-null swapPlayers runs and clears
     * them, and init clears them together with the adapters' highlighted player.
     */
    var playerTeamBToSwap: Player? = null

    // The teams displayed with the best combination found.
    private var playersTeamA: ArrayList<Player>? = null
    /**
     * Written on the diskIO thread in displayTeams, each time replaced by the current match's
     * player list after sorting by name; only the first display hands them to newly created
     * adapters.
     */
    private var playersTeamB: ArrayList<Player>? = null

    /**
     * Index into results of the combination on screen, kept within 0 to size minus 1 by showNext
     * and showPrevious and set back to 0 by init; a swapped custom match leaves it unchanged.
     */
    private var currentMatchPos = 0

    /**
     * Context from onAttach, used for the dialog, toasts, analytics and both adapters.
     */
    private lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context

        // Logs the list result screen each time the fragment attaches.
        Analytics.logEventWithoutParams(context, RESULT_SCREEN_LIST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds the top system window inset to the anchor's original top padding so the header sits
        // below the status bar; starting from initialPadding keeps repeated inset dispatches from
        // stacking.
        requireView().findViewById<FrameLayout>(R.id.fragment_result_layout_top_anchor).doOnApplyWindowInsets { view, windowInsets, initialPadding ->
            view.updatePaddingRelative(top = initialPadding.top + windowInsets.systemWindowInsetTop)
        }

        // Must come before init, which reaches displayTeams and queues work on these executors.
        executors = (requireActivity().application as TeamMakerApplication).executors

        results = Equalizer.results
        // Init view
        init()

        requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).setOnClickListener { showPrevious() }
        requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).setOnClickListener { showNext() }
        // Reset returns to the first generated combination and discards any swap the user made.
        requireView().findViewById<ImageView>(R.id.fragment_result_image_view_reset).setOnClickListener { reset() }

        // Displays a dialog to inform the user how to edit the teams.
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean(getString(R.string.preference_edit_teams_dialog_key), false)) {
            // The preference defaults to false, so the dialog appears on every view creation until
            // the user ticks the box and confirms.
            showEditTeamsDialog()
        }
    }

    /**
     * Displays a dialog to inform the user how to edit the teams.
     */
    private fun showEditTeamsDialog() {
        val editTeamDialogBuilder = AlertDialog.Builder(mContext)
        editTeamDialogBuilder.setTitle(getString(R.string.information))
        editTeamDialogBuilder.setMessage(getString(R.string.edit_teams_dialog_message))
        val alertDialogViewEditTeam =
            View.inflate(mContext, R.layout.layout_dont_show_this_again, null)
        editTeamDialogBuilder.setView(alertDialogViewEditTeam)
        // Not cancelable, so the dialog can only be left through the positive button, which is
        // where the checkbox is read.
        editTeamDialogBuilder.setCancelable(false)
        editTeamDialogBuilder.setPositiveButton(R.string.got_it) { _, _ ->
            val checkIfDontShowAgain =
                alertDialogViewEditTeam.findViewById<CheckBox>(R.id.layout_dont_show_this_again_check_box)
            // The preference is written only when the box is ticked; leaving it unticked brings
            // the dialog back next time.
            if (checkIfDontShowAgain.isChecked)
                PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putBoolean(getString(R.string.preference_edit_teams_dialog_key), true)
                    .apply()
        }
        val editTeamDialog = editTeamDialogBuilder.create()
        editTeamDialog.show()
    }

    // Init view - Display first combination
    private fun init() {

        // With more than one combination both arrows are shown and enabled; with zero or one they
        // are hidden and disabled, as swapPlayers also does once a custom match is shown.
        if (results?.size ?: 0 > 1) {
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).isEnabled = true
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).isEnabled = true
        } else {
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).isEnabled = false

        }

        // Starting again at the best combination with no selection lets init serve both the first
        // display and reset.
        currentMatchPos = 0

        // The adapter's highlighted player is cleared too; on the first call no adapter is set
        // yet, so the as? casts give null and nothing is assigned.
        playerTeamAToSwap = null

        (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = null
        playerTeamBToSwap = null
        (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = null

        // Display the teams
        displayTeams()
    }

    /**
     * Display the next match combination.
     */
    private fun showNext() {
        // Advances only while a later combination exists; for example, with 3 results position 2
        // stays 2 and the toast appears. The teams are redisplayed either way.
        if (currentMatchPos < ((results?.size ?: 0) - 1))
            currentMatchPos++
        else
            Toast.makeText(mContext, getString(R.string.no_more_combinations), Toast.LENGTH_SHORT).show()
        displayTeams()
    }

    /**
     * Display the previous match combination.
     */
    private fun showPrevious() {
        // Stops at 0 without a message, and displayTeams still refreshes the view.
        if (currentMatchPos > 0)
            currentMatchPos--
        displayTeams()
    }

    /**
     * Display the teams of the current combination.
     */
    private fun displayTeams() {

        // Reset is offered only away from the first combination; swapPlayers shows it separately
        // for custom matches.
        requireView().findViewById<ImageView>(R.id.fragment_result_image_view_reset).visibility =
            if (currentMatchPos > 0) View.VISIBLE else View.GONE

        // Sorting and reading the match happen on diskIO. Every view change is posted back to
        // mainThread, and the index is read when the task is queued, so overlapping taps each
        // show one whole combination.
        val matchPos = currentMatchPos
        executors.diskIO.execute {
            // Get the current match combination
            val match = results?.get(matchPos)

            // Get the teams
            val teamA = match?.teamA
            val teamB = match?.teamB

            // sortBy sorts the list returned by teamA.players in place by name, so both adapters
            // receive name-ordered lists.
            playersTeamA = teamA?.players
            playersTeamA?.sortBy { it.name }
            playersTeamB = teamB?.players
            playersTeamB?.sortBy { it.name }

            executors.mainThread.execute {
                // The screen may have been left while the match was read.
                if (view == null) return@execute
                // Update the header
                if ((results?.size ?: 0) > 1) {
                    // With several results the header shows the 1-based position, for example
                    // matchPos 2 displays 3; a single result gets the plain best-matchup title.
                    requireView().findViewById<TextView>(R.id.fragment_result_text_view_header).text =
                        String.format(getString(R.string.best_matchup_format), "${matchPos + 1}")
                } else {
                    requireView().findViewById<TextView>(R.id.fragment_result_text_view_header).text =
                        getString(R.string.best_matchup)
                }

                // Display the match coefficient
                val matchCoefficient = match?.coefficient ?: 0.0
                // A null match falls back to coefficient 0.0, which getMatchBalance shows as 100.
                requireView().findViewById<TextView>(R.id.fragment_result_text_view_score).text =
                    String.format(getString(R.string.format_percentage), getMatchBalance(matchCoefficient))

                // Check if we should enable the previous button
                requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).isEnabled =
                    matchPos > 0

                // Check if we should enable the next button
                requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).isEnabled =
                    matchPos + 1 < (results?.size ?: 0)

                // Display the teams

                // Display or refresh team A
                if (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview).adapter == null) {

                    // On the first display only, the pool for view type 0 keeps as many recycled
                    // rows as team A has players, or 11 when that size is unknown.
                    requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview).recycledViewPool.setMaxRecycledViews(
                        0,
                        teamA?.players?.size ?: 11
                    )

                    val adapter = PlayerResultAdapter(
                        mContext,
                        this,
                        playersTeamA,
                        TEAM_A
                    )

                    // Setting the adapter and scheduling the layout animation happen once; later
                    // displays take the else branch and pass the new list to setPlayerData without
                    // animating.
                    requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview).adapter =
                        adapter

                    // Apply the layout animation
                    requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)
                        .scheduleLayoutAnimation()
                } else {
                    // The adapter is already created, update the data of the adapter
                    (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as? PlayerResultAdapter)
                        ?.setPlayerData(match?.teamA?.players)
                }

                // Display or refresh team B
                if (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview).adapter == null) {

                    requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview).recycledViewPool.setMaxRecycledViews(
                        0,
                        teamA?.players?.size ?: 11
                    )

                    // Same first-display setup as team A, but tagged TEAM_B so taps in this list
                    // reach onPlayerClicked as team B.
                    val adapter = PlayerResultAdapter(
                        mContext,
                        this,
                        playersTeamB,
                        TEAM_B
                    )

                    requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview).adapter =
                        adapter

                    // Apply the layout animation
                    requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)
                        .scheduleLayoutAnimation()
                } else {
                    // The adapter is already created, update the data of the adapter
                    (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as? PlayerResultAdapter)
                        ?.setPlayerData(match?.teamB?.players)
                }

                // Scroll to top
                requireView().findViewById<TopFadeEdgeNestedScrollView>(R.id.fragment_result_cards_container).smoothScrollTo(0, 0)
            }
        }
    }

    override fun onPlayerClicked(player: Player?, team: Team) {
        Analytics.logEventWithoutParams(mContext, PLAYER_TAP)
        // Tapping the selected player of the same team again unselects it, and tapping another
        // player of that team replaces the selection. For example, player X in A and then player Y
        // in B leads to a swap.
        if (playerTeamAToSwap == player && team == TEAM_A) {
            // Unselect the player
            playerTeamAToSwap = null
            (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = null
        } else if (playerTeamBToSwap == player && team == TEAM_B) {
            // Unselect the player
            playerTeamBToSwap = null
            (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = null
        } else if (team == TEAM_A) {
            // A player of team A has been clicked
            playerTeamAToSwap = player
            (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = player
        } else {
            // A player of team B has been clicked
            playerTeamBToSwap = player
            (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as? PlayerResultAdapter)?.currentSelectedPlayer = player
        }

        // A swap needs one selection on each side; otherwise only the tapped team's list is
        // refreshed so its highlight changes.
        if (playerTeamAToSwap != null && playerTeamBToSwap != null)
            swapPlayers()
        else {
            if (team == TEAM_A)
                (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter)?.notifyDataSetChanged()
            else
                (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter)?.notifyDataSetChanged()

        }
    }

    /**
     * Swap the selected playerTeamA  with playerTeamB and display the new match combination
     */
    private fun swapPlayers() {
        Analytics.logEventWithoutParams(mContext, PLAYER_SWAP)
        // The players come from what the adapters currently show, so a swap can build on an
        // earlier swap rather than on results.
        val playersA =
            (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as PlayerResultAdapter?)?.getPlayerList()
        val playersB =
            (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as PlayerResultAdapter?)?.getPlayerList()

        // Runs only if both selected players are in the displayed lists; otherwise nothing happens
        // and the selections stay.
        if (playersA?.contains(playerTeamAToSwap) == true && playersB?.contains(
                playerTeamBToSwap
            ) == true
        ) {
            // Create new lists from the players of team A and B
            val newTeamA = ArrayList(playersA)
            val newTeamB = ArrayList(playersB)
            // The copies are edited, and each selected player takes the other's index. For
            // example, A at index 1 and B at index 3 make newTeamA[1] hold B and newTeamB[3] hold
            // A.
            val posPlayerA = newTeamA.indexOf(playerTeamAToSwap)
            // Swap player A with player B in team A
            newTeamA[posPlayerA] = playerTeamBToSwap as Player
            val posPlayerB = newTeamB.indexOf(playerTeamBToSwap)
            // Swap player B with player A in team B
            newTeamB[posPlayerB] = playerTeamAToSwap as Player
            // Build team A and B
            val team1 = Equalizer.buildTeamFromPlayerList(newTeamA)
            val team2 = Equalizer.buildTeamFromPlayerList(newTeamB)
            // Calculate the coefficient of the new match
            val matchCoefficient =
                Equalizer.getMatchCoefficient(
                    Pair(team1, team2)
                )
            // The new match is not added to results, so reset brings back the generated
            // combinations.
            val matchSwap = Match(team1, team2, matchCoefficient)

            // Reset all
            playerTeamBToSwap = null
            // Selections are cleared so the next tap starts a new pair. The arrows are hidden
            // because a custom match has no position in results, and reset becomes the way back.
            playerTeamAToSwap = null
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_previous).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).visibility = View.INVISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_image_button_next).isEnabled = false
            requireView().findViewById<ImageView>(R.id.fragment_result_image_view_reset).visibility = View.VISIBLE

            displayCustomMatch(matchSwap)
        }
    }

    /**
     * Display a custom match created by the user
     */
    private fun displayCustomMatch(matchSwap: Match?) {

        // Unlike displayTeams, this runs on the caller's thread, and it neither sorts the lists
        // nor changes currentMatchPos.
        requireView().findViewById<TextView>(R.id.fragment_result_text_view_header).text =
            getString(R.string.your_macthup)

        val matchCoefficient = matchSwap?.coefficient ?: 0.0

        requireView().findViewById<TextView>(R.id.fragment_result_text_view_score).text =
            String.format(getString(R.string.format_percentage), getMatchBalance(matchCoefficient))
        (requireView().findViewById<RecyclerView>(R.id.team_a_recyclerview)?.adapter as? PlayerResultAdapter)?.setPlayerData(
            matchSwap?.teamA?.players
        )

        (requireView().findViewById<RecyclerView>(R.id.team_b_recyclerview)?.adapter as? PlayerResultAdapter)?.setPlayerData(
            matchSwap?.teamB?.players
        )
    }

    /**
     * Display the best combination found.
     */
    private fun reset() {
        // Logs the reset before the view returns to the first combination.
        Analytics.logEventWithoutParams(mContext, RESET_TEAMS)
        // Hidden before init runs; displayTeams also hides it at position 0.
        requireView().findViewById<ImageView>(R.id.fragment_result_image_view_reset).visibility = View.GONE
        init()
    }

    /**
     * Get the match balance for a match coefficient
     * @param matchCoefficient The match coefficient
     * @return The match balance for a match coefficient
     */
    fun getMatchBalance(matchCoefficient: Double): String {
        // Squared distance of the coefficient from 324.51 as a percentage of 324.51 squared,
        // truncated by toInt. Coefficient 0 gives 100, 162.255 gives 25 and 324.51 gives 0, while
        // values above 324.51 raise the result again.
        return ((324.51 - matchCoefficient).pow(2) * 100 / 324.51.pow(2)).toInt()
            .toString()
    }
}
