package com.talrovio.volleyform

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/** Signs the user in through the Auth stand-in with a Google ID token, as the sign-in sheet does. */
fun signInTestUser(name: String = "Alex Rivera", email: String = "alex.rivera@example.com") {
    val token = CredentialProviderPlayServicesImpl.idToken(email, name)
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
}

/** Drops the FirebaseApp, and with it the stand-ins' signed-in user, documents and calls. */
fun resetFirebase() = FirebaseApp.clearInstancesForTest()

/**
 * Puts a Google account on the device and turns off the framework credential service, so the
 * sheet stand-in answers with this account.
 */
fun addGoogleAccount(name: String, email: String) {
    ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    val accounts = AccountManager.get(ApplicationProvider.getApplicationContext())
    val account = Account(email, "com.google")
    shadowOf(accounts).addAccount(account)
    accounts.setUserData(account, "name", name)
}
