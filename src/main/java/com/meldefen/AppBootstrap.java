package com.meldefen;

import android.Manifest;
import android.app.Application;

import com.framework.core.ApiConfig;
import com.framework.core.ApplicationKey;
import com.framework.core.CoreSwnDirectConfiguration;
import com.framework.core.GeoConfigHolder;
import com.framework.core.UserCredentials;
import com.framework.core.common.functional.ItemMap;
import com.framework.core.common.functional.Optional;
import com.framework.core.geo.GeoPermissions;
import com.framework.core.model.ProvisioningType;
import com.framework.ui.UiConfig;
import com.framework.ui.common.pager.Page;
import com.framework.ui.geo.notification.ForegroundNotificationProvider;
import com.framework.ui.help.model.ImagePage;
import com.framework.ui.pair.Label;
import com.framework.ui.pair.LabelPair;
import com.obmerex.nmdirect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own settings for the core and the UI, handed to UiModule.initialize by SwnApplication.
 * The server addresses are not fixed here: they come from Java system properties, so that a run or
 * a test points the app at the servers it starts (empty when unset):
 * nmdirect.endpoint (the SOAP URL, ending in PublicUserServices.svc), nmdirect.sso.client_id,
 * nmdirect.sso.auth_url (a format with one %s for the client id), nmdirect.push_sender_id,
 * nmdirect.support_number (the support board's dialling number) and nmdirect.provisioning_type
 * (EMAIL, SMS or SSO; EMAIL when unset).
 */
public final class AppBootstrap {
    static final String DIRECTORY_NAME = "nmdirect";
    static final String ALERTS_CHANNEL_ID = "alerts";
    static final String MESSAGES_CHANNEL_ID = "messages";

    public AppBootstrap() {
    }

    public static UiConfig createConfig(Application application) {
        final CoreSwnDirectConfiguration core = new CoreSwnDirectConfiguration(
                application, DIRECTORY_NAME, new ForegroundNotificationProvider());
        final UserCredentials credentials = new UserCredentials(
                setting("nmdirect.push_sender_id"), application.getString(R.string.app_name));
        final ApiConfig apiConfig = new ApiConfig(setting("nmdirect.endpoint"),
                setting("nmdirect.sso.client_id"), setting("nmdirect.sso.auth_url"));
        final GeoConfigHolder provisioning = new GeoConfigHolder(ProvisioningType.valueOf(
                System.getProperty("nmdirect.provisioning_type", ProvisioningType.EMAIL.name())));
        // The first label names the alerts channel, the second the messages channel.
        final LabelPair channels = new LabelPair(
                new Label(ALERTS_CHANNEL_ID, R.string.start_channel_alerts),
                new Label(MESSAGES_CHANNEL_ID, R.string.start_channel_messages));

        // No PDF licence key is shipped: the name stays empty.
        final UiConfig.Builder builder = new UiConfig.Builder(credentials, channels, "", provisioning,
                new ApplicationKey(setting("nmdirect.support_number")), apiConfig, core,
                Optional.<String>empty());
        // The help menu pages through these pictures.
        final List<Page> helpPages = new ArrayList<>();
        for (int picture : new int[]{R.drawable.direct_help_page_1, R.drawable.direct_help_page_2,
                R.drawable.direct_help_page_3}) {
            final ImagePage page = new ImagePage();
            page.imageRes = picture;
            helpPages.add(page);
        }
        builder.result = ItemMap.left(helpPages);
        // Asked for at the splash with the core's own three: the file migrations need storage,
        // the geofences the location.
        builder.userIds.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Collections.addAll(builder.userIds, GeoPermissions.getRequiredPermissions());
        return builder.build();
    }

    private static String setting(String name) {
        return System.getProperty(name, "");
    }
}
