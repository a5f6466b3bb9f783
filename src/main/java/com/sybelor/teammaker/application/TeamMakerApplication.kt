/*
 * Holds one AppExecutors for the process and hands out the shared PlayerDatabase; onCreate stores
 * the instance that get() returns.
 */
package com.sybelor.teammaker.application

import android.app.Application
import com.sybelor.teammaker.AppExecutors
import com.sybelor.teammaker.respository.PlayerDatabase

class TeamMakerApplication : Application() {

    val executors = AppExecutors()
    val database: PlayerDatabase get() = PlayerDatabase.getInstance(this)

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: TeamMakerApplication

        /**
         * Throws if called before onCreate has set instance.
         */
        fun get(): TeamMakerApplication = instance
    }
}
