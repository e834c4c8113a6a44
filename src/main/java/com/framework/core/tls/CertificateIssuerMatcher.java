/*
 * Decides whether an SslCertificate should be accepted, using the trust material held by a
 * LoggingTrustManager. satisfied picks one of two paths from the certificate's issued-to name.
 * Four fixed names go through the platform trust check with a signature fallback. Any other name
 * is accepted only if, reversed, it matches the subject of an accepted issuer that also signed the
 * certificate. isSignedBy, shared by both paths, checks the signature and the certificate's
 * validity period.
 */
package com.framework.core.tls;

import android.net.http.SslCertificate;

import com.framework.core.function.Predicate;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class CertificateIssuerMatcher implements Predicate {
    private final LoggingTrustManager trustManager;

    public CertificateIssuerMatcher(LoggingTrustManager trustManager) {
        this.trustManager = trustManager;
    }

    @Override
    public final boolean satisfied(Object o) {
        // Any argument that is not an SslCertificate throws ClassCastException; a certificate
        // without an X509 form, or a trust manager whose delegate could not be built, is rejected.
        SslCertificate cert = (SslCertificate) o;
        final LoggingTrustManager manager = this.trustManager;
        final X509Certificate x509 = cert.getX509Certificate();
        if (x509 == null || manager.delegate == null) {
            return false;
        }
        // Despite the variable name this is the subject name from getIssuedTo, not the issuer.
        String issuerGroupName = cert.getIssuedTo().getDName();
        boolean isPublicHost = issuerGroupName.equals("CN=www.vendor.example");
        boolean isCustomerHost = issuerGroupName.equals("CN=portal.customer.example");
        boolean isAdfsHost = issuerGroupName.equals("CN=adfs-s203.internal.vendor.example");
        boolean isDevHost = issuerGroupName.equals("CN=*.dev.internal.vendor.example,OU=Systems Engineering,O=Example Communications,L=New York,ST=New York");
        if (!isPublicHost && !isCustomerHost && !isAdfsHost && !isDevHost) {
            // Compare the name with its components in reverse order against the trusted issuers
            List<String> itemList = Arrays.asList(issuerGroupName.split(","));
            Collections.reverse(itemList);
            String rawName = itemList.toString();
            // Example: "CN=host,O=Org" splits to [CN=host, O=Org], reverses to [O=Org, CN=host],
            // and the list text "[O=Org, CN=host]" is trimmed of brackets and spaces to
            // "O=Org,CN=host".
            String reversedName = rawName.substring(1, rawName.length() - 1).replace(", ", ",");
            for (X509Certificate cc : manager.delegate.getAcceptedIssuers()) {
                if (cc.getSubjectDN().getName().equals(reversedName) && isSignedBy(x509, cc)) {
                    return true;
                }
            }
            return false;
        }
        return isVerified(manager.delegate, x509);
    }

    private static boolean isVerified(X509TrustManager delegate, X509Certificate x509) {
        try {
            // The certificate is checked alone as a one-element chain, with its key algorithm,
            // such as RSA, as the auth type; any rejection falls through to the direct signature
            // test.
            delegate.checkServerTrusted(new X509Certificate[]{x509}, x509.getPublicKey().getAlgorithm());
            return true;
        } catch (CertificateException | RuntimeException ignored) {
        }
        for (X509Certificate cc : delegate.getAcceptedIssuers()) {
            if (isSignedBy(x509, cc)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSignedBy(X509Certificate x509, X509Certificate issuer) {
        try {
            // Only the certificate's own dates are checked, not the issuer's; any verification or
            // parsing failure counts as not signed.
            x509.verify(issuer.getPublicKey());
            x509.checkValidity();
            return true;
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }
}
