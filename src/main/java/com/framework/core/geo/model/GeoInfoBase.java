/*
 * Empty abstract base that GeoInfo extends, marked as an Immutables value type.
 */
package com.framework.core.geo.model;

import org.immutables.value.Value;

@Value.Immutable
public abstract class GeoInfoBase {
}
