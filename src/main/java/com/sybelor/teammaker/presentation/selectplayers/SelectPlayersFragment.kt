/*
 * Shows the player list for picking who plays, mixes native ads into that list, and balances the
 * chosen players into teams. onViewCreated wires the toolbar, the view model and the observers.
 * Each players update first corrects the adapter's selection, then sets the list, then calls
 * loadNativeAds, which ends in insertAdsInRecyclerViewItems replacing the list with players plus
 * ads. The adapter calls back enableButton and onLongClick. The make-teams button runs Equalizer
 * on a background executor and then asks the view model to navigate.
 */
package com.sybelor.teammaker.presentation.selectplayers

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.updatePaddingRelative
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.sybelor.teammaker.AppExecutors
import com.sybelor.teammaker.Equalizer
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.common.doOnApplyWindowInsets
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.model.AD_NATIVE_LOADED_FAIL
import com.sybelor.teammaker.model.AD_NATIVE_LOADED_SUCCESS
import com.sybelor.teammaker.model.DASH
import com.sybelor.teammaker.model.MAIN_ACTIVITY
import com.sybelor.teammaker.model.MAKE_TEAMS
import com.sybelor.teammaker.model.PLAYER_NEW
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.MainActivity
import com.sybelor.teammaker.presentation.adapters.SelectPlayerAdapter
import com.sybelor.teammaker.presentation.common.custom.TopFadeEdgeRecyclerView
import com.sybelor.teammaker.respository.PlayerDatabase
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd

class SelectPlayersFragment : Fragment(), SelectPlayerAdapter.SelectPlayerClickHandler {

    /**
     * Set in onAttach and used for ads, analytics and the progress dialog, so nothing here may run
     * before attach.
     */
    private lateinit var mContext: Context
    private lateinit var viewModel: SelectPlayersViewModel
    private lateinit var executors: AppExecutors
    private lateinit var mPlayerAdapter: SelectPlayerAdapter
    /**
     * The progress dialog now showing, or null when none is held.
     */
    private var mDialog: Dialog? = null

    // native ads
    private val mNativeAds = ArrayList<UnifiedNativeAd>()

    companion object {
        // Number of player rows in one block; ad slots fall at block boundaries.
        const val AD_INTERVAL = 5
        // Ads requested in one load, and the count at which no further load starts.
        const val NUMBER_OF_ADS = 2
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onOptionsItemSelected would not receive the toolbar's home clicks.
        setHasOptionsMenu(true)

        return inflater.inflate(
            R.layout.fragment_select_players,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pushes the toolbar container down by the top system inset, added to the padding value
        // the helper passes in.
        requireView().findViewById<FrameLayout>(R.id.fragment_select_players_layout_toolbar_container).doOnApplyWindowInsets { v, insets, padding ->
            v.updatePaddingRelative(top = padding.top + insets.systemWindowInsetTop)
        }

        val toolbar = requireView().findViewById<Toolbar>(R.id.fragment_select_players_toolbar)
        setToolbar(toolbar)

        MobileAds.initialize(mContext)

        val application = TeamMakerApplication.get()
        val dataSource = PlayerDatabase.getInstance(application).playerDao()
        val factory = SelectPlayersViewModel.Factory(dataSource, application)
        // The factory supplies the player DAO and application, so the view model is built with
        // them and kept across configuration changes by the provider.
        viewModel = ViewModelProvider(this, factory).get(SelectPlayersViewModel::class.java)

        executors = application.executors

        // The observer uses mPlayerAdapter, which is assigned further down; LiveData delivers only
        // once the view lifecycle is started, after this method returns.
        viewModel.players.observe(viewLifecycleOwner, Observer { playerEntries ->
            // A selected player that was deleted leaves the selection; an edited one is replaced by
            // its new version.
            ArrayList(mPlayerAdapter.getMatchPlayers()).forEach { selected ->
                val stored = playerEntries.find { it.id == selected.id }
                if (stored == null) mPlayerAdapter.notifyPlayerDeleted(selected)
                else if (stored != selected) mPlayerAdapter.notifyPlayerUpdated(stored)
            }
            // Sets the bare players at once; ads are placed later and replace this list.
            mPlayerAdapter.setPlayerData(playerEntries!!)

            if (playerEntries.isEmpty()) {
                requireView().findViewById<TopFadeEdgeRecyclerView>(R.id.fragment_select_players_recycler_view).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.fragment_select_players_text_view_empty_list).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TopFadeEdgeRecyclerView>(R.id.fragment_select_players_recycler_view).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragment_select_players_text_view_empty_list).visibility = View.GONE
                // Runs on every non-empty update, so ads are placed again into each new list.
                loadNativeAds(playerEntries)
            }
        })

        viewModel.navigate.observe(viewLifecycleOwner, Observer { navigateDirection ->
            findNavController().navigate(navigateDirection)
        })

        // RecyclerView
        mPlayerAdapter = SelectPlayerAdapter(requireActivity(), mutableListOf<Player>(), this)
        // Stable ids require the adapter to give each item a fixed id.
        mPlayerAdapter.setHasStableIds(true)

        val playersRecyclerView: RecyclerView = requireView().findViewById<TopFadeEdgeRecyclerView>(R.id.fragment_select_players_recycler_view)
        playersRecyclerView.adapter = mPlayerAdapter

        requireView().findViewById<ImageButton>(R.id.fragment_select_players_image_view_new_player).setOnClickListener {
            Analytics.logEventWithoutParams(mContext, PLAYER_NEW)
            viewModel.onNewPlayerClicked()
        }

        requireView().findViewById<TextView>(R.id.fragment_select_players_text_view_empty_list).setOnClickListener {
            viewModel.onNewPlayerClicked()
        }

        requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).setOnClickListener {
            Analytics.logEventWithoutParams(mContext, MAKE_TEAMS)
            // Logs the team size after DASH, e.g. 10 selected players give 5.
            Analytics.logEventWithoutParams(mContext, "$MAKE_TEAMS$DASH${mPlayerAdapter.getMatchPlayers().size / 2}")

            showProgress()

            // Balancing runs off the main thread on a copy of the selection, so adapter changes
            // during the run don't reach the list Equalizer works on.
            executors.diskIO.execute {
                val players = ArrayList<Player>()
                players.addAll(mPlayerAdapter.getMatchPlayers())
                Equalizer.equalize(players)

                // Only when Equalizer.results is non-null are the dialog dismissed and the
                // navigation to the teams screen triggered.
                if (Equalizer.results != null) {
                    hideProgress()
                    viewModel.onMakeTeamsClicked()
                }
            }
        }
    }

    /**
     * Applies only when hosted by MainActivity; the menu icon as home indicator pairs with the
     * drawer toggle in onOptionsItemSelected.
     */
    private fun setToolbar(toolbar: Toolbar) {
        val activity = activity as? MainActivity
        activity?.setSupportActionBar(toolbar)
        activity?.supportActionBar?.setDisplayShowTitleEnabled(false)
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity?.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
    }

    /**
     * Ads go in only when at least one is held and there are at least AD_INTERVAL players;
     * otherwise the plain list is set.
     */
    private fun insertAdsInRecyclerViewItems(players: List<Player>) {
        if (mNativeAds.size != 0 && players.size >= AD_INTERVAL) {
            val mutablePlayers = players.toMutableList<Any>()

            try {
                CrashHandler.logEvent(MAIN_ACTIVITY, "Player count: ${players.size}")

                var offset = 0
                var count = 1
                var index = 0
                var adPosition = 0

                // place an ad after the first block and after every third block, cycling through the loaded ads
                while (mutablePlayers.size + offset > (count * AD_INTERVAL) + count - 1) {
                    if ((count == 1) || (count % 3 == 0)) {
                        // offset counts ads already inserted, so each position shifts past earlier
                        // ads.
                        adPosition = (count * AD_INTERVAL) + (++offset) - 1
                        mutablePlayers.add(adPosition, mNativeAds[index])
                        // Wraps to the first ad, so with fewer ads than slots the same ads repeat.
                        index = if (index < mNativeAds.size - 1) { index + 1 } else { 0 }
                    }
                    count++
                }
            } catch(e: Exception) {
                CrashHandler.logException(e)
            }
            // The adapter receives players mixed with ads.
            mPlayerAdapter.setPlayerData(mutablePlayers)
        } else {
            mPlayerAdapter.setPlayerData(players)
        }
    }

    /**
     * Enabled only for an even count from 4 to 22; e.g. 10 shows versus_template filled with 5 and
     * 5 in bold white, while 3 or 24 shows the plain grey make_teams label.
     */
    override fun enableButton(playerCount: Int) {
        if (4 > playerCount || 22 < playerCount || playerCount % 2 != 0) {
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).isEnabled = false
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).text = getString(R.string.make_teams)
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).setTextColor(Color.LTGRAY)
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).typeface = Typeface.DEFAULT
        } else {
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).isEnabled = true
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).text = String.format(getString(R.string.versus_template, "${playerCount/2}", "${playerCount/2}"))
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).setTextColor(Color.WHITE)
            requireView().findViewById<Button>(R.id.fragment_select_players_button_make_teams).typeface = Typeface.DEFAULT_BOLD
        }
    }

    override fun onDestroy() {
        // Frees every held ad; the view may already be gone, but the list lives on the fragment.
        mNativeAds.forEach { it.destroy() }
        super.onDestroy()
    }

    override fun onLongClick(player: Player) {
        viewModel.onPlayerLongClick(player)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Toggles the drawer on the start side: closes it if open, otherwise opens it.
            if (requireView().findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            } else {
                requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // show a non-cancelable loading dialog
    internal fun showProgress() {
        // Builds a new dialog on each call, with no title and a transparent window, that back and
        // outside taps cannot dismiss, so hideProgress is the only way to close it.
        mDialog = Dialog(mContext)

        mDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog?.setContentView(R.layout.dialog_progress_layout)
        mDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog?.setCancelable(false)
        mDialog?.setCanceledOnTouchOutside(false)
        mDialog?.show()
    }

    // hide loading progress dialog
    internal fun hideProgress() {
        // Does nothing when no dialog is held; clearing the field lets the next showProgress start
        // fresh.
        if (mDialog != null) {
            mDialog!!.dismiss()
            mDialog = null
        }
    }

    private fun loadNativeAds(players: List<Player>) {
        // Once NUMBER_OF_ADS ads are held, no load starts and the held ads are placed in the new
        // list.
        if (mNativeAds.size < NUMBER_OF_ADS) {
            val builder = AdLoader.Builder(
                mContext,
                getString(R.string.ad_unit_id)
            )

            // Declared before building so the callbacks can read isLoading; it stays null until
            // build returns, and then the != true checks pass.
            var adLoader: AdLoader? = null

            adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->
                    mNativeAds.add(unifiedNativeAd)

                    // Each delivered ad is kept, but placement waits until the loader stops
                    // loading, so a batch of NUMBER_OF_ADS triggers one insert rather than one per
                    // ad.
                    if (adLoader?.isLoading != true) {
                        insertAdsInRecyclerViewItems(players)
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Analytics.logEventWithoutParams(mContext, AD_NATIVE_LOADED_SUCCESS)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Analytics.logEventWithoutParams(mContext, AD_NATIVE_LOADED_FAIL)
                        CrashHandler.logException(Exception("onAdFailedToLoad: ${loadAdError}"))
                        // A failed load still places any ads already held, once loading has
                        // stopped, using the players list captured when the load began.
                        if (adLoader?.isLoading != true) {
                            insertAdsInRecyclerViewItems(players)
                        }
                    }
                }).build()

            // Requests NUMBER_OF_ADS ads in one call; results arrive through the callbacks above.
            adLoader?.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
        } else {
            insertAdsInRecyclerViewItems(players)
        }
    }
}
