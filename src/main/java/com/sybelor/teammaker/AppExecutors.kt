/*
 * Provides shared executors: one background thread for disk work, a pool of three threads for
 * network work, and one that runs tasks on the main thread.
 */
package com.sybelor.teammaker

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AppExecutors {
    val diskIO: Executor = Executors.newSingleThreadExecutor()
    val networkIO: Executor = Executors.newFixedThreadPool(3)
    val mainThread: Executor = MainThreadExecutor()

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Posting queues the task on the main looper, so it runs later, never inline.
            mainThreadHandler.post(command)
        }
    }
}
