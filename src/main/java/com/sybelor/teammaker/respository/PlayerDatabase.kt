/*
 * Room database for the Player table, kept in a file named "players" and shared as one lazily
 * built instance.
 */
package com.sybelor.teammaker.respository

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.sybelor.teammaker.model.Player

@Database(entities = [Player::class], version = 1, exportSchema = false)
abstract class PlayerDatabase : RoomDatabase() {

    abstract fun playerDao(): PlayerDao

    companion object {
        @Volatile
        private var instance: PlayerDatabase? = null

        /**
         * The volatile read skips the lock once the database exists, and the second check keeps
         * two threads that both saw null from building two databases.
         */
        fun getInstance(context: Context): PlayerDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, PlayerDatabase::class.java, "players")
                .build().also { instance = it }
        }
    }
}
