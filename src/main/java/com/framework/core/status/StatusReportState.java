/*
 * Delivery states of a StatusReport; new reports are created PENDING.
 */
package com.framework.core.status;

public enum StatusReportState {
  PENDING,
  SENT;
}
