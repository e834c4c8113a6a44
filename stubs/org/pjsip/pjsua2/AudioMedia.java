package org.pjsip.pjsua2;

/**
 * pjsua2 stand-in: an audio port (a call's stream, the sound device's capture or playback side, a
 * file player). No audio flows; a missing sink is refused, as the native one does.
 */
public class AudioMedia extends Media {
    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("Invalid sink");
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
    }

    public void adjustTxLevel(float level) throws Exception {
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }
}
