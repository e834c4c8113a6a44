/*
 * Immutable value that pairs a report's server payload with its delivery state; equality, hashing
 * and printing all use both fields. Its nested Builder is filled field by field, and initBits
 * records which required fields are still unset.
 */
package com.framework.core.status;

import com.framework.core.serverapi.status.StatusReportInfo;

public final class StatusReport extends AbstractStatusReport {

  final StatusReportInfo statusReportInfo;
  private final StatusReportState state;

  StatusReport(
      StatusReportInfo statusReportInfo, StatusReportState state) {
    this.statusReportInfo = statusReportInfo;
    this.state = state;
  }

  @Override
  public final boolean equals(Object object) {

    if (this == object) {
      return true;
    }
    if (object instanceof StatusReport) {
      StatusReport that = (StatusReport) object;
      // Both fields are assumed non-null; requireNonNull enforces this when StatusReportManager
      // builds reports.
      return this.statusReportInfo.equals(that.statusReportInfo)
          && this.state.equals(that.state);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each step computes h = h*33 + the field's hash (h shifted left by 5, plus h), and wraps on
    // int overflow.
    int h = 5381;
    h += (h << 5) + this.statusReportInfo.hashCode();
    h += (h << 5) + this.state.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "StatusReport"
        + "{"
        + "statusReportInfo=" + statusReportInfo
        + ", state=" + state
        + "}";
  }

  /**
   * Returns its argument unchanged, or throws NullPointerException with the given field name as
   * the message.
   */
  static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /**
   * Fields are package-private and set directly, and each set must clear its bit in initBits. For
   * example, setting only state leaves 0x1, so the build check reports statusReportInfo.
   */
  public static final class Builder {

    StatusReportInfo statusReportInfo;

    StatusReportState state;

    // Bit 0x1: statusReportInfo not set yet, bit 0x2: state not set yet
    long initBits = 0x3L;

    Builder() {
    }
  }
}
