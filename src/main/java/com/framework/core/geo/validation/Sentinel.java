/*
 * An empty final class with no fields or methods, so its instances carry no state.
 */
package com.framework.core.geo.validation;

public final class Sentinel {
}
