/*
 * Accepts an alert only when its type is EXPRESS_MESSAGE. Any argument that is not an
 * ImmutableAlertMessage fails the cast with ClassCastException.
 */
package com.framework.core.alert.filter;

import com.framework.core.alert2.AlertType;
import com.framework.core.alert.model.ImmutableAlertMessage;
import com.framework.core.function.Predicate;

public final class ExpressMessagePredicate implements Predicate {
    @Override
    public final boolean satisfied(Object obj) {
        ImmutableAlertMessage alert = (ImmutableAlertMessage) obj;
        return AlertType.EXPRESS_MESSAGE == alert.type;
    }
}
