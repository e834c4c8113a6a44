/*
 * Names each reportable geofence status, pairing an integer resource that holds the numeric status
 * id with a string resource that holds its details text. Every event except USER_LOCATION_SENT
 * comes in a message form and a voice form. GeoReportSender reports each item with the form that
 * matches its origin.
 */
package com.framework.core.geo.report;

import com.obmerex.nmdirect.R;

public enum GeoStatusText {
    GEOFENCE_MESSAGE_EXPIRED(
            R.integer.direct_gf_status_id_message_expired,
            R.string.direct_gf_status_details_message_expired),
    GEOFENCE_MESSAGE_CREATED(
            R.integer.direct_gf_status_id_message_created,
            R.string.direct_gf_status_details_voice_created),
    GEOFENCE_MESSAGE_CANCELED(
            R.integer.direct_gf_status_id_message_cancelled,
            R.string.direct_gf_status_details_message_cancelled),
    GEOFENCE_MESSAGE_REJECTED(
            R.integer.direct_gf_status_id_message_rejected,
            R.string.direct_gf_status_details_voice_rejected),
    GEOFENCE_MESSAGE_OPT_IN_DIALOG_DISPLAYED(
            R.integer.direct_gf_status_id_message_opt_in_dialog_displayed,
            R.string.direct_gf_status_details_voice_opt_in_dialog_displayed),
    GEOFENCE_MESSAGE_ALT_MESSAGE_DISPLAYED(
            R.integer.direct_gf_status_id_message_alt_message_displayed,
            R.string.direct_gf_status_details_voice_alt_message_displayed),
    GEOFENCE_VOICE_EXPIRED(
            R.integer.direct_gf_status_id_voice_expired,
            R.string.direct_gf_status_details_message_expired),
    GEOFENCE_VOICE_CREATED(
            R.integer.direct_gf_status_id_voice_created,
            R.string.direct_gf_status_details_voice_created),
    GEOFENCE_VOICE_CANCELED(
            R.integer.direct_gf_status_id_voice_cancelled,
            R.string.direct_gf_status_details_message_cancelled),
    GEOFENCE_VOICE_REJECTED(
            R.integer.direct_gf_status_id_voice_rejected,
            R.string.direct_gf_status_details_voice_rejected),
    GEOFENCE_VOICE_OPT_IN_DIALOG_DISPLAYED(
            R.integer.direct_gf_status_id_voice_opt_in_dialog_displayed,
            R.string.direct_gf_status_details_voice_opt_in_dialog_displayed),
    GEOFENCE_VOICE_ALT_MESSAGE_DISPLAYED(
            R.integer.direct_gf_status_id_voice_alt_message_displayed,
            R.string.direct_gf_status_details_voice_alt_message_displayed),

    USER_LOCATION_SENT(
            R.integer.direct_gf_status_id_user_location_sent, 0);

    /**
     * GeoReportSender.reportStatus reads titleId as an integer resource and detailsId as a string
     * resource. detailsId is package-private and visible to that class because they share a
     * package.
     */
    public int titleId;
    int detailsId;
    /** titleId, under the name the geo engine reads it by. */
    public final int resourceId;

    GeoStatusText(int titleId, int detailsId) {
        this.titleId = titleId;
        this.detailsId = detailsId;
        this.resourceId = titleId;
    }
}
