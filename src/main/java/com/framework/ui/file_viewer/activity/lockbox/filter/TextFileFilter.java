/*
 * Accepts file names ending in .txt, .html, .xml or .csv, and nothing else; endsWith is
 * case-sensitive, so a name like NOTES.TXT is rejected.
 */
package com.framework.ui.file_viewer.activity.lockbox.filter;

import com.framework.core.function.Predicate;

public final class TextFileFilter implements Predicate {

    @Override
    public final boolean satisfied(Object value) {
        return isText((String) value);
    }

    public static boolean isText(String fileName) {
        return fileName.endsWith(".txt") ||
               fileName.endsWith(".html") ||
               fileName.endsWith(".xml") ||
               fileName.endsWith(".csv");
    }
}
