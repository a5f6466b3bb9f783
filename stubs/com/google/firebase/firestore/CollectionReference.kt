// Stand-in for Cloud Firestore's CollectionReference: an in-memory map of documents by id.
package com.google.firebase.firestore

import java.util.UUID

class CollectionReference internal constructor(val path: String) {

    /** Stored document data, keyed by document id. */
    val documents: MutableMap<String, Any> = mutableMapOf()

    /** A reference to a new document with a generated id; nothing is stored until set. */
    fun document(): DocumentReference = DocumentReference(this, UUID.randomUUID().toString())
}
