package com.sybelor.teammaker

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.MainActivity
import com.sybelor.teammaker.respository.PlayerDatabase
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, moving its clock on so animations end, until [condition] holds; the app's
 * background threads get real time too.
 */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(5)
    }
}

/** Starts the activity the manifest's launcher intent names, as a user's tap on the icon does. */
fun launchApp(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get() as MainActivity
    waitFor { true }
    return activity
}

fun storePlayers(vararg players: Player) = runBlocking {
    val dao = TeamMakerApplication.get().database.playerDao()
    players.forEach { dao.insertPlayer(it) }
}

/** Each test gets its own application and files, so the database singleton is dropped after it. */
fun closeDatabase() {
    val field = PlayerDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as PlayerDatabase?)?.close()
    field.set(null, null)
}

/** The texts of the shown TextViews under [view], in layout order. */
fun shownTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
