/*
 * Combines the local geo store with change streams and opt-in syncing. Writes go to GeoLocalStore
 * first; the node is then read back and published on a subject, so subscribers see the stored
 * form. The constructor subscribes to the opt-in status in ConfigRepository and sends each new
 * value to the server through GeoOptInRemote, logging failures instead of ending the subscription.
 * setOptInState writes the status to settings and also calls the server API directly.
 */
package com.framework.core.geo.repo;

import com.framework.core.common.functional.Optional;
import com.framework.core.session.ConfigRepository;
import com.framework.core.geo.model.GeoInfo;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.remote.GeoOptInRemote;
import com.framework.core.geo.state.GeoOptInPolicy;
import com.framework.core.geo.state.GeoOptInState;
import com.framework.core.geo.state.GeoPromptType;
import com.framework.core.logging.Logger;
import com.framework.core.serverapi.ServerApiClient;

import io.reactivex.Observable;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.List;

public final class GeoRepo {

  /**
   * addedItems emits each item after addItem stores it. Being PublishSubjects, these three emit
   * only to subscribers present at that moment, with no replay.
   */
  public io.reactivex.subjects.PublishSubject<GeoItem> addedItems = io.reactivex.subjects.PublishSubject.create();
  public io.reactivex.subjects.PublishSubject<GeoInfo> stateChanges = io.reactivex.subjects.PublishSubject.create();
  public io.reactivex.subjects.PublishSubject<GeoInfo> userStateChanges = io.reactivex.subjects.PublishSubject.create();
  /** userStateChanges, under the name GeoManager reads it by. */
  public final io.reactivex.subjects.PublishSubject<GeoInfo> itemChanges = userStateChanges;

  public final GeoLocalStore local;
  public final ConfigRepository settings;
  /** local and settings, under the names GeoManager reads them by. */
  public final GeoLocalStore localStore;
  public final ConfigRepository preferences;
  public final Logger logger;
  private final GeoOptInMapper optInMapper;
  private final ServerApiClient serverApi;

  public GeoRepo(final GeoLocalStore local,
                 final GeoOptInRemote remote,
                 final ConfigRepository settings,
                 final Logger logger,
                 final GeoOptInMapper optInMapper,
                 final ServerApiClient serverApi) {
    this.local = local;
    this.settings = settings;
    this.localStore = local;
    this.preferences = settings;
    this.logger = logger;
    this.optInMapper = optInMapper;
    this.serverApi = serverApi;

    // distinctUntilChanged drops repeats, so the values Prompt, Prompt, Never lead to two
    // requests, not three.
    Observable statuses = settings.geoOptInSubject.hide().distinctUntilChanged();

    // every opt-in status change is sent to the server
    io.reactivex.functions.Function<String, CompletableSource> mapper = status -> sendOptInRequest(remote, settings, logger, status);
    // Each request already logs and swallows its own error, so one failed send does not end this
    // subscription; logError sees only errors from the status stream itself.
    statuses.flatMapCompletable(mapper)
        .subscribe(GeoRepo::doNothing, x -> logError(logger, x));
  }

  public final void addItem(final GeoItem item) {
    logger.info("GeoRepo", "addItem");
    // The item is stored before it is emitted, so a subscriber that reads the repo back on the
    // event finds it.
    local.addGeoItem(item);
    addedItems.onNext(item);
  }

  public final void setState(final long geoId, final GeoOptInState state) {
    logger.info("GeoRepo", "setState -> geoId = "+ geoId  + " state = " + state);
    local.setState(geoId, state);
    // The node is reread after the write so the event carries stored values; if no node has this
    // geoId, nothing is emitted.
    Optional<GeoInfo> geoInfo = local.findGeoItem(geoId);
    if (geoInfo.isPresent()) {
        logger.info("GeoRepo", "setState -> notify state changed");
      stateChanges.onNext(geoInfo.value);
    }
  }

  public final void setUserState(final long geoId, final GeoPromptType userState) {
    logger.info("GeoRepo", "setUserState -> geoId = "+ geoId  + " userState = " + userState);
    local.setUserState(geoId, userState);
    // As in setState: the node is reread, then emitted on userStateChanges (also itemChanges) only
    // when it exists.
    Optional<GeoInfo> geoInfo = local.findGeoItem(geoId);
    if (geoInfo.isPresent()) {
      logger.info("GeoRepo", "setUserState -> notify user state changed");
      userStateChanges.onNext(geoInfo.value);
    }
  }

  public final void setOptInState(final GeoOptInPolicy optIn) {
    logger.info("GeoRepo", "setOptInState -> optInState = " + optIn.name());
    settings.setGeoOptInStatus(GeoOptInMapper.toName(optIn));
    // The server call runs synchronously on the caller's thread, and its returned string is only
    // logged.
    String result = serverApi.updateGeoOptIn(settings.getSipSessionId(), settings.getUsername(), GeoOptInMapper.toName(optIn));
    logger.info("GeoRepo", "setOptInState -> result = " + result);
  }

  public final Optional<GeoInfo> getItem(final long geoId) {
    return local.findGeoItem(geoId);
  }

  public final List<GeoItem> getItems(final long geoId) {
    return local.getGeoItemsByGeoId(geoId);
  }

  public final boolean hasActiveItem() {
    // True when findFirstActiveGeoItem finds a node.
    return findFirstGeoItem().isPresent();
  }

  public final Optional<GeoInfo> findFirstGeoItem() {
    return local.findFirstActiveGeoItem();
  }

  private static CompletableSource sendOptInRequest(final GeoOptInRemote remote,
                                      final ConfigRepository settings,
                                      final Logger logger,
                                      final String state) throws Exception {
    Completable request = remote.sendOptIn(settings.getSipSessionId(), settings.getUsername(), state);
    io.reactivex.functions.Consumer<Throwable> onError = e -> logOptInError(logger, e);
    // A failed send is logged and then turned into normal completion.
    return request.doOnError(onError)
        .onErrorComplete();
  }

  private static void logOptInError(final Logger logger, final Throwable e) throws Exception {
    logger.error("GeoRepo", "Can't update geoOptIn status", e);
  }

  private static void logError(final Logger logger, final Throwable e) throws Exception {
    logger.error("GeoRepo", "Unexpected error", e);
  }

  private static void doNothing() throws Exception {}
}
