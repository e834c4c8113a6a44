package com.framework.core.geo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.framework.core.common.functional.ItemMap;

/**
 * Immutable implementation of {@link GeoItemBase}.
 * <p>
 * Use {@link #builder()} to create instances.
 */
public final class GeoItem extends GeoItemBase {
  /**
   * This geoId is held separately from geoInfo.geoId. Nothing here requires the two to match.
   */
  public final long geoId;
  public final long transactionId;
  public final GeoInfo geoInfo;
  /**
   * The map is stored as passed. GeoItem equality, hashing and toString therefore follow ItemMap's
   * own equals, hashCode and toString.
   */
  public final ItemMap<String, GeoCallInfo> item;

  private GeoItem(
      long geoId,
      long transactionId,
      GeoInfo geoInfo,
      ItemMap<String, GeoCallInfo> item) {
    this.geoId = geoId;
    this.transactionId = transactionId;
    this.geoInfo = geoInfo;
    this.item = item;
  }

  /**
   * This instance is equal to all instances of {@code GeoItem} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public final boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof GeoItem
        && equalTo((GeoItem) another);
  }

  /**
   * Cheap long comparisons come first, so && can return false before the deeper GeoInfo and map
   * comparisons run.
   */
  private boolean equalTo(GeoItem another) {
    return geoId == another.geoId
        && transactionId == another.transactionId
        && geoInfo.equals(another.geoInfo)
        && item.equals(another.item);
  }

  /**
   * Computes a hash code from attributes: {@code geoId}, {@code transactionId}, {@code geoInfo}, {@code item}.
   * @return hashCode value
   */
  @Override
  public final int hashCode() {
    // Same 33 * h + hash fold as the other model types. Its result depends on the hashCode of both
    // GeoInfo and ItemMap.
    int h = 5381;
    h += (h << 5) + Long.hashCode(geoId);
    h += (h << 5) + Long.hashCode(transactionId);
    h += (h << 5) + geoInfo.hashCode();
    h += (h << 5) + item.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeoItem} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public final String toString() {
    return "GeoItem{"
        + "geoId=" + geoId
        + ", transactionId=" + transactionId
        + ", geoInfo=" + geoInfo
        + ", item=" + item
        + "}";
  }

  /**
   * Creates a builder for {@link GeoItem GeoItem}.
   * @return A new GeoItem builder
   */
  public static GeoItem.Builder builder() {
    return new GeoItem.Builder();
  }

  /**
   * Builds instances of type {@link GeoItem GeoItem}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Four attributes use bits 0x1 through 0x8, so the all-set mask is 0xf.
     */
    private static final long INIT_BIT_GEO_ID = 0x1L;
    private static final long INIT_BIT_TRANSACTION_ID = 0x2L;
    private static final long INIT_BIT_GEO_INFO = 0x4L;
    private static final long INIT_BIT_ITEM = 0x8L;
    private long initBits = 0xfL;

    private long geoId;
    private long transactionId;
    private GeoInfo geoInfo;
    private ItemMap<String, GeoCallInfo> item;

    private Builder() {
    }

    /**
     * Initializes the value for the {@code geoId} attribute.
     * @param geoId The value for geoId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoId(long geoId) {
      // A primitive with no null state. Only the cleared bit shows that the value 0 was supplied
      // on purpose.
      this.geoId = geoId;
      initBits &= ~INIT_BIT_GEO_ID;
      return this;
    }

    /**
     * Initializes the value for the {@code transactionId} attribute.
     * @param transactionId The value for transactionId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder transactionId(long transactionId) {
      this.transactionId = transactionId;
      initBits &= ~INIT_BIT_TRANSACTION_ID;
      return this;
    }

    /**
     * Initializes the value for the {@code geoInfo} attribute.
     * @param geoInfo The value for geoInfo 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoInfo(GeoInfo geoInfo) {
      this.geoInfo = Objects.requireNonNull(geoInfo, "geoInfo");
      initBits &= ~INIT_BIT_GEO_INFO;
      return this;
    }

    /**
     * Initializes the value for the {@code item} attribute.
     * @param item The value for item 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder item(ItemMap<String, GeoCallInfo> item) {
      // A null map is rejected here, so equals and hashCode can call item methods without a null
      // check.
      this.item = Objects.requireNonNull(item, "item");
      initBits &= ~INIT_BIT_ITEM;
      return this;
    }

    /**
     * Builds a new {@link GeoItem GeoItem}.
     * @return An immutable instance of GeoItem
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public final GeoItem build() {
      // Throws while any of the four bits is still set. The message lists what is missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // geoId and transactionId are both long. Swapping them compiles but silently exchanges the
      // values.
      return new GeoItem(geoId, transactionId, geoInfo, item);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_GEO_ID) != 0) attributes.add("geoId");
      if ((initBits & INIT_BIT_TRANSACTION_ID) != 0) attributes.add("transactionId");
      if ((initBits & INIT_BIT_GEO_INFO) != 0) attributes.add("geoInfo");
      if ((initBits & INIT_BIT_ITEM) != 0) attributes.add("item");
      return "Cannot build GeoItem, some of required attributes are not set " + attributes;
    }
  }
}
