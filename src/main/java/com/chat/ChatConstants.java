/*
 * Holds two mutable static string fields; both start null because nothing here assigns them.
 */
package com.chat;

public final class ChatConstants
{
    public static String SecondValue;
    public static String FirstValue;
}
