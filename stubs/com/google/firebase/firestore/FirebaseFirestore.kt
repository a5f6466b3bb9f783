// Stand-in for Cloud Firestore: Google's hosted backend can't be had here, so collections are
// only kept in memory.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    private val collections = mutableMapOf<String, CollectionReference>()

    /** The same path always gives the same collection. */
    @Synchronized
    fun collection(path: String): CollectionReference =
        collections.getOrPut(path) { CollectionReference(path) }

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance(): FirebaseFirestore = instance
    }
}
