/*
 * Sets up the UI layer once per process and serves it as a static singleton. initialize must run
 * first. It creates the core SwnDirect singleton if absent, runs pending data migrations, builds
 * the Dagger UiComponent, creates this module, injects its public fields and starts the PDF
 * library. Chat is started on every call. After that, getInstance and the no-argument initialize
 * return the module, and openLogin chooses a screen from the stored provisioning type.
 */
package com.framework.ui;

import android.app.Application;
import android.content.Context;

import com.chat.ChatManager;
import com.framework.core.ApiConfig;
import com.framework.core.ApplicationKey;
import com.framework.core.CoreSwnDirectConfiguration;
import com.framework.core.GeoConfigHolder;
import com.framework.core.SwnDirect;
import com.framework.core.SwnException;
import com.framework.core.UserCredentials;
import com.framework.core.logging.Log;
import com.framework.core.migration.Migration;
import com.framework.core.migration.MigrationRunner;
import com.framework.core.model.ProvisioningRepository;
import com.framework.core.model.ProvisioningType;
import com.framework.ui.call.CallSoundPlayer;
import com.framework.ui.call.SpeakerController;
import com.framework.ui.di.DaggerUiComponent;
import com.framework.ui.di.UiComponent;
import com.framework.ui.file_viewer.activity.alert_message.attachment.AttachmentSource;
import com.framework.ui.file_viewer.activity.alert_message.file.FileSource;
import com.framework.ui.file_viewer.webview.ContentDecorator;
import com.framework.ui.file_viewer.webview.page.LinkCollector;
import com.framework.ui.geo.GeoManager;
import com.framework.ui.lock.LockController;
import com.framework.ui.menu.MenuViewModel2;
import com.framework.ui.notification.NotificationHelper;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.MissingDependencyException;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;

import java.util.Set;

import javax.inject.Inject;

public class UiModule {
    private final ProvisioningRepository provisioningRepository;
    /**
     * Set once by initialize and read by getInstance; stays null until the first initialize call
     * constructs the module.
     */
    private static UiModule instance;
    private final UiComponent injector;
    public final UiConfig config;
    /**
     * The permissions asked for at the splash: getKeys(), read when the module is built (Kotlin
     * callers read them from the instance).
     */
    public final String[] keys;


    /**
     * Filled by component.injectMembers in initialize after the constructor has run, so these
     * fields are still null inside the constructor.
     */
    @Inject
    public MenuViewModel2 menu;
    @Inject
    public NotificationHelper notificationHelper;
    @Inject
    public CallSoundPlayer callRouter;
    @Inject
    public SpeakerController callController;
    @Inject
    public GeoManager geo;
    @Inject
    public ContentDecorator fileViewer;
    @Inject
    public LinkCollector fileViewerDetails;
    @Inject
    public AttachmentSource alertMessageViewer;
    @Inject
    public FileSource alertMessageDetails;
    @Inject
    public AttachmentSource alertMessageSettings;
    @Inject
    public FileSource alertMessageOptions;
    @Inject
    public BadgeManager dialogs;
    @Inject
    public UiListener core;

    /**
     * Initialize ui component
     */
    public static void initialize(UiConfig config) {
        final CoreSwnDirectConfiguration coreConfig = config.core;
        final UserCredentials settings = config.settings;
        final ApplicationKey preferences = config.preferences;
        final GeoConfigHolder geo = config.config;
        final ApiConfig env = config.environment;
        final Set<String> perms = config.keys;
        // Created only on the first call; later calls keep the existing SwnDirect and ignore the
        // core values in the new config. It must exist before the steps below, which read its
        // migration runner and, in the constructor, its settings and permissions.
        if (SwnDirect.instance == null) {
            SwnDirect.instance = new SwnDirect(coreConfig, settings, preferences, geo, env, perms);
            SwnDirect.instance.component.inject(SwnDirect.instance);
            Log.setDelegate(SwnDirect.instance.component.logger());
        }

        // apply every migration whose version matches the current one, in order
        final MigrationRunner runner = SwnDirect.instance.migrationManager;
        // Example: stored version 2 and migrations 1, 2, 3, 5 in iteration order. 1 is skipped, 2
        // applies and stores 3, 3 applies and stores 4, then 5 is skipped since 4 is not 5.
        int version = runner.getCurrentVersion();
        runner.logger.info("MigrationRunner", "run -> current version = ".concat(String.valueOf(version)));
        if (runner.migrations.isEmpty()) {
            runner.logger.info("MigrationRunner", "run -> migrations set is empty");
        } else {
            for (Migration migration : runner.migrations) {
                if (migration.version != version) {
                    runner.logger.info("MigrationRunner", "run -> skipping migration with version " + migration.version);
                    continue;
                }
                // Raised before apply so the log names the target version; it is stored only after
                // apply returns true.
                version++;
                runner.logger.info("MigrationRunner", "run -> trying to migrate to version =  " + String.valueOf(version));
                if (!migration.apply()) {
                    runner.logger.info("MigrationRunner", "run -> migration failed");
                    // Stops at the first failure, leaving the stored version at the last success,
                    // so the failed step is tried again on the next initialize.
                    break;
                }
                runner.setCurrentVersion(version);
                runner.logger.info("MigrationRunner",
                        "run -> migration succeeded, current version is now ".concat(String.valueOf(version)));
            }
        }

        // Built only on the first call; the app module gets the application, the SwnDirect
        // singleton and the theme, and later calls keep the first config.
        if (instance == null) {
            final com.framework.ui.di.AppModule appModule = new com.framework.ui.di.AppModule(
                    config.core.application,
                    SwnDirect.getInstance(),
                    config.theme);
            final UiComponent component = DaggerUiComponent.builder()
                    .appModule(appModule)
                    .build();
            instance = new UiModule(component, config);
            component.injectMembers(instance);

            Application application = config.core.application;
            String licenseKey = config.name;
            try {
                // config.name is passed as the PDF library's license key; initialization, license
                // and missing-dependency failures are caught, so they do not stop the rest of
                // initialize.
                PSPDFKit.initialize(application, licenseKey);
            } catch (PSPDFKitInitializationFailedException | InvalidPSPDFKitLicenseException e) {
                UiModule.class.getSimpleName();
            } catch (MissingDependencyException e) {
                UiModule.class.getSimpleName();
            }
        }

        // start chat components
        ChatManager.init(config.core.application);
    }

    /**
     * The no-argument form the call screens use: the module the app already initialized (throws
     * as getInstance does when it is not).
     */
    public static UiModule initialize() {
        return getInstance();
    }

    /**
     * Get instance of {@link UiModule} which is injection point
     * for all ui related features
     * @return instance of {@link UiModule}
     * @throws SwnException if called before initalization
     */
    public static UiModule getInstance() {
        UiModule instance = UiModule.instance;
        if (instance == null) {
            throw new SwnException(UiModule.class.getSimpleName() + " is not initialized");
        }
        return instance;
    }

    /**
     * Delegates to the SwnDirect singleton, so that singleton must already exist, as initialize
     * ensures before building the module.
     */
    public static String[] getKeys() {
        return SwnDirect.getInstance().getRequiredPermissions();
    }

    /**
     * Only initialize calls this, after SwnDirect exists; keys and provisioningRepository are read
     * from it once here and are not refreshed later.
     */
    private UiModule(UiComponent injector, UiConfig config) {
        this.injector = injector;
        this.config = config;
        this.keys = getKeys();
        this.provisioningRepository = SwnDirect.getInstance().settings;
    }

    /**
     * For EMAIL or SMS with a stored username, it records a user interaction on the lock
     * controller and opens the alert center. Without a username, and always for SSO, it starts the
     * provisioning flow for that type. Any other type does nothing, and a null type makes the
     * switch throw NullPointerException.
     */
    public final void openLogin(Context context) {
        ProvisioningType type = SwnDirect.getInstance().notificationStore.getProvider();
        switch (type) {
            case EMAIL:
            case SMS:
                if (provisioningRepository.hasUsername()) {
                    getUiController().onUserInteraction();
                    new AlertCenterAction(false).perform(context);
                } else {
                    new ProvisioningAction(type).perform(context);
                }
                break;
            case SSO:
                new ProvisioningAction(type).perform(context);
                break;
        }
    }

    /**
     * Ui lock controller
     * @return instance of {@link LockController}
     */
    public final LockController getUiController() {
        return injector.getTaskManager();
    }
}
