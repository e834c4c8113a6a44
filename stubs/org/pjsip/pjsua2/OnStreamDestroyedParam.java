package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the parameters of a callback or call that the project reads nothing from.
 */
public class OnStreamDestroyedParam {

    public void delete() {
    }
}
