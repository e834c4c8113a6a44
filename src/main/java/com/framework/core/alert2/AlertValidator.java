/*
 * Decides whether an incoming express message may become an alert. AlertManager uses it as a
 * filter, so a rejected message is dropped without an error. Each rejection is logged with its
 * reason.
 */
package com.framework.core.alert2;

import com.framework.core.logging.Logger;
import com.framework.core.sip.message.express.ExpressMessage;
import com.framework.core.util.StringUtils;

public final class AlertValidator {

    private Logger logger;

    public AlertValidator(Logger logger) {
        this.logger = logger;
    }

    /**
     * Rejects null, an smi or transaction id of -1, or content that StringUtils.isEmpty judges
     * empty. Checks run in that order and stop at the first failure.
     */
    final boolean isValid(ExpressMessage message) {
        logger.info("AlertValidator", "isExpressMessageValid");

        if (message == null) {
            logger.info("AlertValidator", "isExpressMessageValid -> express message is empty");
            return false;
        }

        if (message.smi == -1) {
            logger.info("AlertValidator", "isExpressMessageValid -> invalid smi");
            return false;
        }

        if (message.transactionId == -1) {
            logger.info("AlertValidator", "isExpressMessageValid -> invalid transaction id");
            return false;
        }

        if (StringUtils.isEmpty(message.messageContent)) {
            logger.info("AlertValidator", "isExpressMessageValid -> content is empty");
            return false;
        }

        return true;
    }
}
