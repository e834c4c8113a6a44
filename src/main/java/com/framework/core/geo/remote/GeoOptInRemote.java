/*
 * Wraps the server opt-in call in an RxJava Completable. Nothing is posted until the Completable
 * is subscribed. postOptIn then runs on the injected scheduler, and an exception from the API call
 * ends the Completable with an error instead of reaching the caller directly.
 */
package com.framework.core.geo.remote;

import com.framework.core.serverapi.ServerApiClient;

import io.reactivex.Scheduler;

public final class GeoOptInRemote {
  
  private final ServerApiClient api;
  private final Scheduler scheduler;

  public GeoOptInRemote(final ServerApiClient api, final Scheduler scheduler) {
    this.api = api;
    this.scheduler = scheduler;
  }

  public final io.reactivex.Completable sendOptIn(final String userToken, final String phoneNumber, final String optInState) {
    return io.reactivex.Completable
        .fromAction(() -> postOptIn(userToken, phoneNumber, optInState))
        .subscribeOn(scheduler);
  }

  private void postOptIn(final String userToken, final String phoneNumber, final String optInState) throws Exception {
    api.sendGeoOptIn(userToken, phoneNumber, optInState);
  }
}
