/*
 * Fixed table pairing each Language with a display name and a language tag, such as ENGLISH,
 * English, en-US. The constructor fails with AssertionError when the row count differs from the
 * number of Language constants, so a new constant without a row is caught at construction.
 */
package com.framework.core.session.locale;

import com.framework.core.function.Triple;
import com.framework.core.language.Language;

import java.util.ArrayList;
import java.util.List;

public final class SupportedLocales {
    public final List<Triple<Language, String, String>> entries = new ArrayList<>();

    public SupportedLocales() {
        entries.add(new Triple<>(Language.ENGLISH, "English", "en-US"));
        entries.add(new Triple<>(Language.SPANISH, "Spanish", "es-ES"));
        entries.add(new Triple<>(Language.ARABIC, "Arabic", "ar-AE"));
        entries.add(new Triple<>(Language.ITALIAN, "Italian", "it-IT"));
        entries.add(new Triple<>(Language.GERMAN, "German", "de-DE"));

        if (Language.values().length != entries.size()) {
            throw new AssertionError("Mapping is not configured properly");
        }
    }

    public final String getLanguageTag(Language language) {
        for (final Triple<Language, String, String> entry : entries) {
            if (entry.first == language) {
                return entry.third;
            }
        }

        // Reached for null or a Language without a row.
        throw new RuntimeException("Unreachable situation");
    }
}
