package com.framework.core.serverapi.status;

import org.immutables.value.Value;

/**
 * Immutables-annotated base type of {@link StatusReportInfo}.
 */
@Value.Immutable
public abstract class StatusReportValue {
    /**
     * Empty base type. StatusReportInfo extends it and holds all the fields.
     */
    public StatusReportValue(){}
}
