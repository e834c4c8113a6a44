package org.pjsip.pjsua2;

import java.io.File;

/**
 * pjsua2 stand-in: a file player. createPlayer checks that the file is there, as the native one
 * does; nothing is played.
 */
public class AudioMediaPlayer extends AudioMedia {
    public void createPlayer(String fileName) throws Exception {
        if (fileName == null || !new File(fileName).isFile()) {
            throw new Exception("Cannot open file " + fileName);
        }
    }
}
