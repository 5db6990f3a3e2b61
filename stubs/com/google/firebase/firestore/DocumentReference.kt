// Stand-in for firebase-firestore's DocumentReference, backed by the in-memory FirebaseFirestore
// stand-in.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    /** Replaces the whole document with [data]. */
    fun set(data: Map<String, Any?>): Task<Void> = firestore.write(path, data)

    fun delete(): Task<Void> = firestore.write(path, null)

    /** Answers at once and after every write to this document. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen({ it == path }) { listener.onEvent(firestore.read(path), null) }
}
