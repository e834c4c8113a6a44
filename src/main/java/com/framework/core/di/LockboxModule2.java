/*
 * Holds the ApplicationKey and the static recipes for the message board objects. The factories in
 * this package call the static methods, and LockboxAssetFactory reads the config field directly.
 */
package com.framework.core.di;

import com.framework.core.ApplicationKey;
import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.session.ConfigRepository;
import com.framework.core.logging.Logger;
import com.framework.core.messageboards.MessageBoardMapper;
import com.framework.core.messageboards.MessageBoardProvider;
import com.framework.core.messageboards.MessageBoardRepository;
import com.framework.core.messageboards.MessageBoardSettings;

public class LockboxModule2 {

    /**
     * Package-private so factories in the same package can read it; it is set once in the
     * constructor.
     */
    final ApplicationKey config;

    public LockboxModule2(ApplicationKey config) {
        this.config = config;
    }

    /**
     * Only the loader's assetsSubject field reaches the repository, not the loader itself. The
     * argument order also changes from the parameter order to config, assets, subject, logger.
     */
    static MessageBoardRepository router(DirectAssetsLoader prefs, ConfigRepository configManager, MessageBoardProvider assets, Logger jobLog) {
        // The repository follows the direct-assets events the loader publishes.
        return new MessageBoardRepository(configManager, assets, prefs.assetsSubject, jobLog);
    }

    static MessageBoardSettings defaultSettings() {
        return new MessageBoardSettings();
    }

    /**
     * The mapper simply wraps the repository and settings it is given, with no extra wiring.
     */
    static MessageBoardMapper fileRepo(MessageBoardRepository assetRepo, MessageBoardSettings settings) {
        return new MessageBoardMapper(assetRepo, settings);

    }
}
