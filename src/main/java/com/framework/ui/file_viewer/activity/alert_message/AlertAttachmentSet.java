/*
 * Holds a title string and a set of attachment strings in final fields; ContentDecorator.decorate
 * returns one.
 */
package com.framework.ui.file_viewer.activity.alert_message;

import java.util.Set;

public final class AlertAttachmentSet {
    public final String title;
    public final Set<String> attachments;

    public AlertAttachmentSet(String title, Set<String> attachments) {
        this.title = title;
        this.attachments = attachments;
    }
}
