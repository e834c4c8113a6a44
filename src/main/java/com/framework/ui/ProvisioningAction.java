/*
 * Opens the sign-in screen that matches a provisioning type. Email and SMS share the user
 * provisioning screen and SSO opens its own; any other type opens nothing.
 */
package com.framework.ui;

import android.content.Context;

import com.framework.core.model.ProvisioningType;
import com.framework.ui.common.action.Action;
import com.framework.ui.provisioning.activity.LoginSsoActivity;
import com.framework.ui.provisioning.activity.ProvisionUserActivity;

public final class ProvisioningAction implements Action {

    private final ProvisioningType loginType;

    public ProvisioningAction(ProvisioningType loginType) {
        this.loginType = loginType;
    }

    @Override
    public void perform(Context context) {
        switch (loginType) {
            case EMAIL:
            case SMS:
                ProvisionUserActivity.start(context);
                break;
            case SSO:
                LoginSsoActivity.start(context);
                break;
            default:
        }
    }
}
