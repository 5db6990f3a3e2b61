// Stand-in for firebase-storage's StorageReference: a path in the FirebaseStorage stand-in's
// file store.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class StorageReference internal constructor(
    private val storage: FirebaseStorage,
    private val path: String,
) {
    fun child(pathString: String) =
        StorageReference(storage, if (path.isEmpty()) pathString else "$path/$pathString")

    /** Stores the bytes behind [uri], read through the app's ContentResolver. */
    fun putFile(uri: Uri): UploadTask =
        putBytes(storage.context.contentResolver.openInputStream(uri)!!.use { it.readBytes() })

    /** Stores [bytes] at once; the returned task is already complete. */
    fun putBytes(bytes: ByteArray): UploadTask {
        val file = storage.fileAt(path)
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return UploadTask(bytes.size.toLong())
    }

    /** The file:// Uri of the stored object. */
    val downloadUrl: Task<Uri> get() = Tasks.forResult(Uri.fromFile(storage.fileAt(path)))
}
