/*
 * Delivers status reports to the server through two pipelines wired in the constructor, both
 * ending in sendStatusReportAsync on the RxJava io scheduler. One reacts to the SIP client going
 * online and sends whatever getPendingStatusReports returns. The other sends every report that
 * StatusReportManager pushes into the repository's subject. Each send reads realm, session id and
 * username from the config store, and errors are logged and swallowed so neither pipeline
 * terminates.
 */
package com.framework.core.status;

import com.framework.core.common.CommonEvents;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.ConnectionState;
import com.framework.core.sip.SessionManager;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

public final class StatusReportSender {

  private StatusReportRepo repo;
  private ServerApiClient client;
  private ConfigRepository store;
  private Logger logger;
  private SessionManager sessionManager;

  public StatusReportSender(StatusReportRepo statusReportRepo, ServerApiClient client,
      SessionManager sessionManager, ConfigRepository store, Logger logger) {

    this.repo = statusReportRepo;
    this.client = client;
    this.sessionManager = sessionManager;
    this.store = store;
    this.logger = logger;


    // Each STATE_ONLINE emission becomes a list of reports, which is flattened and sent one report
    // at a time. Integer.MAX_VALUE lets flatMap subscribe to every inner stream without a
    // concurrency cap.
    sessionManager.sipClient.stateSubject
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .filter((Predicate<ConnectionState>) connectionState -> connectionState == ConnectionState.STATE_ONLINE)
        .map(online -> getPendingStatusReports(online))
        .flatMap(Observable::fromIterable, Integer.MAX_VALUE)
        .flatMap(this::sendStatusReportAsync, Integer.MAX_VALUE)
        .subscribe();


    // hide() exposes only an Observable, so nothing downstream can cast back to the subject.
    // Reports published before this subscription are not replayed.
    statusReportRepo.statusReports
        .hide()
        .observeOn(io.reactivex.schedulers.Schedulers.io())
        .flatMap(this::sendStatusReportAsync, Integer.MAX_VALUE)
        .subscribe();
  }

  /**
   * Logs through the repo's logger and returns an empty list.
   */
  private List<StatusReport> getPendingStatusReports(ConnectionState online)
      throws Exception {
    this.repo.logger.info("StatusReportRepo", "getPendingStatusReports");
    return Collections.emptyList();
  }


  /**
   * Turns one send into an Observable that emits exactly one value: the send result, or NOTHING
   * after the error is logged. A failure therefore never reaches the outer flatMap and cannot end
   * its subscription.
   */
  private Observable<Object> sendStatusReportAsync(StatusReport statusReport) {
    return Single.fromCallable(() -> sendStatusReport(statusReport))
        .doOnError(throwable -> logger.error("StatusReportSender", " failed to send status report " + statusReport, throwable))
        .onErrorReturn(StatusReportSender::ignoreError)
        .toObservable();
  }

  private Object sendStatusReport(StatusReport statusReport) throws Exception {
    logger.info("StatusReportSender", " sending status report " + statusReport);
    String realm = store.getSipRealm();
    // A non-numeric stored session id makes parseInt throw NumberFormatException, which
    // sendStatusReportAsync logs and absorbs.
    int sessionId = Integer.parseInt(store.getSipSessionId());
    String username = store.getUsername();

    // The report's payload is sent as a one-element list; the returned code is only logged and
    // checked below.
    int statusCode = client.reportDirectStatusChange(
        realm, sessionId, username, Collections.singletonList(statusReport.statusReportInfo));
    logger.info("StatusReportSender", " report has been sent smi =  " + statusReport.statusReportInfo.smi + " status code = " + statusCode);
    // Only code 100 leads to the SENT state-change log; the report object itself stays unchanged.
    if (statusCode == 100) {
      this.repo.logger.info("StatusReportRepo",
          "changeState state = " + StatusReportState.SENT + " statusReport = " + statusReport);
    }

    return CommonEvents.NOTHING;
  }

  /**
   * Fallback value for onErrorReturn; doOnError has already logged the throwable.
   */
  private static Object ignoreError(Throwable throwable) throws Exception {
    return CommonEvents.NOTHING;
  }
}
