/*
 * Sends status reports for every stored item of a geofence. reportStatus resolves each
 * GeoStatusText through the Context into an integer status id and a details string. sendReport
 * then adds one StatusReportInfo for each item the GeoRepo holds under that geofence id. It uses
 * the message-side values for items that came from an XML message and the voice-side values for
 * items that came from a call. reportRejected, reportOptedOut and report all end in reportStatus.
 */
package com.framework.core.geo.report;

import android.content.Context;

import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.repo.GeoRepo;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.status.StatusReportInfo;
import com.framework.core.status.StatusReportManager;

import java.util.List;

public final class GeoReportSender {

    public Context context;

    private GeoRepo geoStore;
    private StatusReportManager reporter;

    public Logger logger;

    public GeoReportSender(
            Context context,
            GeoRepo geoStore,
            StatusReportManager reporter,
            Logger logger) {
        this.context = context;
        this.geoStore = geoStore;
        this.reporter = reporter;
        this.logger = logger;
    }



    public final void reportRejected(long geoId) {
        reportStatus(
                geoId,
                GeoStatusText.GEOFENCE_MESSAGE_REJECTED,
                GeoStatusText.GEOFENCE_VOICE_REJECTED);
    }

    /** reportRejected, under the name the geo engine calls: the user or the policy opted out. */
    public final void reportOptedOut(long geoId) {
        reportRejected(geoId);
    }

    /** reportStatus, under the name the opt-in screen calls. */
    public final void report(long geoId, GeoStatusText messageStatus, GeoStatusText voiceStatus) {
        reportStatus(geoId, messageStatus, voiceStatus);
    }

    public final void reportStatus(
            long geoId,
            GeoStatusText messageStatus,
            GeoStatusText voiceStatus) {
        // titleId names an integer resource and detailsId a string resource, so each status
        // supplies both the reported id and its text.
        sendReport(geoId,
                context.getResources().getInteger(messageStatus.titleId),
                context.getResources().getInteger(voiceStatus.titleId),
                context.getString(messageStatus.detailsId),
                context.getString(voiceStatus.detailsId));
    }

    public final void sendReport(
           long geoId,
           int statusId,
           int altStatusId,
           String details,
           String altDetails) {

        logger.info("GeoReportSender", "report geoId = " + geoId);

        // With no stored items, no report is sent. Several items under the same geofence id each
        // get their own report carrying their own transaction id.
        List<GeoItem> items = geoStore.getItems(geoId);
        for(GeoItem item : items) {
            StatusReportInfo.Builder builder = StatusReportInfo.builder()
                    .setSmi(geoId)
                    .setTransactionId(item.transactionId);
            // Left items hold the raw XML message and right items hold the call info, as the two
            // parsers build them.
            if(item.item.isLeft()) {
                builder.setStatusId(statusId)
                        .setStatusDetails(details);
            } else {
                builder.setStatusId(altStatusId)
                        .setStatusDetails(altDetails);
            }

            StatusReportInfo info = builder.build();
            reporter.addStatusReport(info);
        }
    }

}
