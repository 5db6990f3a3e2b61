// Stand-in for Cloud Functions for Firebase (firebase-functions), which is not served here. The
// one callable the app's backend deploys, `submitSupportRequest`, accepts every call and keeps its
// data in [FirebaseFunctions.calls]; any other name fails with NOT_FOUND, as the real service
// answers a callable that is not deployed. No server.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException

class FirebaseFunctions private constructor(private val app: FirebaseApp) {

    /** The data of each accepted call, oldest first. */
    val calls = mutableListOf<Any?>()

    fun getHttpsCallable(name: String) = HttpsCallableReference(this, name)

    companion object {
        private var instance: FirebaseFunctions? = null

        /** One instance per FirebaseApp, so a new FirebaseApp starts with no calls. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseFunctions {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseFunctions(app).also { instance = it }
        }
    }
}

class HttpsCallableReference internal constructor(
    private val functions: FirebaseFunctions,
    private val name: String,
) {
    fun call(data: Any?): Task<HttpsCallableResult> =
        if (name == "submitSupportRequest") {
            functions.calls += data
            Tasks.forResult(HttpsCallableResult())
        } else {
            Tasks.forException(FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND))
        }
}

class HttpsCallableResult internal constructor()

class FirebaseFunctionsException internal constructor(message: String, val code: Code) :
    FirebaseException(message) {

    enum class Code { NOT_FOUND }
}
