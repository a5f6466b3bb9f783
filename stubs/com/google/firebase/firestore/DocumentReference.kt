// Stand-in for Cloud Firestore's DocumentReference: writes go to its in-memory collection.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val collection: CollectionReference,
    val id: String
) {
    /** Stores data at once and returns an already completed task. */
    fun set(data: Any): Task<Void> {
        synchronized(collection) { collection.documents[id] = data }
        return Tasks.forResult<Void>(null)
    }
}
