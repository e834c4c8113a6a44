/*
 * Accepts status report payloads and publishes them as PENDING StatusReports onto the shared
 * repository's subject, where StatusReportSender picks them up. addStatusReport wraps the work in
 * an RxJava 1 Single subscribed with no scheduler. The build and publish therefore run on the
 * caller's thread, and any exception is discarded by the empty error action.
 */
package com.framework.core.status;

import java.util.ArrayList;
import java.util.List;

import com.framework.core.common.CommonEvents;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.status.StatusReportInfo;

import rx.Single;
import rx.functions.Actions;

public final class StatusReportManager {

  private StatusReportRepo repo;
  private Logger logger;

  public StatusReportManager(StatusReportRepo statusReportRepo, Logger logger) {
    repo = statusReportRepo;
    this.logger = logger;
  }

  public void addStatusReport(StatusReportInfo statusReportInfo) {
    // statusReportInfo must be non-null, because its smi is read here before any null check.
    logger.info("StatusReportManager", "addStatusReport smi = " + statusReportInfo.smi);
    Single<Object> single = Single.fromCallable(
        () -> storeStatusReport(statusReportInfo));
    // Subscribing runs the callable; with both actions empty, success and failure alike produce
    // nothing the caller can see.
    single.subscribe(Actions.empty(), Actions.empty());
  }

  /** The name AlertManager calls; hands on to addStatusReport. */
  public void sendStatusReport(StatusReportInfo statusReportInfo) {
    addStatusReport(statusReportInfo);
  }

  /**
   * Fills the Builder field by field, clearing each initBits bit after setting its field, then
   * emits the finished report into the repo.
   */
  private Object storeStatusReport(StatusReportInfo statusReportInfo) throws Exception {

    StatusReport.Builder builder = new StatusReport.Builder();
    builder.statusReportInfo = StatusReport.requireNonNull(statusReportInfo, "statusReportInfo");
    builder.initBits &= ~0x1L;
    builder.state = StatusReport.requireNonNull(StatusReportState.PENDING, "state");
    builder.initBits &= ~0x2L;

    // With both bits cleared above, this check passes. If a bit were left, for example initBits
    // 0x2, the message would list [state].
    if (builder.initBits != 0) {
      List<String> attributes = new ArrayList<>();
      if ((builder.initBits & 0x1L) != 0) attributes.add("statusReportInfo");
      if ((builder.initBits & 0x2L) != 0) attributes.add("state");
      throw new IllegalStateException("Cannot build StatusReport, some of required attributes are not set " + attributes);
    }

    StatusReport statusReport = new StatusReport(builder.statusReportInfo, builder.state);

    repo.logger.info("StatusReportRepo", "addStatusReport statusReport = " + statusReport);
    // onNext hands the report to any current subscriber of the PublishSubject; if none is
    // subscribed yet, the report is dropped.
    repo.statusReports.onNext(statusReport);

    return CommonEvents.NOTHING;
  }

  }
