// Stand-in for Firebase Authentication (firebase-auth), which is not served here. It keeps the
// signed-in user in memory for the current FirebaseApp and signs in the user a Google ID token
// names, without a server.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor(private val app: FirebaseApp) {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Called at once with the current state, then on every sign-in and sign-out. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    /**
     * Signs in the user named by the Google ID token's claims: sub becomes the uid, name the
     * display name. The token's signature is not checked.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val payload = credential.idToken.split(".")[1]
        val claims = JSONObject(String(Base64.decode(payload, Base64.URL_SAFE)))
        val user = FirebaseUser(claims.getString("sub"), claims.optString("name", null), claims.optString("email", null))
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private var instance: FirebaseAuth? = null

        /** One instance per FirebaseApp, so a new FirebaseApp starts signed out. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseAuth(app).also { instance = it }
        }
    }
}
