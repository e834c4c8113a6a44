/*
 * At process start, runs AppBootstrap, initializes UiModule from AppBootstrap.createConfig, then
 * installs the security provider, in that order.
 */
package com.meldefen

import android.app.Application
import com.framework.core.security2.SecurityProviderSetup
import com.framework.ui.UiModule

class SwnApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    AppBootstrap()
    UiModule.initialize(AppBootstrap.createConfig(this))
    SecurityProviderSetup().install(this)
  }
}
