/*
 * Three opt-in policy values: always, prompt or never.
 */
package com.framework.core.geo.state;

public enum GeoOptInPolicy {

    ALWAYS,

    PROMPT,

    NEVER

}
