/*
 * Holds the checks VoiceCallManager runs before it accepts incoming call info and before it passes
 * DTMF or coordinator messages on. Each check logs the first rule that fails and returns false.
 * The methods are package-private because only the manager in this package calls them, two of them
 * as stream filters.
 */
package com.framework.core.call;

import com.framework.core.call.model.CallInfo;
import com.framework.core.call.types.MessageItemType;
import com.framework.core.logging.Logger;
import com.framework.core.sip.message.coordinator.CoordinatorMessage;
import com.framework.core.sip.message.coordinator.DtmfMessage;
import com.framework.core.util.StringUtils;

/**
 * Validator for VoiceCall.
 */
public final class VoiceCallValidator {

    private Logger logger;

    public VoiceCallValidator(final Logger logger) {
        this.logger = logger;
    }

    /**
     * A null info or null type fails. For EXPRESS_VOICE, GEO_VOICE and SHARED_MESSAGE,
     * transactionId and callOption must also be non-empty. Any other non-null type passes without
     * those checks.
     */
    final boolean isVoiceCallValid(final CallInfo voiceCallInfo)
    {
        logger.info("VoiceCallValidator", "isVoiceCallValid");

        if (voiceCallInfo == null) {
            logger.info("VoiceCallValidator", "isVoiceCallValid -> voice call info is empty");
            return false;
        }

        if (voiceCallInfo.type == null) {
            logger.info("VoiceCallValidator", "isVoiceCallValid -> voice call type is empty");
            return false;
        }

        final boolean shouldValidate = (voiceCallInfo.type == MessageItemType.EXPRESS_VOICE) ||
                (voiceCallInfo.type == MessageItemType.GEO_VOICE) ||
                (voiceCallInfo.type == MessageItemType.SHARED_MESSAGE);

        if (shouldValidate) {

            if (StringUtils.isEmpty(voiceCallInfo.transactionId)) {
                logger.info("VoiceCallValidator", "isVoiceCallValid -> transaction id is missing");
                return  false;
            }

            if (StringUtils.isEmpty(voiceCallInfo.callOption)) {
                logger.info("VoiceCallValidator", "isVoiceCallValid -> call option is missing");
                return  false;
            }
        }

        return true;
    }

    /**
     * Requires a non-empty DTMF value, because sendDtmf compares the user's key against it.
     */
    final boolean isConferenceInfoValid(final DtmfMessage conferenceInfo)
    {
        logger.info("VoiceCallValidator", "isConferenceInfoValid");

        if (conferenceInfo == null) {
            logger.info("VoiceCallValidator", "isConferenceInfoValid -> conference info is empty");
            return false;
        }

        if (StringUtils.isEmpty(conferenceInfo.dtmf)) {
            logger.info("VoiceCallValidator", "isConferenceInfoValid -> invalid dtmf");
            return  false;
        }

        return true;
    }

    /**
     * Only a null members list fails, so an empty list passes and is published.
     */
    final boolean isConferenceMembersInfoValid(final CoordinatorMessage conferenceMembersInfo)
    {
        logger.info("VoiceCallValidator", "isConferenceMembersInfoValid");

        if (conferenceMembersInfo == null) {
            logger.info("VoiceCallValidator", "isConferenceMembersInfoValid -> conference members info is empty");
            return false;
        }

        if (conferenceMembersInfo.members == null) {
            logger.info("VoiceCallValidator", "isConferenceMembersInfoValid -> members list is empty");
            return  false;
        }

        return true;
    }
}
