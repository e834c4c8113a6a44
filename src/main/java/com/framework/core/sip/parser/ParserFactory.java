/*
 * Holds only the logger that the controller hands to the parsers that take one.
 */
package com.framework.core.sip.parser;

import com.framework.core.logging.Logger;

public final class ParserFactory {
    public final Logger logger;

    public ParserFactory(Logger logger) {
        this.logger = logger;
    }
}
