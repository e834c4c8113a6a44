package com.framework.core.geo.remote;

import com.framework.core.serverapi.ServerApiClient;

import io.reactivex.u;

public final class GeoOptInRemote {
  
  private final ServerApiClient api;
  private final u scheduler;

  public GeoOptInRemote(final ServerApiClient api, final u scheduler) {
    this.api = api;
    this.scheduler = scheduler;
  }

  /**
   * Calling this does not contact the server; the post is deferred inside a lambda handed to the
   * returned value.
   */
  public final io.reactivex.b_2 sendOptIn(final String userToken, final String phoneNumber, final String optInState) {
    return io.reactivex.b_2
        .a(() -> postOptIn(userToken, phoneNumber, optInState))
        .b(scheduler);
  }

  private void postOptIn(final String userToken, final String phoneNumber, final String optInState) throws Exception {
    api.sendGeoOptIn(userToken, phoneNumber, optInState);
  }
}
