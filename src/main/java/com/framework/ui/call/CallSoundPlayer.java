/*
 * Plays the call ringtone, single DTMF key tones and a message-received sound from app assets, and
 * vibrates for one second with the ringtone and with the message sound. The ringtone reads from a
 * descriptor opened at construction or by loadSound, and each playRingtone reuses it; stopRingtone
 * releases the one looping player. Message sounds pass through a subject, fed by sendEvent, that
 * lets through at most one per second. Asset and playback errors are swallowed, so a missing file
 * just means silence.
 */
package com.framework.ui.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.framework.core.common.CommonEvents;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Plays call related sounds and vibrates the device.
 */
public final class CallSoundPlayer
{
    private Context context;

    /**
     * Created lazily by playRingtone. stopRingtone releases it and resets it to null, so the next
     * ring starts with a fresh player.
     */
    private MediaPlayer ringtonePlayer;

    public ConfigRepository preferences;

    /**
     * Kept open so that every playRingtone can read from it; loadSound replaces it.
     */
    private AssetFileDescriptor soundAsset;

    private final rx.subjects.PublishSubject<Object> events = rx.subjects.PublishSubject.create();

    public CallSoundPlayer(Context context, ConfigRepository preferences, Logger logger)
    {
        this.context = context;
        this.preferences = preferences;


        String ringtone = preferences.getRingtone();
        // An empty preference falls back to a bundled default asset.
        if (ringtone.isEmpty()) ringtone = "iphone_strum.mp3";

        loadSound(ringtone);

        // throttleFirst passes the first event of each one-second window and drops the rest. For
        // example, events at 0, 0.4 and 1.2 seconds play the sound twice, at 0 and at 1.2. retry
        // resubscribes after an error, which doOnError logs first, so one failure does not stop
        // later sounds.
        this.events
                .throttleFirst(1L, TimeUnit.SECONDS, Schedulers.computation())
                .doOnError((Action1<Throwable>) e -> logger.error(CallSoundPlayer.this.getClass().getSimpleName(), "Error process playMessageReceivedSoundEvent", e)).retry()
                .subscribe(event -> CallSoundPlayer.this.playMessageReceivedSound(event));
    }

    public final void loadSound(String soundName)
    {
        try
        {
            AssetFileDescriptor previous = this.soundAsset;
            // The new asset is opened before the old one is closed, so if opening fails the
            // previous sound stays loaded and usable.
            this.soundAsset = context.getAssets().openFd(soundName);
            if (previous != null) previous.close();
        }
        catch (Exception ignored) { }
    }

    public final void playRingtone()
    {
        if (ringtonePlayer == null)
        {
            ringtonePlayer = new MediaPlayer();
        }

        try
        {
            // Assets are read as a slice of the packaged file, hence the start offset and length.
            // A null soundAsset throws here and the error is swallowed, but the vibration below
            // still runs.
            ringtonePlayer.setDataSource(soundAsset.getFileDescriptor(), soundAsset.getStartOffset(), soundAsset.getLength());
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);
            // Playback starts from the prepared callback, not here. With looping on, the ring
            // repeats until stopRingtone releases the player.
            ringtonePlayer.prepareAsync();

            ringtonePlayer.setOnPreparedListener(MediaPlayer::start);
            ringtonePlayer.setOnCompletionListener(MediaPlayer::release);
        }
        catch (Exception ignored) { }

        // Vibrates for 1000 ms whether or not the sound could be set up.
        Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }

    public final void stopRingtone()
    {
        if (ringtonePlayer != null)
        {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    public final void playDtmfTone()
    {
        // A new player for each key press lets tones overlap, and each player releases itself on
        // completion.
        MediaPlayer dtmfTonePlayer = new MediaPlayer();
        dtmfTonePlayer.setAudioStreamType(AudioManager.STREAM_DTMF);

        try
        {
            // load tone from assets
            AssetFileDescriptor descriptor = context.getAssets().openFd("dtmf_9.mp3");
            dtmfTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // MediaPlayer allows the descriptor to be closed as soon as setDataSource returns. The
            // ringtone's descriptor, by contrast, is kept open for reuse.
            descriptor.close();

            // play tone if loaded successfully
            dtmfTonePlayer.setOnPreparedListener(MediaPlayer::start);
            dtmfTonePlayer.setOnCompletionListener(MediaPlayer::release);
            dtmfTonePlayer.prepareAsync();
        }
        catch (IOException ignored)
        {
            // A failed load releases the player at once, because no completion callback will ever
            // fire for it.
            dtmfTonePlayer.release();
        }
    }

    public final void sendEvent()
    {
        // Only queues a request; the throttle set up in the constructor decides whether a sound
        // plays.
        this.events.onNext(CommonEvents.EVENT);
    }

    private void playMessageReceivedSound(Object o)
    {
        // A locale of "English" in any letter case picks the spoken asset, and any other locale
        // picks the tone variant.
        boolean isEnglish = preferences.getLocale().equalsIgnoreCase("English");
        String messageSoundName = isEnglish ? "message_received.mp3" : "message_received_tone.mp3";

        try
        {
            AssetFileDescriptor descriptor = context.getAssets().openFd(messageSoundName);

            MediaPlayer messagePlayer = new MediaPlayer();
            messagePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            messagePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            messagePlayer.setLooping(false);
            messagePlayer.prepareAsync();

            messagePlayer.setOnPreparedListener(MediaPlayer::start);
            messagePlayer.setOnCompletionListener(MediaPlayer::release);
        }
        catch (IOException ignored) { }

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }
}
