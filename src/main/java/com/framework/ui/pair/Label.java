/*
 * Immutable pairing of display text with an integer code.
 */
package com.framework.ui.pair;

public final class Label
{
    public final String text;
    public final int    code;

    public Label(String text, int code)
    {
        this.text = text;
        this.code = code;
    }
}
