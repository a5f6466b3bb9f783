/*
 * Drives the app in Robolectric to check the player list's dialogs: adding a player, rejecting bad
 * input, the long-press options, editing, picking a photo and deleting with confirmation. Each
 * test seeds the database through start(), launches MainActivity, and then acts only by clicking
 * views. It reads results back in two ways: from the Room DAO through stored(), and from the
 * screen through row() and shownTexts(). The navigation controller's current destination tells
 * which dialog is open. Helpers such as dialog() and row() poll with waitFor, because saves,
 * navigation and list layout finish asynchronously on the main looper.
 */
package com.sybelor.teammaker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.model.PLAYER_PHOTO
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.MainActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The fixed 360x640dp xhdpi screen gives assertButtonsFit a definite window width, so whether a
 * button fits or wraps does not depend on the default device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayersTest {

    private lateinit var activity: MainActivity
    /**
     * This is a getter rather than a stored value because activity is only assigned in start(), so
     * the host is looked up on each use.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val makeTeams get() = activity.findViewById<Button>(R.id.fragment_select_players_button_make_teams)

    @After
    fun tearDown() = closeDatabase()

    private fun start(vararg players: Player) {
        storePlayers(*players)
        activity = launchApp()
        // Waits for the last seeded row, index size - 1, to be bound, so every seeded player is on
        // screen before the test acts. With no players there is no row to wait for.
        if (players.isNotEmpty()) waitFor { row(players.size - 1) != null }
    }

    private fun at(destination: Int) = waitFor { host.navController.currentDestination?.id == destination }

    /** The shown dialog's view, once the nav graph is at [destination]. */
    private fun dialog(destination: Int): View {
        at(destination)
        // Waits until the top child fragment is a DialogFragment with a view, because navigating
        // to a dialog destination creates its view later. The next line then reads the same last
        // fragment.
        waitFor { (host.childFragmentManager.fragments.lastOrNull() as? DialogFragment)?.view != null }
        return host.childFragmentManager.fragments.last().requireView()
    }

    private fun row(i: Int): View? {
        val list = activity.findViewById<RecyclerView>(R.id.fragment_select_players_recycler_view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // frames and row animations
        // Returns null while the position has no bound holder, such as before layout or when off
        // screen, so callers can use it inside waitFor and retry.
        return list.findViewHolderForAdapterPosition(i)?.itemView
    }

    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()

    /**
     * zip stops at the shorter list, so fill(view, "Ana", "9") sets only the name and attack
     * fields and leaves defense and stamina as they are. The four fields are filled in name,
     * attack, defense, stamina order.
     */
    private fun fill(view: View, vararg texts: String) = listOf(R.id.dialog_new_player_edit_text_name, R.id.dialog_new_player_edit_text_attack,
        R.id.dialog_new_player_edit_text_defense, R.id.dialog_new_player_edit_text_stamina)
        .zip(texts).forEach { (id, text) -> view.findViewById<EditText>(id).setText(text) }

    /**
     * Subscribes to the DAO's LiveData until it delivers a first list, then unsubscribes so no
     * observer outlives the call. The !! holds because waitFor only returns once players is set.
     */
    private fun stored(): List<Player> {
        var players: List<Player>? = null
        val live = TeamMakerApplication.get().database.playerDao().getPlayers()
        val observer = Observer<List<Player>> { players = it }
        live.observeForever(observer)
        waitFor { players != null }
        live.removeObserver(observer)
        return players!!
    }

    /**
     * The cast throws if the row container's background is not a plain ColorDrawable, so this only
     * works while selection is drawn as a solid color.
     */
    private fun highlighted(row: View) = (row.findViewById<LinearLayout>(R.id.player_row_item_main_container).background as ColorDrawable).color ==
        ContextCompat.getColor(activity, R.color.colorPlayerSelected)

    /**
     * Depth-first walk that collects the view itself if it is a Button, plus every Button under
     * any nested ViewGroup.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Each button of a shown dialog lies inside the dialog's window, its label on one line. */
    private fun assertButtonsFit(dialog: View) {
        val at = IntArray(2)
        buttons(dialog).forEach {
            it.getLocationInWindow(at)
            // width > 0 rejects buttons that were never laid out. The right edge, x plus width,
            // must not pass the root view's width. For example, x = 300 and width = 80 fail on a
            // 360px-wide root.
            assertTrue("${it.text} inside", at[0] >= 0 && it.width > 0 && at[0] + it.width <= dialog.rootView.width)
            assertEquals("${it.text} on one line", 1, it.lineCount)
        }
    }

    /**
     * Long-pressing the row opens the options dialog. The returned view comes from dialog(), so
     * the options destination is reached before the caller clicks in it.
     */
    private fun options(i: Int): View {
        row(i)!!.performLongClick()
        return dialog(R.id.playerOptionsDialog)
    }

    @Test
    fun newPlayerIsSavedAndListed() {
        start()
        activity.findViewById<View>(R.id.fragment_select_players_image_view_new_player).performClick()
        val view = dialog(R.id.newPlayerDialog)
        assertTrue("New player" in shownTexts(view))
        assertButtonsFit(view)

        fill(view, "Ana", "7", "5", "3")
        click(view, R.id.dialog_new_player_button_save)
        at(R.id.selectPlayersFragment)
        waitFor { row(0) != null }

        // Id 1 is expected because the database starts empty in this test. The row shows the
        // name's initial "A" ahead of the name and the three stats.
        assertEquals(listOf(Player(1, "Ana", 7, 5, 3, null)), stored())
        assertEquals(listOf("A", "Ana", "7", "5", "3"), shownTexts(row(0)!!))
    }

    @Test
    fun blankNameOrNonNumericStatSavesNothingAndCancelCloses() {
        start()
        activity.findViewById<View>(R.id.fragment_select_players_text_view_empty_list).performClick()
        val view = dialog(R.id.newPlayerDialog)

        // The first attempt has a blank name and the second a non-numeric attack. Neither attempt
        // may save or close the dialog.
        fill(view, " ", "7", "5", "3")
        click(view, R.id.dialog_new_player_button_save)
        fill(view, "Ana", "7", "five", "3")
        click(view, R.id.dialog_new_player_button_save)
        Thread.sleep(100) // time for a save that should not have started
        // waitFor with a condition that already holds only runs whatever waitFor does around its
        // check. The destination check that follows then confirms the dialog is still open.
        waitFor { true }
        assertEquals(R.id.newPlayerDialog, host.navController.currentDestination?.id)

        click(view, R.id.dialog_new_player_button_cancel)
        at(R.id.selectPlayersFragment)
        assertEquals(emptyList<Player>(), stored())
    }

    @Test
    fun longPressOpensOptionsWithNameAndChoices() {
        start(Player("Ana", 7, 5, 3))
        val view = options(0)
        assertEquals(listOf("Ana", "Edit", "Add photo", "Delete"), shownTexts(view))
        assertButtonsFit(view)
    }

    @Test
    fun editUpdatesTheRowAndKeepsItSelected() {
        start(Player("Ana", 7, 5, 3), Player("Bo", 4, 4, 4), Player("Cy", 5, 5, 5), Player("Di", 6, 6, 6))
        (0..3).forEach { row(it)!!.performClick() }
        // Four selected players split into two teams, hence "2 vs 2". The same label must survive
        // the edit below.
        assertEquals("2 vs 2", makeTeams.text.toString())

        click(options(0), R.id.dialog_player_options_button_edit)
        val view = dialog(R.id.newPlayerDialog)
        assertEquals(listOf("Edit player", "Ana", "7", "5", "3"), shownTexts(view).take(5))
        // Only name and attack are refilled, with attack going from 7 to 9. Defense 5 and stamina
        // 3 stay from the prefilled form, which the stored Player below confirms.
        fill(view, "Ana", "9")
        click(view, R.id.dialog_new_player_button_save)
        at(R.id.selectPlayersFragment)
        waitFor { shownTexts(row(0)!!).contains("9") }

        assertEquals(Player(1, "Ana", 9, 5, 3, null), stored()[0])
        assertEquals(4, stored().size)
        assertTrue(highlighted(row(0)!!))
        assertEquals("2 vs 2", makeTeams.text.toString())
    }

    @Test
    fun addPhotoCopiesThePickedPictureAndUpdatesThePlayer() {
        // Granting the media permission up front lets the photo pick go straight to starting an
        // activity for result, which the next lines intercept.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Clearing the recorded events means the final PLAYER_PHOTO check can only match an event
        // logged during this test.
        FirebaseAnalytics.getInstance(app()).events.clear()
        start(Player("Ana", 7, 5, 3))
        click(options(0), R.id.dialog_player_options_button_add_photo)

        val picked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, picked.action)
        val picture = File(activity.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Returns the file Uri as the picker's RESULT_OK data. The app must then copy the bytes
        // into its own folder and store that path on the player.
        shadowOf(activity).receiveResult(picked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        at(R.id.selectPlayersFragment)
        waitFor { stored()[0].imagePath != null }

        val copy = File(stored()[0].imagePath!!)
        assertEquals(activity.getExternalFilesDir("/TeamMaker/"), copy.parentFile)
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())
        assertTrue(FirebaseAnalytics.getInstance(activity).events.any { it.first == PLAYER_PHOTO })
    }

    @Test
    fun deleteAsksThenRemovesPlayerPhotoAndSelection() {
        val photo = File(app().getExternalFilesDir("/TeamMaker/"), "ana.jpg").apply { writeBytes(byteArrayOf(1)) }
        start(Player("Ana", 7, 5, 3, photo.absolutePath), Player("Bo", 4, 4, 4), Player("Cy", 5, 5, 5), Player("Di", 6, 6, 6))
        (0..3).forEach { row(it)!!.performClick() }
        assertEquals("2 vs 2", makeTeams.text.toString())

        val options = options(0)
        click(options, R.id.dialog_player_options_button_delete)
        var view = dialog(R.id.deleteConfirmationDialog)
        assertTrue("Delete Ana?" in shownTexts(view))
        assertButtonsFit(view)
        click(view, R.id.dialog_delete_confirmation_button_cancel) // back to the options, which stay open below
        at(R.id.playerOptionsDialog)
        assertEquals(4, stored().size)

        // Reuses the options view captured earlier, since cancelling the confirmation left that
        // same dialog open.
        click(options, R.id.dialog_player_options_button_delete)
        view = dialog(R.id.deleteConfirmationDialog)
        click(view, R.id.dialog_delete_confirmation_button_save)
        at(R.id.selectPlayersFragment)
        waitFor { stored().size == 3 }

        assertEquals(listOf("Bo", "Cy", "Di"), stored().map { it.name })
        assertFalse(photo.exists())
        // Three players remain selected after the deletion. An odd count disables the button and
        // resets its label, just as five selected players do in SelectAndMakeTeamsTest.
        waitFor { !makeTeams.isEnabled }
        assertEquals("Make teams", makeTeams.text.toString())
    }

    private fun app() = TeamMakerApplication.get()
}
