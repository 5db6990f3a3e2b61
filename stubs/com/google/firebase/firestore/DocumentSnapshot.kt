// Stand-in for firebase-firestore's DocumentSnapshot and QuerySnapshot: what the FirebaseFirestore
// stand-in's listeners receive.
package com.google.firebase.firestore

/** [data] is null when the document does not exist. */
class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    fun get(field: String): Any? = data?.get(field)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
