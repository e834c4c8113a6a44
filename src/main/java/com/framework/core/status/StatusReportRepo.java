package com.framework.core.status;

import com.framework.core.logging.Logger;

/**
 * Package-visible fields are used directly by StatusReportManager and StatusReportSender.
 */
public final class StatusReportRepo {

  io.reactivex.i.b_2<StatusReport> statusReports = io.reactivex.i.b_2.l();
  Logger logger;

  public StatusReportRepo(Logger logger) {
    this.logger = logger;
  }
}
