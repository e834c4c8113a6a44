/*
 * A fixed set of five language constants, declared as an enum.
 */
package com.framework.core.language;

public enum Language {
    ENGLISH, SPANISH, ARABIC, ITALIAN, GERMAN
}
