/*
 * Dagger factory that builds a DirectAssetsLoader from six dependencies, each supplied by its own
 * provider. Each get call asks every provider once and then constructs a new loader, so the
 * loader's lifetime and sharing depend on what those providers return.
 */
package com.framework.core.di;

import com.framework.core.directassets.DirectAssetsLoader;
import com.framework.core.directassets.DirectAssetsSource;
import com.framework.core.logging.Logger;
import com.framework.core.session.ConfigRepository;
import com.framework.core.sip.SessionManager;
import com.framework.ui.call.CallUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatManagerFactory implements Factory<DirectAssetsLoader> {
  private final ChatModule module;

  // The names of these provider fields do not match their types, so go by the type: this one
  // supplies the DirectAssetsSource.
  private final Provider<DirectAssetsSource> chatRepositoryProvider;

  private final Provider<SessionManager> chatSyncServiceProvider;

  private final Provider<ConfigRepository> chatNotifierProvider;

  private final Provider<CallUtils> callUiProvider;

  private final Provider<Scheduler> schedulerProvider;

  private final Provider<Logger> settingsProvider;

  public ChatManagerFactory(ChatModule module,
      Provider<DirectAssetsSource> chatRepositoryProvider,
      Provider<SessionManager> chatSyncServiceProvider,
      Provider<ConfigRepository> chatNotifierProvider,
      Provider<CallUtils> callUiProvider, Provider<Scheduler> schedulerProvider,
      Provider<Logger> settingsProvider) {
    this.module = module;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.chatSyncServiceProvider = chatSyncServiceProvider;
    this.chatNotifierProvider = chatNotifierProvider;
    this.callUiProvider = callUiProvider;
    this.schedulerProvider = schedulerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DirectAssetsLoader get() {
    // The arguments are passed by position in this order: DirectAssetsSource, SessionManager,
    // ConfigRepository, CallUtils, Scheduler, Logger. The loader's constructor must keep that
    // order, or the arguments will not line up.
    return Preconditions.checkNotNull(new DirectAssetsLoader(chatRepositoryProvider.get(), chatSyncServiceProvider.get(), chatNotifierProvider.get(), callUiProvider.get(), schedulerProvider.get(), settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
