// Stand-in for firebase-firestore's Query and CollectionReference, run against the in-memory
// FirebaseFirestore stand-in.
package com.google.firebase.firestore

import java.util.UUID

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limitCount: Long? = null,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) =
        Query(firestore, collectionPath, filters + (field to value), order, limitCount)

    fun orderBy(field: String, direction: Direction) =
        Query(firestore, collectionPath, filters, field to direction, limitCount)

    fun limit(limit: Long) = Query(firestore, collectionPath, filters, order, limit)

    /** Answers at once and after every write to a document of the collection. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen({ it.substringBeforeLast('/') == collectionPath }) {
            listener.onEvent(QuerySnapshot(run()), null)
        }

    private fun run(): List<DocumentSnapshot> {
        var docs = firestore.documentsIn(collectionPath).filter { doc ->
            filters.all { (field, value) -> doc.get(field) == value }
        }
        order?.let { (field, direction) ->
            // As in Firestore, documents without the field are left out, and ties keep id order
            // (reversed along with the rest when descending).
            docs = docs.filter { it.get(field) != null }.sortedWith { a, b -> compare(a.get(field)!!, b.get(field)!!) }
            if (direction == Direction.DESCENDING) docs = docs.reversed()
        }
        return limitCount?.let { docs.take(it.toInt()) } ?: docs
    }

    // Numbers compare by value whatever their type; other values (Timestamp, String) by their
    // own order.
    @Suppress("UNCHECKED_CAST")
    private fun compare(a: Any, b: Any): Int =
        if (a is Number && b is Number) a.toDouble().compareTo(b.toDouble()) else (a as Comparable<Any>).compareTo(b)
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path) {

    /** A reference to a new document with a random 20-character id. */
    fun document() = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(documentPath: String) = DocumentReference(firestore, "$collectionPath/$documentPath")
}
