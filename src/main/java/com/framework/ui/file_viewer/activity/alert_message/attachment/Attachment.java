/*
 * Defines the set of results an attachment source can yield: a named file reached by URL, an image
 * with its name and decoded content, plain text content, or a bare URL. Each kind is an immutable
 * holder of public final fields with no behaviour.
 */
package com.framework.ui.file_viewer.activity.alert_message.attachment;

public interface Attachment {
    final class FileAttachment implements Attachment {
        public final String fileName;
        public final String url;

        public FileAttachment(String fileName, String url) {
            this.fileName = fileName;
            this.url = url;
        }
    }

    final class ImageAttachment implements Attachment {
        public final String fileName;
        public final String content;

        public ImageAttachment(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    final class TextAttachment implements Attachment {
        public final String content;

        public TextAttachment(String content) {
            this.content = content;
        }
    }

    final class UrlAttachment implements Attachment {
        public final String url;

        public UrlAttachment(String url) {
            this.url = url;
        }
    }
}
