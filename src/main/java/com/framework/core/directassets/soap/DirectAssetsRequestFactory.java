/*
 * Builds the signed GetDirectAssets2 request. It fills a DirectAssetsContract with the session id,
 * the configured user name and a fixed application name, then wraps it as the "request" property
 * of the operation element.
 */
package com.framework.core.directassets.soap;

import com.galtavel.XorDecoder;
import com.framework.core.SwnDirect;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Factory for "DirectAssets" SOAP service request
 */
final class DirectAssetsRequestFactory {

    private static final String KEY = XorDecoder.decode("JRp6YSsrHTwaJ14DKyE/EBUsQFshNy43CxZIHjI9Phc9KE0=");

    /**
     * The user name is read from the session singleton twice, here and in sign. Both reads must
     * agree for the hash to match the sent fields.
     */
    static SoapObject buildRequest(String sessionId) {
        PropertyInfo o = new PropertyInfo();
        o.name = "request";

        DirectAssetsContract contract = new DirectAssetsContract();
        contract.setProperty(0, sessionId);
        contract.setProperty(1, SwnDirect.getInstance().sessionManager.getUsername());
        contract.setProperty(2, "swndirect");
        contract.setProperty(3, sign(sessionId));

        o.setValue(contract);
        o.type = contract.getClass();

        return new SoapObject("http://tempuri.org/", "GetDirectAssets2").addProperty(o);
    }

    private static String sign(final String sessionId) {
        String expectedSignature = "";
        try {
            final String secret = KEY;
            final SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");

            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);

            // The signed text is the plain concatenation of session id, user name and application
            // name, in the same order as contract indexes 0 to 2.
            final String params = sessionId + SwnDirect.getInstance().sessionManager.getUsername() + "swndirect";
            final byte[] output = mac.doFinal(params.getBytes("UTF-8"));
            final StringBuilder sb = new StringBuilder();
            // Hex-encodes each byte with zero padding, e.g. 0x0A gives "0a". The 32-byte digest
            // therefore becomes 64 characters, which are uppercased below.
            for (byte aOutput : output) {
                final String hex = Integer.toHexString(0xff & aOutput);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            expectedSignature = sb.toString().toUpperCase(Locale.ENGLISH);
        } catch (Exception ignored) {
        }
        return expectedSignature;
    }
}
