/*
 * Static helpers for voice calls: build the SIP URI to dial from a CallInfo, check the runtime
 * permissions, parse an inbound call's number, attributes and subject into a CallInfo, and format
 * the time since a call started as HH:MM:SS.
 */
package com.framework.core.call;

import android.Manifest;
import android.content.Context;

import com.framework.core.SwnDirect;
import com.framework.core.call.model.CallInfo;
import com.framework.core.call.types.MessageItemType;
import com.framework.core.logging.Logger;
import com.framework.core.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class VoiceCallHelper {
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE
    };

    /**
     * The name the message boards screen reads requiredPermissions by.
     */
    public static final String[] REQUIRED_PERMISSIONS = requiredPermissions;

    /**
     * Returns null when type or sipNumber is missing. Shared messages and express or geo voice
     * calls get a quoted callOption#transactionId display part; for shared messages every hyphen
     * in the whole URI, domain included, is removed. Example: option A, transaction t-1, number
     * 100 and domain d give "A#t1"<sip:100@d>. Other types get a bare sip:number@domain.
     */
    static String buildSipUri(CallInfo callInfo, String domain) {
        if (callInfo.type == null || callInfo.sipNumber == null) {
            return null;
        }

        switch (callInfo.type) {
            case SHARED_MESSAGE:
                return ("\"" + callInfo.callOption + "#" + callInfo.transactionId + "\"<sip:" + callInfo.sipNumber + "@" + domain + ">").replace("-", "");
            case EXPRESS_VOICE:
            case GEO_VOICE:
                return "\"" + callInfo.callOption + "#" + callInfo.transactionId + "\"<sip:" + callInfo.sipNumber + "@" + domain + ">";
            default:
                return "sip:" + callInfo.sipNumber + "@" + domain;
        }
    }

    /**
     * Every permission in requiredPermissions must be granted; 0 is
     * PackageManager.PERMISSION_GRANTED, and the first one not granted returns false.
     */
    public static boolean hasRequiredPermissions(Context ctx) {
        for (String permission : requiredPermissions) {
            int status = androidx.core.content.ContextCompat.checkSelfPermission(ctx, permission);
            if (status != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Parses the inbound call attributes and the subject of a raw SIP message
     * into a {@link CallInfo}
     *
     * @param rawMessage message raw
     * @param rawSip     raw sip
     * @param type       type
     * @return a voice call info, or null when parsing fails
     */
    static CallInfo parseVoiceCallInfo(String rawMessage, String rawSip, MessageItemType type) {
        Logger logger = SwnDirect.getInstance().preferences;
        try {
            CallInfo callInfo = new CallInfo();
            callInfo.type = type;
            // The number is the text between the first colon and the first @, e.g. sip:+4912@host
            // gives +4912; without an @ the substring throws and the method returns null.
            callInfo.number = rawMessage.substring(rawMessage.indexOf(":") + 1, rawMessage.indexOf("@"));

            String LINE_BREAK = System.getProperty("line.separator");
            // Lines are split on the platform line separator.
            String[] lines = rawSip.split(LINE_BREAK);

            int parsedFields = 0;
            // Stop once both attributes have been read
            for (String line : lines) {
                if (line.startsWith("a=swninbound:")) {
                    // The attribute needs at least three #-separated parts, read as sipNumber,
                    // callOption and transactionId; fewer parts throw and the whole parse returns
                    // null.
                    String[] handleArguments = line.replace("a=swninbound:", "").trim().split("#");
                    callInfo.sipNumber = handleArguments[0];
                    callInfo.callOption = handleArguments[1];
                    callInfo.transactionId = handleArguments[2];
                    parsedFields++;
                }

                if (line.startsWith("a=subject:")) {
                    callInfo.displayName = line.replace("a=subject:", "").trim();
                    parsedFields++;
                }

                // The counter does not record which attribute was seen, so a repeated line also
                // counts toward the two.
                if (parsedFields == 2) {
                    break;
                }
            }

            // Without a swninbound value the SIP number falls back to the parsed number with plus
            // signs removed, e.g. +4912 becomes 4912.
            if (StringUtils.isEmpty(callInfo.sipNumber)) {
                callInfo.sipNumber = callInfo.number.replace("+", "");
            }

            return callInfo;

        } catch (Exception e) {
            logger.info("VoiceCallHelper", "VoiceCallHelper -> mapToVoiceCallInfo() failed to parse, exception = " + e.toString());
            return null;
        }
    }

    /**
     * Format call duration
     *
     * @param timestamp call start timestamp in milliseconds
     * @return formatted call duration
     */
    static String formatCallDuration(long timestamp) {
        // A zero start time returns the zero duration without reading the clock.
        if (timestamp == 0) {
            return "00:00:00";
        }

        long millis = System.currentTimeMillis() - timestamp;

        // Example: 3,725,000 ms elapsed gives 1 hour, then 2 minutes from the remaining 125,000
        // ms, then 5 seconds, formatted as 01:02:05; hours above 99 simply print more digits.
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        return String.format(Locale.US,"%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static boolean hasLocateMarker(String direct) {
        // Checks the raw text for the swnlocate attribute marker; direct must not be null.
        return direct.contains("a=swnlocate:");
    }
}
