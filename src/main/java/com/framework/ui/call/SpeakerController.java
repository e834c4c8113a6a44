/*
 * Turns the speakerphone on or off through the system AudioManager, which it looks up from the
 * stored context on every call.
 */
package com.framework.ui.call;

import android.content.Context;
import android.media.AudioManager;

import com.framework.core.function.Consumer;

/**
 * Switches the speakerphone on and off.
 */
public final class SpeakerController
{
    private final Context context;

    public SpeakerController(Context context)
    {
        this.context = context;
    }


    public final void setSpeakerphoneOn(boolean on)
    {
        Consumer<AudioManager> methodRef = audioManager -> SpeakerController.applySpeakerphone(on, audioManager);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If the audio service is unavailable, the request is silently dropped. Otherwise the
        // consumer passes the manager and the captured flag to applySpeakerphone.
        if (audioManager != null)
        {
            methodRef.execute(audioManager);
        }
    }

    private static void applySpeakerphone(boolean on, AudioManager audioManager)
    {
        audioManager.setSpeakerphoneOn(on);
    }
}
