package com.framework.core.serverapi.request;

import java.io.Serializable;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ksoap2.serialization.KvmSerializable;

import com.galtavel.XorDecoder;

/**
 * @Note base request that provides support for application and hash properties
 */
public abstract class BaseRequest implements Serializable, KvmSerializable {

  protected String application;
  protected String hash;

  /**
   * Signs the content with HmacSHA256 and stores the upper-case hex digest as hash.
   */
  public final void computeHash() {
    // A null from getSignedContent leaves the request unsigned, and hash keeps whatever value it
    // already had.
    String signedContent = getSignedContent();
    if (signedContent != null) {
      try {
        String hashKey = XorDecoder.decode("JRp6YSsrHTwaJ14DKyE/EBUsQFshNy43CxZIHjI9Phc9KE0=");
        SecretKeySpec secretKey = new SecretKeySpec(hashKey.getBytes("UTF-8"), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(signedContent.getBytes("UTF-8"));
        StringBuilder hexString = new StringBuilder();
        for (byte aDigest : digest) {
          // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff" and not
          // "ffffffff".
          String hex = Integer.toHexString(0xFF & aDigest);
          // Single-digit values get a leading zero so every byte is two characters; 32 digest
          // bytes give 64.
          if (hex.length() == 1) {
            hexString.append('0');
          }
          hexString.append(hex);
        }
        // Locale.ENGLISH keeps the upper-casing independent of the device locale.
        this.hash = hexString.toString().toUpperCase(Locale.ENGLISH);
      } catch (Exception e) {
        // hash stays unset when signing fails
      }
    }
  }

  public final void setApplication(String application) {
    this.application = application;
  }

  protected abstract String getSignedContent();
}
