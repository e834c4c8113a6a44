/*
 * Shows a background image while checking that the permissions listed by UiModule are granted,
 * then routes onward after a delay. On resume it either requests missing permissions, falling back
 * to a dialog that opens app settings, or posts a delayed message to SplashHandler. The handler
 * opens login when a username is stored, otherwise the marketing activity if marketing pages
 * exist, then finishes the splash.
 */
package com.meldefen.ui.splash

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.meldefen.ui.marketing.view.MarketingActivity
import com.framework.core.SwnDirect
import com.framework.core.model.ProvisioningRepository
import com.framework.ui.UiModule
import com.framework.ui.dialog.DialogUtils
import com.framework.ui.screen.ScreenInfo
import com.framework.ui.screen.ScreenType
import com.framework.ui.settings.AppSettingsAction
import com.permissions.request.PermissionRequester
import com.obmerex.nmdirect.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

@ScreenInfo(type = ScreenType.SPLASH)
class SplashScreen : AppCompatActivity() {
  /**
   * Starts at 3000 ms when permissions were already granted, and drops to 1000 ms only after a
   * permission request succeeds.
   */
  private var delayMillis: Long = 3000
  private var appConfig: ProvisioningRepository? = null
  private var disposables: CompositeDisposable? = null
  /**
   * Non-null while the permission dialog exists; onResume neither requests permissions nor
   * schedules navigation while it is set, and openAppSettings clears it.
   */
  private var permissionDialog: AlertDialog? = null
  private val splashHandler = SplashHandler(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Make sure this is the root Activity.
    // If not, finish() the Activity.
    if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        && intent.action != null && intent.action == Intent.ACTION_MAIN) {
      // Returning here skips setup, so appConfig and disposables stay null; onDestroy therefore
      // checks disposables for null.
      finish()
      return
    }

    disposables = CompositeDisposable()
    appConfig = SwnDirect.getInstance().settings

    val splash = ImageView(this)
    splash.setBackgroundResource(R.drawable.direct_application_background)

    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(splash)
  }

  override fun onResume() {
    super.onResume()

    // For example, coming back from app settings with everything granted leaves permissionDialog
    // null, so the else branch posts with the current delay.
    if (!hasAllPermissions() && permissionDialog == null) {
      disposables!!.add(PermissionRequester(this).request(* UiModule.getInstance().keys).subscribe(Consumer<Boolean> { aBoolean ->
        if (!aBoolean && !hasAllPermissions()) {
          // Some permissions are still missing: offer the app settings.
          showPermissionDialog(this)
        } else {
          // All permissions are granted: use the shorter delay.
          setShortDelay(this)
          scheduleNextScreen(this)
        }
      }))

    } else if (permissionDialog == null) {
      // Reached when every permission is granted and no permission dialog is set; the next
      // screen is chosen after delayMillis.
      postNextMessage()
    }
  }

  private fun hasAllPermissions(): Boolean {
    val uiModule = UiModule.getInstance()

    return DialogUtils.hasPermissions(uiModule.keys, this)
  }

  private fun postNextMessage() {
    val msg = Message()
    msg.what = messageNext
    // The handler holds only a weak reference, so the pending message does not keep the activity
    // alive. Only one message is kept pending at a time.
    splashHandler.removeMessages(messageNext)
    splashHandler.sendMessageDelayed(msg, delayMillis)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dropping the pending message stops the handler from navigating from a destroyed splash;
    // disposing cancels any outstanding permission request subscription.
    splashHandler.removeMessages(messageNext)
    if (disposables != null) {
      disposables!!.dispose()
    }
  }

  private class SplashHandler(splashScreen: SplashScreen) : Handler() {
    private val screenRef: WeakReference<SplashScreen> = WeakReference(splashScreen)

    override fun handleMessage(msg: Message) {
      val screen = screenRef.get()
      if (screen == null) {
        return
      }
      if (msg.what == messageNext) {
        // appConfig is non-null here because messages are posted only after onCreate has completed
        // its setup path.
        val hasUsername = screen.appConfig!!.hasUsername()

        if (hasUsername) {
          UiModule.getInstance().openLogin(screen)
        } else {
          val resourceIds = DialogUtils.getResourceIds(screen, R.array.marketing_pages)
          // With an empty marketing_pages array, the marketing screen is skipped and login opens
          // instead.
          if (!resourceIds.isEmpty()) {
            val intent = Intent(screen, MarketingActivity::class.java)
            screen.startActivity(intent)
          } else {
            UiModule.getInstance().openLogin(screen)
          }
        }

        // Runs for every route, so the splash does not stay in the back stack behind the next
        // screen.
        screen.finish()
      }

      super.handleMessage(msg)
    }
  }

  companion object {
    private val tag = SplashScreen::class.java.simpleName
    private val messageNext = 0

    private fun setShortDelay(screen: SplashScreen) {
      screen.delayMillis = 1000
    }

    private fun scheduleNextScreen(screen: SplashScreen) {
      screen.postNextMessage()
    }

    private fun showPermissionDialog(screen: SplashScreen) {
      if (screen.permissionDialog == null) {
        screen.permissionDialog = AlertDialog.Builder(screen)
            .setMessage(R.string.direct_not_all_permission).setCancelable(false)
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ -> openAppSettings(screen) })
            .setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { _, _ -> screen.finish() })
            .create()
        screen.permissionDialog!!.show()
      }
    }

    /**
     * Dismisses and clears the dialog after launching settings, so the next onResume, usually on
     * return, checks permissions again.
     */
    private fun openAppSettings(screen: SplashScreen) {
      val preferences = SwnDirect.getInstance().preferences

      AppSettingsAction(preferences).perform(screen)

      screen.permissionDialog!!.dismiss()
      screen.permissionDialog = null
    }
  }

}
