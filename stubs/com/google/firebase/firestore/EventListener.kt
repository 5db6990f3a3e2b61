// Stand-in for firebase-firestore's snapshot listener types. The in-memory FirebaseFirestore
// stand-in never fails a listener, so error is always null.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException internal constructor(message: String) : FirebaseException(message)
