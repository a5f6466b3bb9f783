/*
 * Shows a player's details. When the launching intent carries a "playerId" extra, that player is
 * looked up in the application's PlayerDatabase. The lookup runs on the disk executor, and the
 * result is handed to the main-thread executor, because views may be changed only on the UI
 * thread. At present the loaded data fills only the name field.
 */
package com.sybelor.teammaker.presentation

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sybelor.teammaker.AppExecutors
import com.sybelor.teammaker.R
import com.sybelor.teammaker.application.TeamMakerApplication
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.respository.PlayerDatabase

class NewPlayerActivity : AppCompatActivity() {
    private lateinit var database : PlayerDatabase
    private lateinit var executors : AppExecutors

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_player)
        // Both the database and the executors come from the application object and must be
        // assigned before getPlayer runs, because they are lateinit.
        database = TeamMakerApplication.get().database
        executors = TeamMakerApplication.get().executors
        if (intent.hasExtra("playerId")){
            // The default of 0 is never used, because hasExtra has already confirmed that the
            // extra is present.
            getPlayer(intent.getIntExtra("playerId", 0))
        }
        findViewById<View>(R.id.new_player_profile_picture).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

            }
        })
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadPlayerIntoUI(player: Player){
        findViewById<TextView>(R.id.new_payer_textview_name).text = player.name
    }

    private fun getPlayer(playerId: Int){
        // The query runs on the disk executor so the database read does not block the UI thread.
        executors.diskIO.execute(Runnable {
            val player = database.playerDao().getPlayerWithId(playerId)
            // The result is posted back to the main thread, because views may be touched only on
            // the UI thread.
            executors.mainThread.execute(Runnable {
                loadPlayerIntoUI(player)
            })
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
