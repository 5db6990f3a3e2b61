// Stand-in for Cloud Storage for Firebase (firebase-storage), which is not served here: objects
// are files under the app's files dir (files/storage/<path>), and a download URL is the file's
// file:// Uri. No server.
package com.google.firebase.storage

import com.google.firebase.FirebaseApp
import java.io.File

class FirebaseStorage private constructor(private val app: FirebaseApp) {

    /** The root of the bucket. */
    val reference: StorageReference get() = StorageReference(this, "")

    internal val context get() = app.applicationContext

    internal fun fileAt(path: String) = File(context.filesDir, "storage/$path")

    companion object {
        private var instance: FirebaseStorage? = null

        /** One instance per FirebaseApp, so a new FirebaseApp reads the new app's files. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseStorage {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseStorage(app).also { instance = it }
        }
    }
}
