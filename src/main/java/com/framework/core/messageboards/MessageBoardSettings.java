/*
 * Empty settings type with no fields; MessageBoardMapper receives an instance at construction.
 */
package com.framework.core.messageboards;

public final class MessageBoardSettings {
}
