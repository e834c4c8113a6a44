package com.framework.core.geo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Immutable implementation of {@link GeoCallInfoBase}.
 * <p>
 * Use {@link #builder()} to create instances.
 */
public final class GeoCallInfo extends GeoCallInfoBase {
  /**
   * Both fields are non-null in every instance, since the builder rejects null; equals, hashCode
   * and toString rely on that and do no null checks.
   */
  private final String sdp;
  private final String remoteInfo;

  private GeoCallInfo(
      String sdp,
      String remoteInfo) {
    this.sdp = sdp;
    this.remoteInfo = remoteInfo;
  }

  /**
   * @return The value of the {@code sdp} attribute
   */
  public final String getSdp() {
    return sdp;
  }

  /**
   * @return The value of the {@code remoteInfo} attribute
   */
  public final String getRemoteInfo() {
    return remoteInfo;
  }

  /**
   * This instance is equal to all instances of {@code GeoCallInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public final boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof GeoCallInfo
        && equalTo((GeoCallInfo) another);
  }

  private boolean equalTo(GeoCallInfo another) {
    return sdp.equals(another.sdp)
        && remoteInfo.equals(another.remoteInfo);
  }

  /**
   * Computes a hash code from attributes: {@code sdp}, {@code remoteInfo}.
   * @return hashCode value
   */
  @Override
  public final int hashCode() {
    // Each attribute is folded in as h = 33 * h + hash, since (h << 5) + h is 33h. With hashes 1
    // and 2 this gives 5381 * 33 + 1 = 177574, then 177574 * 33 + 2 = 5859944. int overflow wraps
    // silently.
    int h = 5381;
    h += (h << 5) + sdp.hashCode();
    h += (h << 5) + remoteInfo.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeoCallInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public final String toString() {
    return "GeoCallInfo{"
        + "sdp=" + sdp
        + ", remoteInfo=" + remoteInfo
        + "}";
  }

  /**
   * Creates a builder for {@link GeoCallInfo GeoCallInfo}.
   * @return A new GeoCallInfo builder
   */
  public static GeoCallInfo.Builder builder() {
    return new GeoCallInfo.Builder();
  }

  /**
   * Builds instances of type {@link GeoCallInfo GeoCallInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each required attribute owns one bit. initBits starts with both set (0x3), and each setter
     * clears its bit, so build() succeeds only after both setters have run. Calling a setter again
     * overwrites the value and leaves its bit cleared.
     */
    private static final long INIT_BIT_SDP = 0x1L;
    private static final long INIT_BIT_REMOTE_INFO = 0x2L;
    private long initBits = 0x3L;

    private String sdp;
    private String remoteInfo;

    private Builder() {
    }

    /**
     * Initializes the value for the {@code sdp} attribute.
     * @param sdp The value for sdp 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder sdp(String sdp) {
      // Null is rejected here with a NullPointerException naming the attribute, so build() never
      // sees a null value.
      this.sdp = Objects.requireNonNull(sdp, "sdp");
      initBits &= ~INIT_BIT_SDP;
      return this;
    }

    /**
     * Initializes the value for the {@code remoteInfo} attribute.
     * @param remoteInfo The value for remoteInfo 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder remoteInfo(String remoteInfo) {
      this.remoteInfo = Objects.requireNonNull(remoteInfo, "remoteInfo");
      initBits &= ~INIT_BIT_REMOTE_INFO;
      return this;
    }

    /** sdp, under the name GeoCallReceiver calls. */
    public final Builder setSdp(String sdp) {
      return sdp(sdp);
    }

    /** remoteInfo, under the name GeoCallReceiver calls. */
    public final Builder setRemoteInfo(String remoteInfo) {
      return remoteInfo(remoteInfo);
    }

    /**
     * Builds a new {@link GeoCallInfo GeoCallInfo}.
     * @return An immutable instance of GeoCallInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public final GeoCallInfo build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new GeoCallInfo(sdp, remoteInfo);
    }

    /**
     * Lists the unset attributes in declaration order, for example "[sdp]" when only remoteInfo
     * was set.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_SDP) != 0) attributes.add("sdp");
      if ((initBits & INIT_BIT_REMOTE_INFO) != 0) attributes.add("remoteInfo");
      return "Cannot build GeoCallInfo, some of required attributes are not set " + attributes;
    }
  }
}
