package com.framework.ui.file_viewer.activity.alert_message.attachment;

import com.framework.core.logging.Logger;
import com.framework.core.tls.http.HttpCommunicator;

import io.reactivex.Scheduler;

/**
 * The name the UI graph (ui/di AlertMessageA providers) builds RemoteAttachmentSource under.
 */
public final class AttachmentLoader extends RemoteAttachmentSource {

    public AttachmentLoader(HttpCommunicator httpClient, Scheduler scheduler, Logger logger) {
        super(httpClient, scheduler, logger);
    }
}
