/*
 * Room queries on the player table. getPlayers emits again each time the table changes, and
 * getPlayerWithId is a blocking call, so Room refuses it on the main thread.
 */
package com.sybelor.teammaker.respository

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.sybelor.teammaker.model.Player

@Dao
interface PlayerDao {

    @Query("SELECT * FROM player")
    fun getPlayers(): LiveData<List<Player>>

    @Query("SELECT * FROM player WHERE id = :id")
    fun getPlayerWithId(id: Int): Player

    @Insert
    suspend fun insertPlayer(player: Player)

    @Update
    suspend fun updatePlayer(player: Player)

    /**
     * Returns how many rows matched the player's primary key and were removed.
     */
    @Delete
    suspend fun deletePlayer(player: Player): Int
}
