// Stand-in for firebase-auth's GoogleAuthProvider and AuthCredential: a Google ID token wrapped
// for the FirebaseAuth stand-in's signInWithCredential.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val idToken: String)

object GoogleAuthProvider {
    /** The access token is not used; the ID token alone names the user. */
    @JvmStatic
    fun getCredential(idToken: String, accessToken: String?) = AuthCredential(idToken)
}
