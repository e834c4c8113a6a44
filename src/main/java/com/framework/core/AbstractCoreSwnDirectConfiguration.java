/*
 * Empty abstract base with an Immutables annotation, extended by CoreSwnDirectConfiguration.
 */
package com.framework.core;

import org.immutables.value.Value;

@Value.Immutable
public abstract class AbstractCoreSwnDirectConfiguration {

}
