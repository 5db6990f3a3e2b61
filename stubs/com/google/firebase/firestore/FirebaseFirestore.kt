// Stand-in for Cloud Firestore (firebase-firestore), which is not served here: an in-memory
// database for the app's process, one per FirebaseApp, with no server. What another user or the
// server would write, a test writes through the same API.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor(private val app: FirebaseApp) {

    // Document path to its fields. Sorted by path, so a collection's documents come in id order.
    private val documents = TreeMap<String, Map<String, Any?>>()

    private class Listener(val touches: (String) -> Boolean, val answer: () -> Unit)

    private val listeners = CopyOnWriteArrayList<Listener>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun read(documentPath: String): DocumentSnapshot = synchronized(documents) {
        DocumentSnapshot(documentPath.substringAfterLast('/'), documents[documentPath])
    }

    /** The documents directly in a collection (not in its subcollections), in id order. */
    internal fun documentsIn(collectionPath: String): List<DocumentSnapshot> = synchronized(documents) {
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
    }

    /** Sets (or with null data deletes) a document, then answers every listener the path touches. */
    internal fun write(documentPath: String, data: Map<String, Any?>?): Task<Void> {
        synchronized(documents) {
            if (data == null) documents.remove(documentPath) else documents[documentPath] = data.toMap()
        }
        listeners.filter { it.touches(documentPath) }.forEach { it.answer() }
        return Tasks.forResult(null)
    }

    /** Answers at once, then after every write to a document path that [touches] accepts. */
    internal fun listen(touches: (String) -> Boolean, answer: () -> Unit): ListenerRegistration {
        val listener = Listener(touches, answer)
        listeners += listener
        answer()
        return ListenerRegistration { listeners -= listener }
    }

    companion object {
        private var instance: FirebaseFirestore? = null

        /** One database per FirebaseApp, so a new FirebaseApp starts empty. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseFirestore(app).also { instance = it }
        }
    }
}
