/*
 * Dagger factory that binds DirectAssetsSource to a new LegacyDirectAssetsSource built from a
 * ConfigRepository.
 */
package com.framework.core.di;

import com.framework.core.directassets.DirectAssetsSource;
import com.framework.core.directassets.soap.LegacyDirectAssetsSource;
import com.framework.core.session.ConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChatRepositoryFactory implements Factory<DirectAssetsSource> {
  private final ChatModule module;

  private final Provider<ConfigRepository> chatNotifierProvider;

  public ChatRepositoryFactory(ChatModule module,
      Provider<ConfigRepository> chatNotifierProvider) {
    this.module = module;
    this.chatNotifierProvider = chatNotifierProvider;
  }

  @Override
  public DirectAssetsSource get() {
    // Callers get the interface type, so another DirectAssetsSource implementation can be swapped
    // in here without touching them. Each call builds a new instance.
    return Preconditions.checkNotNull(new LegacyDirectAssetsSource(chatNotifierProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
