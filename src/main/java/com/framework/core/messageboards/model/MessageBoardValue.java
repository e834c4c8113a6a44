/*
 * Empty abstract base marked @Value.Immutable, which MessageBoard extends.
 */
package com.framework.core.messageboards.model;

import org.immutables.value.Value;

@Value.Immutable
public abstract class MessageBoardValue {
}
