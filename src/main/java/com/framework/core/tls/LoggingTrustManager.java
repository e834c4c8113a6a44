/*
 * Wraps the first X509TrustManager produced by the platform's default TrustManagerFactory for a
 * given key store, and passes client and server checks through to it. The delegate field is
 * package-visible so CertificateIssuerMatcher can read the delegate's accepted issuers directly,
 * since getAcceptedIssuers here reports none.
 */
package com.framework.core.tls;

import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LoggingTrustManager implements X509TrustManager {
    private final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
    /**
     * Stays null when the factory cannot be built or yields no X509TrustManager; both check
     * methods then throw NullPointerException, and CertificateIssuerMatcher rejects every
     * certificate.
     */
    X509TrustManager delegate;

    public LoggingTrustManager(KeyStore clientKeyStore) {
        TrustManager[] tmfTmList = new TrustManager[]{null};
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trusted CA store.
            tmf.init(clientKeyStore);
            tmfTmList = tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException ignored) {
        }
        for (int i = 0; i < tmfTmList.length; i++) {
            if (tmfTmList[i] instanceof X509TrustManager) {
                delegate = (X509TrustManager) tmfTmList[i];
                break;
            }
        }
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // On failure each chain certificate is turned into PEM text, with any encoding error
            // swallowed, and then the original exception is rethrown unchanged.
            for (X509Certificate cert : chain) {
                try {
                    StringBuilder b = new StringBuilder();
                    b.append("-----BEGIN CERTIFICATE-----\n");
                    b.append(Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT));
                    b.append("\n-----END CERTIFICATE-----");
                    cert.getSubjectDN().getName();
                } catch (Exception ignored) {
                }
            }
            throw e;
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Always a zero-length array, so callers that ask this manager for issuers get none.
        return acceptedIssuers;
    }
}
