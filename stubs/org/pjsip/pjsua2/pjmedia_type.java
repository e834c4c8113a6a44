package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: media types.
 */
public enum pjmedia_type {
    PJMEDIA_TYPE_NONE,
    PJMEDIA_TYPE_AUDIO,
    /**
     * pjsua2 also defines APPLICATION and UNKNOWN.
     */
    PJMEDIA_TYPE_VIDEO;

    public final int swigValue() {
        return ordinal();
    }
}
