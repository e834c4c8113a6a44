/*
 * List row wrapping one message board so the adapter can show its name and report clicks.
 */
package com.framework.ui.message_boards.model;

import com.framework.core.messageboards.model.MessageBoard;

public final class ContactItem implements ListItem {
    public final MessageBoard contact;

    public ContactItem(MessageBoard contact) {
        this.contact = contact;
    }
}
