/*
 * Accumulates links in a hash set, so each duplicate is stored once and insertion order is not
 * kept.
 */
package com.framework.ui.file_viewer.webview.page;

import java.util.HashSet;
import java.util.Set;

public final class LinkCollector {
    public final Set<String> links = new HashSet<>();

    public final void addLink(String link) {
        links.add(link);
    }
}
