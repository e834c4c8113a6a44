/*
 * Wraps one AttachmentPage in a public field named event.
 */
package com.chat.wrapper;

import com.chat.model.AttachmentPage;

public final class EventHolder {
    public AttachmentPage event;

    public EventHolder(AttachmentPage event) {
        this.event = event;
    }
}
