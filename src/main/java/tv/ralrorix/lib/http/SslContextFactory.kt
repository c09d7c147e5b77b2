/*
 * Builds a TLS SSLContext that trusts only the certificates in a BKS keystore shipped as a raw
 * resource. Each call to getSslSocket rebuilds the context, stores it in sslContext and returns
 * it. The app instance in LibApplication must already be set before the call.
 */
package tv.ralrorix.lib.http

import android.util.Log
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.R
import java.io.InputStream
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

class SslContextFactory {
    private val CLIENT_TRUST_PASSWORD = "<TRUSTSTORE_PASSWORD>"
    private val CLIENT_AGREEMENT = "TLS"
    private val CLIENT_TRUST_MANAGER = "X509"
    private val CLIENT_TRUST_KEYSTORE = "BKS"

    /**
     * Replaced on every getSslSocket call.
     */
    var sslContext: SSLContext? = null

    /**
     * Any exception is logged and swallowed: if getInstance failed this returns null, and if a
     * later step failed it returns a context that was created but never initialized.
     */
    fun getSslSocket(): SSLContext? {
        try {
            sslContext = SSLContext.getInstance(CLIENT_AGREEMENT)
            val tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER)
            val tks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE)
            var ins: InputStream? = null
            try {
                ins = LibApplication.app!!.resources.openRawResource(R.raw.key)
                tks.load(ins, CLIENT_TRUST_PASSWORD.toCharArray())
            } finally {
                ins!!.close()
            }
            tmf.init(tks)
            // Null key managers mean no client certificate is presented, and a null random source
            // selects the default.
            sslContext!!.init(null, tmf.trustManagers, null)
        } catch (e: Exception) {
            Log.e("SslContextFactory", e.message)
        }
        return sslContext
    }
}
