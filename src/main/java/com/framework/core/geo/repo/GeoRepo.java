package com.framework.core.geo.repo;

import com.framework.core.common.types.OptionalValue;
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
import io.reactivex.c.e.d.v;
import io.reactivex.f_2;

import java.util.List;

public final class GeoRepo {

  public io.reactivex.i.b_2<GeoItem> addedItems = io.reactivex.i.b_2.l();
  public io.reactivex.i.b_2<GeoInfo> stateChanges = io.reactivex.i.b_2.l();
  public io.reactivex.i.b_2<GeoInfo> userStateChanges = io.reactivex.i.b_2.l();

  public final GeoLocalStore local;
  public final ConfigRepository settings;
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
    this.logger = logger;
    this.optInMapper = optInMapper;
    this.serverApi = serverApi;

    Observable statuses = settings.geoOptInSubject.g().h();

    // every opt-in status change is sent to the server
    io.reactivex.b.g<String, f_2> mapper = status -> sendOptInRequest(remote, settings, logger, status);
    io.reactivex.c.b.b_2.a(mapper, "mapper is null");
    io.reactivex.f.a_2.a(new v(statuses, mapper))
        .a(GeoRepo::doNothing, x -> logError(logger, x));
  }

  /**
   * Persisted before emitting, so subscribers that query the store already see the item.
   */
  public final void addItem(final GeoItem item) {
    logger.info("GeoRepo", "addItem");
    local.addGeoItem(item);
    addedItems.a_(item);
  }

  /**
   * The item is read back after the write so the emitted GeoInfo matches what was stored. Nothing
   * is emitted when no node exists for geoId.
   */
  public final void setState(final long geoId, final GeoOptInState state) {
    logger.info("GeoRepo", "setState -> geoId = "+ geoId  + " state = " + state);
    local.setState(geoId, state);
    OptionalValue<GeoInfo> geoInfo = local.findGeoItem(geoId);
    if (geoInfo.isPresent()) {
        logger.info("GeoRepo", "setState -> notify state changed");
      stateChanges.a_(geoInfo.value);
    }
  }

  public final void setUserState(final long geoId, final GeoPromptType userState) {
    logger.info("GeoRepo", "setUserState -> geoId = "+ geoId  + " userState = " + userState);
    local.setUserState(geoId, userState);
    OptionalValue<GeoInfo> geoInfo = local.findGeoItem(geoId);
    if (geoInfo.isPresent()) {
      logger.info("GeoRepo", "setUserState -> notify user state changed");
      userStateChanges.a_(geoInfo.value);
    }
  }

  /**
   * The local setting is saved before the server call, which runs on the calling thread; its
   * result is only logged.
   */
  public final void setOptInState(final GeoOptInPolicy optIn) {
    logger.info("GeoRepo", "setOptInState -> optInState = " + optIn.name());
    settings.setGeoOptInStatus(GeoOptInMapper.toName(optIn));
    String result = serverApi.updateGeoOptIn(settings.getSipSessionId(), settings.getUsername(), GeoOptInMapper.toName(optIn));
    logger.info("GeoRepo", "setOptInState -> result = " + result);
  }

  public final OptionalValue<GeoInfo> getItem(final long geoId) {
    return local.findGeoItem(geoId);
  }

  public final List<GeoItem> getItems(final long geoId) {
    return local.getGeoItemsByGeoId(geoId);
  }

  public final boolean hasActiveItem() {
    return findFirstGeoItem().isPresent();
  }

  public final OptionalValue<GeoInfo> findFirstGeoItem() {
    return local.findFirstActiveGeoItem();
  }

  private static f_2 sendOptInRequest(final GeoOptInRemote remote,
                                      final ConfigRepository settings,
                                      final Logger logger,
                                      final String state) throws Exception {
    // Session id and username are read each time a status arrives, not once at construction.
    io.reactivex.b_2 request = remote.sendOptIn(settings.getSipSessionId(), settings.getUsername(), state);
    io.reactivex.b.f<Throwable> onError = e -> logOptInError(logger, e);
    io.reactivex.b.f onSubscribe = io.reactivex.c.b.a_2.b();
    io.reactivex.b.a_2 emptyAction = io.reactivex.c.b.a_2.c;
    // Request failures get their own log message here; logError in the constructor handles only
    // the outer stream.
    return request.a(onSubscribe, onError, emptyAction, emptyAction, emptyAction, emptyAction)
        .a(io.reactivex.c.b.a_2.c());
  }

  private static void logOptInError(final Logger logger, final Throwable e) throws Exception {
    logger.error("GeoRepo", "Can't update geoOptIn status", e);
  }

  private static void logError(final Logger logger, final Throwable e) throws Exception {
    logger.error("GeoRepo", "Unexpected error", e);
  }

  /**
   * Success callback; a completed request needs no further action.
   */
  private static void doNothing() throws Exception {}
}
