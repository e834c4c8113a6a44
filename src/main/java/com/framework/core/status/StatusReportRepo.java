package com.framework.core.status;

import com.framework.core.logging.Logger;

/**
 * Package-visible fields are used directly by StatusReportManager and StatusReportSender.
 */
public final class StatusReportRepo {

  io.reactivex.subjects.PublishSubject<StatusReport> statusReports = io.reactivex.subjects.PublishSubject.create();
  Logger logger;

  public StatusReportRepo(Logger logger) {
    this.logger = logger;
  }
}
