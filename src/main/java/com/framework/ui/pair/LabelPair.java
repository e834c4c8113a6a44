/*
 * Immutable pair of labels; its only constructor always sets marker to 777.
 */
package com.framework.ui.pair;

public final class LabelPair
{
    public final Label first;
    public final Label second;
    public final int   marker;

    public LabelPair(Label first, Label second)
    {
        this.first = first;
        this.second = second;
        this.marker = 777;
    }
}
