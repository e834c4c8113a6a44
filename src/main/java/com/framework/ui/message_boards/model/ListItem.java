/*
 * Marker type shared by the header and contact rows of the message boards list.
 */
package com.framework.ui.message_boards.model;

public interface ListItem { }
