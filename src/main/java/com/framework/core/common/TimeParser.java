package com.framework.core.common;

/**
 * Turns a time stamp as the server writes it into epoch milliseconds.
 */
public interface TimeParser {
    long parse(String time) throws Exception;
}
