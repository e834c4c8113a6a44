package com.framework.core.geo.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.framework.core.geo.state.GeoCallAction;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;

/**
 * Immutable implementation of {@link GeoInfoBase}.
 * <p>
 * Use {@link #builder()} to create instances.
 */
public final class GeoInfo extends GeoInfoBase {
  /**
   * Fields are public and final, with no getters. The enum-typed fields, geoShape and the strings
   * are never null, because the builder rejects null. The long and boolean fields cannot be null.
   */
  public final long geoId;
  public final GeoOptInState state;
  public final GeoPromptType userState;
  public final GeoCallAction geoAction;
  public final GeoShape geoShape;
  public final long expiryTime;
  public final String optInPromptMessage;
  public final String altMessage;
  public final boolean requiresOptIn;
  public final boolean requiresLocation;
  /** geoShape, under the name GeofenceValidator reads it by. */
  public final GeoShape shape;

  private GeoInfo(
      long geoId,
      GeoOptInState state,
      GeoPromptType userState,
      GeoCallAction geoAction,
      GeoShape geoShape,
      long expiryTime,
      String optInPromptMessage,
      String altMessage,
      boolean requiresOptIn,
      boolean requiresLocation) {
    this.geoId = geoId;
    this.state = state;
    this.userState = userState;
    this.geoAction = geoAction;
    this.geoShape = geoShape;
    this.expiryTime = expiryTime;
    this.optInPromptMessage = optInPromptMessage;
    this.altMessage = altMessage;
    this.requiresOptIn = requiresOptIn;
    this.requiresLocation = requiresLocation;
    this.shape = geoShape;
  }

  /**
   * This instance is equal to all instances of {@code GeoInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public final boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof GeoInfo
        && equalTo((GeoInfo) another);
  }

  /**
   * Every attribute takes part, and geoShape is compared by GeoShape's value equality. Any
   * attribute added later must also be added to hashCode, toString, the builder bits and the
   * missing-attribute message, or equality and hashing will disagree.
   */
  private boolean equalTo(GeoInfo another) {
    return geoId == another.geoId
        && state.equals(another.state)
        && userState.equals(another.userState)
        && geoAction.equals(another.geoAction)
        && geoShape.equals(another.geoShape)
        && expiryTime == another.expiryTime
        && optInPromptMessage.equals(another.optInPromptMessage)
        && altMessage.equals(another.altMessage)
        && requiresOptIn == another.requiresOptIn
        && requiresLocation == another.requiresLocation;
  }

  /**
   * Computes a hash code from attributes: {@code geoId}, {@code state}, {@code userState}, {@code geoAction}, {@code geoShape}, {@code expiryTime}, {@code optInPromptMessage}, {@code altMessage}, {@code requiresOptIn}, {@code requiresLocation}.
   * @return hashCode value
   */
  @Override
  public final int hashCode() {
    // Uses the same 33 * h + hash fold as the other model types. Long.hashCode mixes the upper and
    // lower 32 bits. Boolean.hashCode gives 1231 for true and 1237 for false.
    int h = 5381;
    h += (h << 5) + Long.hashCode(geoId);
    h += (h << 5) + state.hashCode();
    h += (h << 5) + userState.hashCode();
    h += (h << 5) + geoAction.hashCode();
    h += (h << 5) + geoShape.hashCode();
    h += (h << 5) + Long.hashCode(expiryTime);
    h += (h << 5) + optInPromptMessage.hashCode();
    h += (h << 5) + altMessage.hashCode();
    h += (h << 5) + Boolean.hashCode(requiresOptIn);
    h += (h << 5) + Boolean.hashCode(requiresLocation);
    return h;
  }

  /**
   * Prints the immutable value {@code GeoInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public final String toString() {
    return "GeoInfo{"
        + "geoId=" + geoId
        + ", state=" + state
        + ", userState=" + userState
        + ", geoAction=" + geoAction
        + ", geoShape=" + geoShape
        + ", expiryTime=" + expiryTime
        + ", optInPromptMessage=" + optInPromptMessage
        + ", altMessage=" + altMessage
        + ", requiresOptIn=" + requiresOptIn
        + ", requiresLocation=" + requiresLocation
        + "}";
  }

  /**
   * Creates a builder for {@link GeoInfo GeoInfo}.
   * @return A new GeoInfo builder
   */
  public static GeoInfo.Builder builder() {
    return new GeoInfo.Builder();
  }

  /**
   * Builds instances of type {@link GeoInfo GeoInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * One bit per attribute, from 0x1 up to 0x200. Ten attributes give the all-set mask 0x3ff
     * (2^10 - 1). An eleventh attribute would need bit 0x400 and mask 0x7ff. A long can hold up to
     * 64 such bits.
     */
    private static final long INIT_BIT_GEO_ID = 0x1L;
    private static final long INIT_BIT_STATE = 0x2L;
    private static final long INIT_BIT_USER_STATE = 0x4L;
    private static final long INIT_BIT_GEO_ACTION = 0x8L;
    private static final long INIT_BIT_GEO_SHAPE = 0x10L;
    private static final long INIT_BIT_EXPIRY_TIME = 0x20L;
    private static final long INIT_BIT_OPT_IN_PROMPT_MESSAGE = 0x40L;
    private static final long INIT_BIT_ALT_MESSAGE = 0x80L;
    private static final long INIT_BIT_REQUIRES_OPT_IN = 0x100L;
    private static final long INIT_BIT_REQUIRES_LOCATION = 0x200L;
    private long initBits = 0x3ffL;

    private long geoId;
    private GeoOptInState state;
    private GeoPromptType userState;
    private GeoCallAction geoAction;
    private GeoShape geoShape;
    private long expiryTime;
    private String optInPromptMessage;
    private String altMessage;
    private boolean requiresOptIn;
    private boolean requiresLocation;

    private Builder() {
    }

    /**
     * Initializes the value for the {@code geoId} attribute.
     * @param geoId The value for geoId 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoId(long geoId) {
      // There is no null check for a primitive. The cleared bit is the only record that geoId was
      // supplied, because the default 0 looks the same as an explicit 0.
      this.geoId = geoId;
      initBits &= ~INIT_BIT_GEO_ID;
      return this;
    }

    /**
     * Initializes the value for the {@code state} attribute.
     * @param state The value for state 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder state(GeoOptInState state) {
      // The enum-typed state is checked for null here, so a missing value fails at the call that
      // supplied it, not later in equals or hashCode.
      this.state = Objects.requireNonNull(state, "state");
      initBits &= ~INIT_BIT_STATE;
      return this;
    }

    /**
     * Initializes the value for the {@code userState} attribute.
     * @param userState The value for userState 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder userState(GeoPromptType userState) {
      this.userState = Objects.requireNonNull(userState, "userState");
      initBits &= ~INIT_BIT_USER_STATE;
      return this;
    }

    /**
     * Initializes the value for the {@code geoAction} attribute.
     * @param geoAction The value for geoAction 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoAction(GeoCallAction geoAction) {
      this.geoAction = Objects.requireNonNull(geoAction, "geoAction");
      initBits &= ~INIT_BIT_GEO_ACTION;
      return this;
    }

    /**
     * Initializes the value for the {@code geoShape} attribute.
     * @param geoShape The value for geoShape 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder geoShape(GeoShape geoShape) {
      this.geoShape = Objects.requireNonNull(geoShape, "geoShape");
      initBits &= ~INIT_BIT_GEO_SHAPE;
      return this;
    }

    /**
     * Initializes the value for the {@code expiryTime} attribute.
     * @param expiryTime The value for expiryTime 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder expiryTime(long expiryTime) {
      // Like geoId, a default of 0 and an explicit 0 can only be told apart by the cleared bit.
      this.expiryTime = expiryTime;
      initBits &= ~INIT_BIT_EXPIRY_TIME;
      return this;
    }

    /**
     * Initializes the value for the {@code optInPromptMessage} attribute.
     * @param optInPromptMessage The value for optInPromptMessage 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder optInPromptMessage(String optInPromptMessage) {
      this.optInPromptMessage = Objects.requireNonNull(optInPromptMessage, "optInPromptMessage");
      initBits &= ~INIT_BIT_OPT_IN_PROMPT_MESSAGE;
      return this;
    }

    /**
     * Initializes the value for the {@code altMessage} attribute.
     * @param altMessage The value for altMessage 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder altMessage(String altMessage) {
      this.altMessage = Objects.requireNonNull(altMessage, "altMessage");
      initBits &= ~INIT_BIT_ALT_MESSAGE;
      return this;
    }

    /**
     * Initializes the value for the {@code requiresOptIn} attribute.
     * @param requiresOptIn The value for requiresOptIn 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder requiresOptIn(boolean requiresOptIn) {
      // Without its bit, an unset flag would silently be false. The bit makes build() demand an
      // explicit choice.
      this.requiresOptIn = requiresOptIn;
      initBits &= ~INIT_BIT_REQUIRES_OPT_IN;
      return this;
    }

    /**
     * Initializes the value for the {@code requiresLocation} attribute.
     * @param requiresLocation The value for requiresLocation 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder requiresLocation(boolean requiresLocation) {
      this.requiresLocation = requiresLocation;
      initBits &= ~INIT_BIT_REQUIRES_LOCATION;
      return this;
    }

    /**
     * Builds a new {@link GeoInfo GeoInfo}.
     * @return An immutable instance of GeoInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public final GeoInfo build() {
      // Any bit still set means some setter never ran, so no partly filled GeoInfo can be created.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Arguments must follow the constructor's parameter order. geoId and expiryTime are both
      // long, and requiresOptIn and requiresLocation are both boolean, so swapping either pair
      // still compiles but stores the wrong values.
      return new GeoInfo(geoId, state, userState, geoAction, geoShape, expiryTime, optInPromptMessage, altMessage, requiresOptIn, requiresLocation);
    }

    /**
     * Names every unset attribute in declaration order, for example "[expiryTime, altMessage]".
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_GEO_ID) != 0) attributes.add("geoId");
      if ((initBits & INIT_BIT_STATE) != 0) attributes.add("state");
      if ((initBits & INIT_BIT_USER_STATE) != 0) attributes.add("userState");
      if ((initBits & INIT_BIT_GEO_ACTION) != 0) attributes.add("geoAction");
      if ((initBits & INIT_BIT_GEO_SHAPE) != 0) attributes.add("geoShape");
      if ((initBits & INIT_BIT_EXPIRY_TIME) != 0) attributes.add("expiryTime");
      if ((initBits & INIT_BIT_OPT_IN_PROMPT_MESSAGE) != 0) attributes.add("optInPromptMessage");
      if ((initBits & INIT_BIT_ALT_MESSAGE) != 0) attributes.add("altMessage");
      if ((initBits & INIT_BIT_REQUIRES_OPT_IN) != 0) attributes.add("requiresOptIn");
      if ((initBits & INIT_BIT_REQUIRES_LOCATION) != 0) attributes.add("requiresLocation");
      return "Cannot build GeoInfo, some of required attributes are not set " + attributes;
    }
  }
}
