package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: a media port. There is no audio on this machine: media only records what it is
 * connected to.
 */
public class Media {
    public void delete() {
    }
}
