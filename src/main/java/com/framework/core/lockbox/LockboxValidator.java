/*
 * Checks lockbox download and delete messages before LockboxManager acts on them. A message passes
 * only when the message and its token list are non-null and the list has at least one entry. Each
 * rejection is logged with its reason.
 */
package com.framework.core.lockbox;

import com.framework.core.logging.Logger;
import com.framework.core.sip.message.empty.LockboxDeleteMessage;
import com.framework.core.sip.message.empty.LockboxDownloadMessage;

public final class LockboxValidator {

    private Logger logger;

    public LockboxValidator(Logger logger) {
        this.logger = logger;
    }

    /**
     * An empty token list is rejected just like a null one, so a download request with no tokens
     * never reaches downloadFiles.
     */
    final boolean isDownloadMessageValid(LockboxDownloadMessage message) {
        logger.info("LockboxValidator", "isLockboxDownloadMessageValid");
        if (message == null) {
            logger.info("LockboxValidator", "isLockboxDownloadMessageValid -> lockbox query message is empty");
            return false;
        }
        if (message.tokens == null) {
            logger.info("LockboxValidator", "isLockboxDownloadMessageValid -> tokens are null");
            return false;
        }
        if (!message.tokens.isEmpty()) {
            return true;
        }
        logger.info("LockboxValidator", "isLockboxDownloadMessageValid -> tokens are empty");
        return false;
    }

    /**
     * Applies the same three checks as isDownloadMessageValid, in the same order, to delete
     * messages.
     */
    final boolean isDeleteMessageValid(LockboxDeleteMessage message) {
        logger.info("LockboxValidator", "isLockboxDeleteMessageValid");
        if (message == null) {
            logger.info("LockboxValidator", "isLockboxDeleteMessageValid -> lockbox delete message is empty");
            return false;
        }
        if (message.tokens == null) {
            logger.info("LockboxValidator", "isLockboxDeleteMessageValid -> tokens are null");
            return false;
        }
        if (!message.tokens.isEmpty()) {
            return true;
        }
        logger.info("LockboxValidator", "isLockboxDeleteMessageValid -> tokens are empty");
        return false;
    }
}
