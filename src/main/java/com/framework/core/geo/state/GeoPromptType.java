/*
 * Which prompt the user was shown; both parsers start new items at NONE.
 */
package com.framework.core.geo.state;

public enum GeoPromptType {

    NONE,
    OPT_IN,
    ALT_MESSAGE

}
