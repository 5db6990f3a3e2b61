// Stand-in for firebase-storage's UploadTask and OnProgressListener. The FirebaseStorage stand-in
// writes an upload at once, so the task is already complete and successful when returned.
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

fun interface OnProgressListener<ProgressT> {
    fun onProgress(snapshot: ProgressT)
}

class UploadTask internal constructor(totalByteCount: Long) : Task<UploadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)

    private val snapshot = TaskSnapshot(totalByteCount, totalByteCount)

    // The finished task that the Task methods answer from.
    private val done = Tasks.forResult(snapshot)

    /** The bytes are already transferred, so the listener gets the final progress at once. */
    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>): UploadTask {
        listener.onProgress(snapshot)
        return this
    }

    override fun isComplete() = done.isComplete
    override fun isSuccessful() = done.isSuccessful
    override fun isCanceled() = done.isCanceled
    override fun getException() = done.exception
    override fun getResult(): TaskSnapshot = done.result
    override fun <X : Throwable> getResult(exceptionType: Class<X>): TaskSnapshot = done.getResult(exceptionType)

    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) =
        apply { done.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) =
        apply { done.addOnSuccessListener(activity, listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) =
        apply { done.addOnSuccessListener(executor, listener) }
    override fun addOnFailureListener(listener: OnFailureListener) =
        apply { done.addOnFailureListener(listener) }
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) =
        apply { done.addOnFailureListener(activity, listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        apply { done.addOnFailureListener(executor, listener) }
}
