// Stand-in for Google Play services' credential provider (the Google account sheet), which is not
// on this host. androidx.credentials finds it through the <service> meta-data
// `androidx.credentials.CREDENTIAL_PROVIDER_KEY` in the app manifest when the device has no
// framework credential service.
package androidx.credentials.playservices

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Answers the app's Google ID token request as if the user picked the device's Google account
 * (AccountManager type `com.google`) on the sheet. The display name is the account's user data
 * `name`; with no account the request fails with [NoCredentialException].
 */
class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val accounts = AccountManager.get(this.context)
        val account = accounts.getAccountsByType("com.google").firstOrNull()
        executor.execute {
            if (account == null) {
                callback.onError(NoCredentialException("No Google account on this device"))
            } else {
                val name = accounts.getUserData(account, "name")
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(account.name)
                    .setIdToken(idToken(account.name, name))
                    .setDisplayName(name)
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    // The app only asks for a credential; creating and clearing are never requested.
    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = throw UnsupportedOperationException()

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = throw UnsupportedOperationException()

    companion object {
        /**
         * An unsigned Google ID token (JWT: base64url header.payload.signature) with the claims
         * sub, email and name. sub is derived from the email, so one account always gets one id.
         */
        fun idToken(email: String, name: String?): String {
            val claims = JSONObject()
                .put("sub", UUID.nameUUIDFromBytes(email.toByteArray()).toString())
                .put("email", email)
                .put("name", name)
            val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            val header = Base64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray(), flags)
            return "$header.${Base64.encodeToString(claims.toString().toByteArray(), flags)}."
        }
    }
}
