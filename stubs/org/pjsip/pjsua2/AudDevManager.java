package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: the sound device, one capture (microphone) and one playback (speaker) port.
 */
public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    public AudioMedia getCaptureDevMedia() throws Exception {
        return capture;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playback;
    }
}
