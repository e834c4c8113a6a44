package org.pjsip.pjsua2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * pjsua2 stand-in: an audio port (a call's stream, the sound device's capture or playback side, a
 * file player). It records the ports it transmits to and its transmit level; no audio flows.
 */
public class AudioMedia extends Media {
    private final List<AudioMedia> sinks = new CopyOnWriteArrayList<>();
    private volatile float txLevel = 1.0f;

    public void startTransmit(AudioMedia sink) throws Exception {
        if (sink == null) {
            throw new Exception("Invalid sink");
        }
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        sinks.remove(sink);
    }

    public void adjustTxLevel(float level) throws Exception {
        txLevel = level;
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    // Stand-in only: what a test can look at.

    public List<AudioMedia> getSinks() {
        return sinks;
    }

    public float getTxLevel() {
        return txLevel;
    }
}
