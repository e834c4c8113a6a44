package com.framework.core.geo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable implementation of {@link GeoShapeBase}.
 * <p>
 * Use {@link #builder()} to create instances.
 */
public final class GeoShape extends GeoShapeBase {
  /**
   * No range checks are done. Any double or float is accepted, including NaN, infinities and a
   * negative radius.
   */
  public final double lat;
  public final double lng;
  public final float radius;
  /** lat and lng, under the names the geo engine reads them by. */
  public final double latitude;
  public final double longitude;

  private GeoShape(
      double lat,
      double lng,
      float radius) {
    this.lat = lat;
    this.lng = lng;
    this.radius = radius;
    this.latitude = lat;
    this.longitude = lng;
  }

  /**
   * This instance is equal to all instances of {@code GeoShape} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public final boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof GeoShape
        && equalTo((GeoShape) another);
  }

  private boolean equalTo(GeoShape another) {
    // Compares bit patterns rather than using ==. This makes NaN equal to NaN and keeps 0.0
    // distinct from -0.0, which matches Double.hashCode and Float.hashCode so equal shapes always
    // hash alike.
    return Double.doubleToLongBits(lat) == Double.doubleToLongBits(another.lat)
        && Double.doubleToLongBits(lng) == Double.doubleToLongBits(another.lng)
        && Float.floatToIntBits(radius) == Float.floatToIntBits(another.radius);
  }

  /**
   * Computes a hash code from attributes: {@code lat}, {@code lng}, {@code radius}.
   * @return hashCode value
   */
  @Override
  public final int hashCode() {
    int h = 5381;
    // Double.hashCode and Float.hashCode are derived from the same bit patterns that equals
    // compares, so equals and hashCode stay consistent.
    h += (h << 5) + Double.hashCode(lat);
    h += (h << 5) + Double.hashCode(lng);
    h += (h << 5) + Float.hashCode(radius);
    return h;
  }

  /**
   * Prints the immutable value {@code GeoShape} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public final String toString() {
    return "GeoShape{"
        + "lat=" + lat
        + ", lng=" + lng
        + ", radius=" + radius
        + "}";
  }

  /**
   * Creates a builder for {@link GeoShape GeoShape}.
   * @return A new GeoShape builder
   */
  public static GeoShape.Builder builder() {
    return new GeoShape.Builder();
  }

  /**
   * Builds instances of type {@link GeoShape GeoShape}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    private static final long INIT_BIT_LAT = 0x1L;
    private static final long INIT_BIT_LNG = 0x2L;
    private static final long INIT_BIT_RADIUS = 0x4L;
    /**
     * Three attributes use bits 0x1, 0x2 and 0x4, so the all-set mask is 0x7.
     */
    private long initBits = 0x7L;

    private double lat;
    private double lng;
    private float radius;

    private Builder() {
    }

    /**
     * Initializes the value for the {@code lat} attribute.
     * @param lat The value for lat 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder lat(double lat) {
      // Without the bit, an unset coordinate would silently default to 0.0.
      this.lat = lat;
      initBits &= ~INIT_BIT_LAT;
      return this;
    }

    /**
     * Initializes the value for the {@code lng} attribute.
     * @param lng The value for lng 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder lng(double lng) {
      this.lng = lng;
      initBits &= ~INIT_BIT_LNG;
      return this;
    }

    /**
     * Initializes the value for the {@code radius} attribute.
     * @param radius The value for radius 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder radius(float radius) {
      this.radius = radius;
      initBits &= ~INIT_BIT_RADIUS;
      return this;
    }

    /**
     * Builds a new {@link GeoShape GeoShape}.
     * @return An immutable instance of GeoShape
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public final GeoShape build() {
      // A shape is built only when lat, lng and radius have all been set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // lat and lng are both double. Swapping them compiles but transposes the coordinates.
      return new GeoShape(lat, lng, radius);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_LAT) != 0) attributes.add("lat");
      if ((initBits & INIT_BIT_LNG) != 0) attributes.add("lng");
      if ((initBits & INIT_BIT_RADIUS) != 0) attributes.add("radius");
      return "Cannot build GeoShape, some of required attributes are not set " + attributes;
    }
  }
}
