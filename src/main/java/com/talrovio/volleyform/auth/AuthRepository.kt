package com.talrovio.volleyform.auth

import android.content.Context

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest

import com.talrovio.volleyform.R
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Thin wrapper over FirebaseAuth with the Credential Manager Google Sign-In flow.
 */
class AuthRepository(private val auth: FirebaseAuth = FirebaseAuth.getInstance()) {

    /** Stream of auth state — null when signed out. */
    val authState: Flow<FirebaseUser?> = callbackFlow {
        // FirebaseAuth also calls the listener on registration, so each collector first receives
        // the current user, or null if signed out.
        val listener = FirebaseAuth.AuthStateListener { trySend(it.currentUser) }
        auth.addAuthStateListener(listener)
        // The flow stays open until the collector cancels; removing the listener then stops
        // callbacks into a closed channel.
        awaitClose { auth.removeAuthStateListener(listener) }
    }

    val currentUser: FirebaseUser? get() = auth.currentUser

    /**
     * Run the Google Sign-In sheet via Credential Manager and sign into Firebase with the
     * returned ID token. The server client id is read from the string resource
     * `default_web_client_id_manual`.
     */
    suspend fun signInWithGoogle(context: Context): FirebaseUser {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(context.getString(R.string.default_web_client_id_manual))
            .setFilterByAuthorizedAccounts(false)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        val credentialManager = CredentialManager.create(context)
        // Throws if the sheet is dismissed or no credential is available; the exception reaches
        // the caller.
        val result = credentialManager.getCredential(context, request)
        val googleCred = GoogleIdTokenCredential.createFrom(result.credential.data)
        // Only the ID token is used, so the access token is null.
        val firebaseCred = GoogleAuthProvider.getCredential(googleCred.idToken, null)
        return auth.signInWithCredential(firebaseCred).await().user
            ?: error("Firebase sign-in returned no user")
    }

    fun signOut() = auth.signOut()
}
