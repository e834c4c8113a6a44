/*
 * Holds only the Logger passed in at construction and has no other state or methods.
 */
package com.framework.core.sip2;

import com.framework.core.logging.Logger;

public final class SipServiceWrapper
{
    final Logger logger;

    public SipServiceWrapper(final Logger logger) {
        this.logger = logger;
    }
}
