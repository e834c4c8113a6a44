package com.meldefen;

import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.chat.ChatManager;
import com.framework.core.SwnDirect;
import com.framework.ui.UiModule;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric makes a new SwnApplication for each test but keeps the static fields of one test
 * class's sandbox: before each test's app is set up, the core, UI and chat singletons are cleared,
 * so that each test's app builds its own, and so are the library caches that hold the first test's
 * Context or its directories (JobIntentService's job queues, FileProvider's roots) or its screens
 * (LocalBroadcastManager's receivers, which would otherwise deliver to earlier tests' activities).
 * The device gets a default notification sound, as a phone has: the setting names it, and the media
 * player can play the default URI. Registered in META-INF/services; the start runs it too.
 */
public final class AppStartReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SwnDirect.instance = null;
        // The device has a default notification sound and plays it and the sounds that the app ships
        // (Robolectric knows no media by itself).
        Settings.System.putString(null, Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        try {
            staticField(UiModule.class, "instance").set(null, null);
            // The last test's chat manager stops answering events of the static ChatEventBus.
            Object chatManager = staticField(ChatManager.class, "instance").get(null);
            if (chatManager != null) {
                ((Disposable) staticField(ChatManager.class, "disposables").get(chatManager)).dispose();
            }
            staticField(ChatManager.class, "instance").set(null, null);
            ((Map<?, ?>) staticField(JobIntentService.class, "sClassWorkEnqueuer").get(null)).clear();
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
            staticField(LocalBroadcastManager.class, "mInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field staticField(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
