// Stand-in for firebase-auth's AuthResult: what the FirebaseAuth stand-in's sign-in returns.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
