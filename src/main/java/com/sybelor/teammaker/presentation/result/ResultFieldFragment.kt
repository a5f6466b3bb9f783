/*
 * Shows the matchups from Equalizer.results on a soccer-field layout and lets the user swap one
 * player from each team by tapping them. displayMatch sorts both teams by defense on the disk
 * executor. Then, on the main thread, it fills the header, the balance score and the numbered slot
 * views through displayTeams and populatePlayerData. viewToPlayerMap ties each slot's view id to
 * the player drawn in it; taps find players through it, and a slot whose player has not changed is
 * skipped. Once both teams have a pick, swapPlayers builds a new Match, displayCustomMatch
 * installs its lists, and performSwap animates the two slot views across before their ids are
 * exchanged and the teams are redrawn.
 */
package com.sybelor.teammaker.presentation.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import com.sybelor.teammaker.AppExecutors
import com.sybelor.teammaker.Equalizer
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.model.Match
import com.sybelor.teammaker.model.PLAYER_SWAP
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.RESET_TEAMS
import com.sybelor.teammaker.model.RESULT_SCREEN_SOCCER_FIELD
import com.sybelor.teammaker.presentation.MainActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import kotlin.math.pow

class ResultFieldFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Slot view ids are found by name: this base, a team part and a 1-based position, so team
         * B's first player uses fragment_result_field_soccer_player_blue_1.
         */
        const val PLAYER_LAYOUT_RESOURCE_ID_BASE = "fragment_result_field_soccer_player_"
        /**
         * Resource type passed to getIdentifier, so the built names resolve to view ids.
         */
        const val LAYOUT_DEF_TYPE = "id"
        const val TEAM_A_RESOURCE_ID = "red_"
        const val TEAM_B_RESOURCE_ID = "blue_"
    }

    /**
     * Taken from the application in onCreate; displayMatch sorts on diskIO and touches views only
     * on mainThread.
     */
    private lateinit var executors: AppExecutors

    /**
     * The matchups read from Equalizer.results when the view is created; currentMatchPos indexes
     * into it and starts at 0.
     */
    private var results: ArrayList<Match>? = null
    private var currentMatchPos = 0
    /**
     * Root of the inflated layout. Lookups made after a swap go through it with safe calls, so
     * they give null instead of throwing when it is unset.
     */
    private var v: View? = null

    /**
     * The current pick in each team, waiting for a partner from the other team; once both are set,
     * swapPlayers runs. displayMatch, init and the end of a swap animation clear them.
     */
    var playerTeamAToSwap: Player? = null
    var playerTeamBToSwap: Player? = null
    /**
     * Players shown in each team's slots, in slot order; when a swap starts they are replaced by
     * the new match's lists.
     */
    private var playersTeamA: ArrayList<Player>? = null
    private var playersTeamB: ArrayList<Player>? = null
    /**
     * Maps a slot's view id to the id of the player drawn in it. onClick reads it to find the
     * tapped player, and populatePlayerData skips a slot whose entry already holds the same
     * player.
     */
    var viewToPlayerMap: MutableMap<Int, Int> = mutableMapOf()
    /**
     * True from the start of a swap animation until it ends; onClick ignores taps meanwhile.
     */
    private var isAnimating = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Logs the soccer-field result screen event on every attach.
        Analytics.logEventWithoutParams(context, RESULT_SCREEN_SOCCER_FIELD)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        executors = TeamMakerApplication.get().executors
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as? MainActivity)?.setImmersiveMode()
        val args: ResultFieldFragmentArgs by navArgs()

        // Each supported team size of 5, 6 or 7 has its own layout with that many slots per team;
        // any other size throws.
        v = when (args.teamsSize) {
            5 -> inflater.inflate(R.layout.fragment_result_field_soccer, container, false)
            6 -> inflater.inflate(R.layout.fragment_result_field_soccer_6_on_6, container, false)
            7 -> inflater.inflate(R.layout.fragment_result_field_soccer_7_on_7, container, false)
            else -> throw IllegalArgumentException("Invalid team size")
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once per view; navigation and swaps later work on this list.
        results = Equalizer.results

        init()

        requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_next)
            .setOnClickListener {
                showNext()
            }

        requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_previous)
            .setOnClickListener {
                showPrevious()
            }

        requireView().findViewById<ImageView>(R.id.fragment_result_field_soccer_image_view_reset)
            .setOnClickListener {
                reset()
            }
    }

    override fun onDestroyView() {
        (activity as? MainActivity)?.setFullscreenMode()
        // The slots go with the view, so a new view is filled from scratch.
        viewToPlayerMap.clear()
        super.onDestroyView()
    }

    private fun init() {
        // Previous and next are shown only when there is more than one matchup; with zero or one
        // they are removed from the layout.
        if (results?.size ?: 0 > 1) {
            requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_next).visibility =
                View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_previous).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_next).visibility =
                View.GONE
            requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_previous).visibility =
                View.GONE
        }
        // Starts again at the best matchup with no picks, which reset relies on.
        currentMatchPos = 0
        playerTeamBToSwap = null
        playerTeamAToSwap = null
        displayMatch()
    }

    private fun showNext() {
        // Index of the last matchup; with an empty list it is -1, so the toast is shown.
        val matchLimit = (results?.size ?: 0) - 1

        // At the last matchup the position stays and a toast is shown, but displayMatch still
        // runs, which also drops any picks.
        if (currentMatchPos < matchLimit) {
            currentMatchPos += 1
        } else {
            Toast.makeText(requireContext(), getString(R.string.no_more_combinations), Toast.LENGTH_SHORT).show()
        }
        displayMatch()
    }

    private fun showPrevious() {
        // At the first matchup the position stays at 0, yet the match is still redrawn.
        if (currentMatchPos > 0) {
            currentMatchPos -= 1
        }
        displayMatch()
    }

    private fun displayMatch() {
        // Reset is offered only away from the first matchup; swapPlayers also shows it.
        requireView().findViewById<ImageView>(R.id.fragment_result_field_soccer_image_view_reset).visibility =
            if (currentMatchPos > 0) View.VISIBLE else View.GONE
        // Picks belong to the match they were made on: their slots are redrawn in team colours.
        viewToPlayerMap.values.removeAll(listOfNotNull(playerTeamAToSwap?.id, playerTeamBToSwap?.id))
        playerTeamAToSwap = null
        playerTeamBToSwap = null
        executors.diskIO.execute {
            val match = results?.get(currentMatchPos)
            val teamA = match?.teamA
            val teamB = match?.teamB
            playersTeamA = teamA?.players
            // Each team is sorted by defense, highest first, so slot 1 gets the highest-defense
            // player; lists of one or no players are left as they are.
            if (playersTeamA?.size ?: 0 > 1) {
                playersTeamA?.sortByDescending { it.defense }
            }
            playersTeamB = teamB?.players
            if (playersTeamB?.size ?: 0 > 1) {
                playersTeamB?.sortByDescending { it.defense }
            }
            executors.mainThread.execute {
                // The screen may have been left while the lists were sorted.
                if (view == null) return@execute
                // With several matchups the header carries a 1-based number, so position 2 shows
                // "3".
                if (results?.size ?: 0 > 1) {
                    requireView().findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_header).text =
                        String.format(getString(R.string.best_matchup_format), (currentMatchPos + 1).toString())
                } else {
                    requireView().findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_header).text =
                        getString(R.string.best_matchup)
                }
                // A missing match counts as coefficient 0, which getMatchBalance turns into "100".
                val matchBalance = getMatchBalance(match?.coefficient ?: 0.0)
                requireView().findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_score).text =
                    String.format(getString(R.string.format_percentage), matchBalance)
                // Previous is enabled past the first matchup and next before the last; with 3
                // matchups at position 2, next is disabled because 3 < 3 is false.
                requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_previous).isEnabled =
                    currentMatchPos > 0
                requireView().findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_next).isEnabled =
                    currentMatchPos + 1 < (results?.size ?: 0)
                displayTeams()
            }
        }
    }

    /**
     * Fills the slots in list order: index i of team A goes to red slot i + 1 and of team B to
     * blue slot i + 1. Runs after a matchup loads and after a swap animation.
     */
    fun displayTeams() {
        playersTeamA?.forEachIndexed { index, player ->
            populatePlayerData(player, index, TEAM_A_RESOURCE_ID)
        }
        playersTeamB?.forEachIndexed { index, player ->
            populatePlayerData(player, index, TEAM_B_RESOURCE_ID)
        }
    }

    private fun populatePlayerData(player: Player, playerIndex: Int, teamResourceId: String) {
        // For team A at index 0 this builds "fragment_result_field_soccer_player_red_1".
        val playerResourceId = "$PLAYER_LAYOUT_RESOURCE_ID_BASE$teamResourceId${playerIndex + 1}"
        // The name is resolved at run time against the app package, so the layout must declare an
        // id for every slot position used.
        val viewId = resources.getIdentifier(playerResourceId, LAYOUT_DEF_TYPE, requireActivity().packageName)

        // Retrieve the player ID associated with the view
        val previousPlayerId = viewToPlayerMap[viewId]

        // Check if the ID has changed or if this is the first time processing this view
        if (previousPlayerId == player.id) {
            return // Skip updating this view
        }

        // Map the view to the current player ID
        viewToPlayerMap[viewId] = player.id

        val linearLayout = v?.findViewById<LinearLayout>(viewId)
        linearLayout?.let {
            // Drawing a slot resets it to its team colour and hides the switch mark, which clears
            // any pick highlight left on that view.
            setPlayerViewBackground(it, teamResourceId)
            val playerName = linearLayout?.findViewById<AppCompatTextView>(R.id.layout_result_player_text_view_name)
            playerName?.text = player.name
            // Without an image the first letter of the name is shown, and any avatar Glide loaded
            // earlier into the reused view is cleared.
            if (player.imagePath.isNullOrBlank()) {
                linearLayout?.findViewById<TextView>(R.id.layout_result_player_text_view_initial)?.text = player.name.first().toString()
                linearLayout?.findViewById<TextView>(R.id.layout_result_player_text_view_initial)?.visibility = View.VISIBLE
                Glide.with(requireContext())
                    .clear(linearLayout?.findViewById<ImageView>(R.id.layout_result_player_field_image_view_avatar))
            } else {
                val playerImageView = linearLayout?.findViewById<ImageView>(R.id.layout_result_player_field_image_view_avatar)
                // The avatar is loaded circle-cropped; the initial stays visible until the image
                // is ready.
                Glide.with(requireContext())
                    .load(player.imagePath)
                    .circleCrop()
                    .addListener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ) : Boolean {
                            linearLayout?.findViewById<TextView>(R.id.layout_result_player_text_view_initial)?.visibility = View.GONE
                            // Returning false lets Glide go on and set the drawable on the target.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // On failure the slot falls back to the initial, clears the avatar and
                            // logs the error to the crash handler.
                            linearLayout?.findViewById<TextView>(R.id.layout_result_player_text_view_initial)?.text = player.name.first().toString()
                            linearLayout?.findViewById<TextView>(R.id.layout_result_player_text_view_initial)?.visibility = View.VISIBLE
                            Glide.with(requireContext())
                                .clear(linearLayout?.findViewById<ImageView>(R.id.layout_result_player_field_image_view_avatar))
                            CrashHandler.logException(Exception(e?.localizedMessage ?: "GlideException"))
                            return false
                        }
                    })
                    .into(playerImageView ?: ImageView(requireContext()))
            }

            // Set only when the slot is redrawn; a skipped slot keeps the listener from an earlier
            // draw.
            linearLayout?.setOnClickListener(this)
        }
    }

    /**
     * isSwitch marks a pending pick with the aqua background and the switch icon; otherwise the
     * team colour is used, red for TEAM_A_RESOURCE_ID and blue for any other value.
     */
    private fun setPlayerViewBackground(playerView: View?, teamResourceId: String, isSwitch: Boolean = false) {
        playerView?.let{
            it.findViewById<ImageView>(R.id.layout_result_player_field_image_view_switch)?.visibility = if (isSwitch) View.VISIBLE else View.GONE
        }
        val background = if (isSwitch) {
            ContextCompat.getDrawable(requireContext(), R.drawable.background_oval_aqua)
        } else {
            if (teamResourceId == TEAM_A_RESOURCE_ID) {
                ContextCompat.getDrawable(requireContext(), R.drawable.background_oval_red)
            } else {
                ContextCompat.getDrawable(requireContext(), R.drawable.background_oval_blue)
            }
        }
        playerView?.findViewById<ConstraintLayout>(R.id.layout_result_player_field_card_outline)?.background = background
    }

    override fun onClick(view: View?) {
        // Taps wait for a swap's animation, which still moves the views of the old lists.
        if (isAnimating) return
        // Uses the tapped view's current id, which after a swap is the id it took over; views with
        // no entry do nothing.
        val playerId = view?.id?.let { viewToPlayerMap[it] }
        if (playerId != null) {
            // Check if the selected player is from team A
            if (playersTeamA?.any { it.id == playerId } == true) {
                // Tapping the picked player again unpicks it. Tapping another player of the same
                // team moves the pick, first restoring the previous slot's team colour.
                playerTeamAToSwap = if (playerTeamAToSwap?.id == playerId) {
                    null
                } else {
                    if (playerTeamAToSwap != null) {
                        // The previous pick's slot is found by searching the map's values for its
                        // id.
                        val previousViewId = viewToPlayerMap.filterValues { it == playerTeamAToSwap?.id }.keys.first()
                        val previousView = v?.findViewById<LinearLayout>(previousViewId)
                        setPlayerViewBackground(previousView, TEAM_A_RESOURCE_ID, false)
                    }
                    playersTeamA?.find { it.id == playerId }
                }
                // Aqua when a pick is now set, team colour when it was just cleared.
                setPlayerViewBackground(view, TEAM_A_RESOURCE_ID, playerTeamAToSwap != null)
            } else if (playersTeamB?.any { it.id == playerId } == true) {
                // Handle the case for team B
                playerTeamBToSwap = if (playerTeamBToSwap?.id == playerId) {
                    null
                } else {
                    if (playerTeamBToSwap != null) {
                        val previousViewId = viewToPlayerMap.filterValues { it == playerTeamBToSwap?.id }.keys.first()
                        val previousView = v?.findViewById<LinearLayout>(previousViewId)
                        setPlayerViewBackground(previousView, TEAM_B_RESOURCE_ID, false)
                    }
                    playersTeamB?.find { it.id == playerId }
                }
                setPlayerViewBackground(view, TEAM_B_RESOURCE_ID, playerTeamBToSwap != null)
            }

            // If both players to swap are set, perform the swap
            if (playerTeamAToSwap != null && playerTeamBToSwap != null) {
                swapPlayers()
            }
        }
    }

    private fun swapPlayers() {
        // Logged before the membership check, so it is counted even when no swap follows.
        Analytics.logEventWithoutParams(requireContext(), PLAYER_SWAP)

        // Ensure both players exist in their respective teams
        if (playersTeamA?.contains(playerTeamAToSwap) != true ||
            playersTeamB?.contains(playerTeamBToSwap) != true) {
            return // Cannot swap if players are not in the list
        }

        // Create copies of the player lists
        val newTeamAPlayers = ArrayList(playersTeamA)
        val newTeamBPlayers = ArrayList(playersTeamB)

        // Perform the swap using the copied lists
        val indexA = newTeamAPlayers.indexOf(playerTeamAToSwap!!)
        val indexB = newTeamBPlayers.indexOf(playerTeamBToSwap!!)
        newTeamAPlayers[indexA] = playerTeamBToSwap!!
        newTeamBPlayers[indexB] = playerTeamAToSwap!!

        // Rebuild the teams and calculate the new match result
        val newTeamA = Equalizer.buildTeamFromPlayerList(newTeamAPlayers)
        val newTeamB = Equalizer.buildTeamFromPlayerList(newTeamBPlayers)
        val newMatch = Match(
            newTeamA,
            newTeamB,
            Equalizer.getMatchCoefficient(Pair(newTeamA, newTeamB))
        )

        // Update the UI and states
        v?.findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_next)?.isEnabled = false
        v?.findViewById<ImageButton>(R.id.fragment_result_field_soccer_image_button_previous)?.isEnabled = false
        // Reset is shown even at the first matchup, as the only way back to the computed matchups.
        v?.findViewById<ImageView>(R.id.fragment_result_field_soccer_image_view_reset)?.visibility = View.VISIBLE
        displayCustomMatch(newMatch)
    }


    /**
     * Shows the header for the user's own matchup and its balance, then starts the swap animation.
     */
    private fun displayCustomMatch(match: Match?) {
        v?.findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_header)?.text = getString(R.string.your_macthup)
        val matchBalance = getMatchBalance(match?.coefficient ?: 0.0)
        v?.findViewById<TextView>(R.id.fragment_result_field_soccer_text_view_score)?.text =
            String.format(getString(R.string.format_percentage), matchBalance)
        // Set before the animation starts, so taps during it are ignored.
        isAnimating = true
        // The new lists make the later displayTeams draw the swapped order; the picks stay set
        // because performSwap finds their slots through them.
        playersTeamA = match?.teamA?.players
        playersTeamB = match?.teamB?.players
        performSwap()
    }

    private fun performSwap() {
        // viewToPlayerMap still holds the pre-swap players here, so each pick's id leads to the
        // slot it was tapped in.
        val player1ViewId = viewToPlayerMap.filterValues { it == playerTeamAToSwap?.id }.keys.first()
        val child1 = v?.findViewById<LinearLayout>(player1ViewId)
        // Centres come from the view's position plus half its size; a missing view counts as
        // centred at 0,0.
        val child1Center = child1?.let {
            Pair(it.x + it.width / 2f, it.y + it.height / 2f)
        } ?: Pair(0f, 0f)

        val player2ViewId = viewToPlayerMap.filterValues { it == playerTeamBToSwap?.id }.keys.first()
        val child2 = v?.findViewById<LinearLayout>(player2ViewId)
        val child2Center = child2?.let {
            Pair(it.x + it.width / 2f, it.y + it.height / 2f)
        } ?: Pair(0f, 0f)

        // Each view is placed so its centre lands on the other's: child1 at x 100, width 80
        // (centre 140) and child2 at x 300, width 60 (centre 330) give targets 290 and 110.
        val child1TargetX = child2Center.first - (child1?.width ?: 0) / 2f
        val child1TargetY = child2Center.second - (child1?.height ?: 0) / 2f

        val animator1 = ObjectAnimator.ofPropertyValuesHolder(
            child1,
            PropertyValuesHolder.ofFloat(View.X, child1TargetX),
            PropertyValuesHolder.ofFloat(View.Y, child1TargetY)
        )

        val child2TargetX = child1Center.first - (child2?.width ?: 0) / 2f
        val child2TargetY = child1Center.second - (child2?.height ?: 0) / 2f

        val animator2: Animator = ObjectAnimator.ofPropertyValuesHolder(
            child2,
            PropertyValuesHolder.ofFloat(View.X, child2TargetX),
            PropertyValuesHolder.ofFloat(View.Y, child2TargetY)
        )

        val animatorSet = AnimatorSet()
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        // Both views move at once over the duration set in resources, easing in and out.
        animatorSet.duration = resources.getInteger(R.integer.swap_duration_milliseconds).toLong()
        animatorSet.playTogether(animator1, animator2)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Cleared before the view check, so a left screen does not keep taps blocked.
                isAnimating = false
                // The screen may have been left while the players moved.
                if (view == null) return
                // Swap the view ids so that the view-to-player mapping follows the moved views
                val child1Id = child1?.id
                val child2Id = child2?.id
                child1?.id = child2Id ?: 0
                child2?.id = child1Id ?: 0
                playerTeamAToSwap = null
                playerTeamBToSwap = null
                // Red slot 2's id now sits on the view standing in that place, which shows the
                // team B player; displayTeams records that player for the id and gives the view
                // the red background, dropping the aqua highlight.
                displayTeams()
            }
        })
        animatorSet.start()
    }

    fun getMatchBalance(coefficient: Double): String {
        // Squares how far the coefficient is below 324.51 relative to 324.51 and truncates to a
        // percentage: 0 gives 100, 32.451 gives 81, 324.51 gives 0.
        return (((324.51 - coefficient).pow(2)) * 100 / 324.51.pow(2)).toInt().toString()
    }

    /**
     * Hides the reset control and goes back to the first computed matchup with no picks.
     */
    private fun reset() {
        Analytics.logEventWithoutParams(requireContext(), RESET_TEAMS)
        v?.findViewById<ImageView>(R.id.fragment_result_field_soccer_image_view_reset)?.visibility = View.GONE
        init()
    }
}
