/*
 * Describes the three kinds of content the web view fragment can load: a remote URL, inline data
 * with a MIME type, and inline data resolved against a base URL. Each kind is an immutable holder
 * of public final fields, and the fragment chooses how to load it by checking the concrete class.
 * DataPage and UrlPage compare by their fields, with nulls treated as equal to null. BaseUrlPage
 * keeps identity equality.
 */
package com.framework.ui.file_viewer.webview.page;

import java.util.Objects;

public interface WebPage {
    /**
     * Loaded with the base URL as the origin for relative references, and its data is treated as
     * UTF-8 text.
     */
    final class BaseUrlPage implements WebPage {

        public final String baseUrl;
        public final String data;
        public final String mimeType;

        public BaseUrlPage(String baseUrl, String data, String mimeType) {
            this.baseUrl = baseUrl;
            this.data = data;
            this.mimeType = mimeType;
        }
    }

    /**
     * The fragment Base64-encodes data before handing it to the web view.
     */
    final class DataPage implements WebPage {

        public final String data;
        public final String mimeType;

        public DataPage(String data, String mimeType) {
            this.data = data;
            this.mimeType = mimeType;
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (other instanceof DataPage) {
                DataPage other2 = (DataPage) other;
                // Two pages are equal only when both the data and the MIME type match.
                return Objects.equals(data, other2.data) && Objects.equals(mimeType, other2.mimeType);
            } else {
                return false;
            }
        }
    }

    final class UrlPage implements WebPage {

        public final String url;

        public UrlPage(String url) {
            this.url = url;
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (other instanceof UrlPage) {
                return Objects.equals(((UrlPage) other).url, url);
            } else {
                return false;
            }
        }

    }

}
