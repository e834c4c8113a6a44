/*
 * The board kinds; MessageBoardMapper maps each one to its own call item type.
 */
package com.framework.core.messageboards.model;

public enum MessageBoardType {
    CUSTOMER_SUPPORT,
    IVR,
    SHARED
}
