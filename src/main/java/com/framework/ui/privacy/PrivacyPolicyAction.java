/*
 * Action that opens the configured privacy policy URL with whatever app handles ACTION_VIEW, or
 * logs at debug level when no URL is configured.
 */
package com.framework.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.framework.core.logging.Logger;
import com.framework.ui.UiModule;
import com.framework.ui.common.action.Action;

public final class PrivacyPolicyAction implements Action {
    private final Logger logger;

    public PrivacyPolicyAction(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void perform(Context context) {
        UiModule.getInstance().config.privacyPolicy.ifPresentOrElse(
                policyUrl -> openPolicyUrl(context, policyUrl),
                this::logMissingPolicy
        );
    }

    private void logMissingPolicy() {
        logger.debug(getClass().getSimpleName(), "Privacy policy link is absent");
    }

    private void openPolicyUrl(Context context, String policyUrl) {
        try {
            // Any failure, such as no app able to handle the URL, is logged instead of thrown, so
            // perform never crashes the caller here.
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(policyUrl)));
        } catch (Exception e) {
            logger.error(getClass().getSimpleName(), "Can't open privacy policy in browser", e);
        }
    }

    /**
     * Only the logger differs between instances, so all are equal; hashCode returns the class's
     * hash to stay consistent with that.
     */
    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof PrivacyPolicyAction;
    }

    @Override
    public int hashCode() {
        return PrivacyPolicyAction.class.hashCode();
    }
}
