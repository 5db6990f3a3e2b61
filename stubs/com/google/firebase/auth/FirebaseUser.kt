// Stand-in for firebase-auth's FirebaseUser: the signed-in user of the FirebaseAuth stand-in.
package com.google.firebase.auth

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String?,
)
