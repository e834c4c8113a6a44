/*
 * Empty abstract base with the Immutables value annotation, which StatusReport extends.
 */
package com.framework.core.status;

import org.immutables.value.Value;

@Value.Immutable
public abstract class AbstractStatusReport {

}
