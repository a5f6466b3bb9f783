/*
 * Robolectric tests of native ad placement in the player selection list, and of NewPlayerActivity
 * loading a stored player by id. Players are written with storePlayers before the app starts, and
 * each test waits until the adapter has caught up before checking anything. The list checks read
 * the adapter's items directly and then its bound rows. closeDatabase runs after every test.
 */
package com.sybelor.teammaker

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.NewPlayerActivity
import com.sybelor.teammaker.presentation.adapters.SelectPlayerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdsAndNewPlayerActivityTest {

    @After
    fun tearDown() = closeDatabase()

    private fun launchWithPlayers(count: Int): RecyclerView {
        // 'A' + it gives the names PA, PB and so on, all with stats 5, 5, 5.
        storePlayers(*Array(count) { Player("P${'A' + it}", 5, 5, 5) })
        val list = launchApp().findViewById<RecyclerView>(R.id.fragment_select_players_recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) >= count }
        return list
    }

    @Test
    fun adsArePlacedAfterTheFirstBlockAndEveryThirdBlock() {
        val list = launchWithPlayers(16)
        val adapter = list.adapter as SelectPlayerAdapter
        // 16 players plus 2 ad items.
        waitFor { adapter.itemCount == 18 }

        val items = adapter.getAdapterItems()
        // The first ad follows five players and the second follows ten more, so they sit at
        // positions 5 and 16, with the 16th player last at 17.
        assertEquals(listOf(5, 16), items.indices.filter { items[it] is UnifiedNativeAd })
        assertEquals(listOf("Ad 1", "Ad 2"), listOf(items[5], items[16]).map { (it as UnifiedNativeAd).headline })

        list.scrollToPosition(5)
        waitFor { list.findViewHolderForAdapterPosition(5) != null }
        val adRow = list.findViewHolderForAdapterPosition(5)!!.itemView
        assertEquals(View.VISIBLE, adRow.findViewById<View>(R.id.ad_view).visibility)
        // Ad and player rows share one layout; an ad row shows the ad view and hides the player
        // container.
        assertEquals(View.GONE, adRow.findViewById<View>(R.id.player_row_item_player_container).visibility)
        assertEquals("Ad 1", adRow.findViewById<TextView>(R.id.ad_headline).text.toString())

        list.scrollToPosition(6)
        waitFor { list.findViewHolderForAdapterPosition(6) != null }
        list.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        // Tapping the first player row after the ad selects that player for the match.
        assertEquals(listOf(items[6]), adapter.getMatchPlayers())

        // A player's row reused for an ad no longer answers taps for that player.
        val reused = list.findViewHolderForAdapterPosition(6) as SelectPlayerAdapter.PlayerViewHolder
        // The same holder is rebound to the ad position at 5.
        adapter.bindViewHolder(reused, 5)
        reused.itemView.performClick()
        // Selection is unchanged, so the tap on the rebound row did not toggle items[6] again.
        assertEquals(listOf(items[6]), adapter.getMatchPlayers())
    }

    @Test
    fun fewerThanFivePlayersShowNoAd() {
        val adapter = launchWithPlayers(4).adapter as SelectPlayerAdapter
        waitFor { true }
        // Four players fall short of the first block of five, so every item is a Player.
        assertTrue(adapter.getAdapterItems().all { it is Player })
    }

    @Test
    fun newPlayerActivityShowsThePlayerNamedByItsExtra() {
        storePlayers(Player("Zidane", 9, 7, 6))
        // The first row of a new table gets id 1.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity::class.java).putExtra("playerId", 1)
        val activity = Robolectric.buildActivity(NewPlayerActivity::class.java, intent).setup().get()
        // The name is filled in once the player has loaded, so the test waits for it.
        waitFor { activity.findViewById<TextView>(R.id.new_payer_textview_name).text.toString() == "Zidane" }

        val empty = Robolectric.buildActivity(NewPlayerActivity::class.java).setup().get()
        waitFor { true }
        // Without the playerId extra, the name field stays empty.
        assertEquals("", empty.findViewById<TextView>(R.id.new_payer_textview_name).text.toString())
    }
}
