/*
 * Provides a debug panel for a PasswordManagerComponent. A floating button shows or hides the
 * panel, and bindControls wires each panel control to a listener that acts on the component or on
 * the overlay. bindControls must run before any control that reads pwmComponent is used, because
 * that field is lateinit. The current-screen button asks the component's web view for the screen
 * through JavaScript and shows the answer in a snackbar.
 */
package app.debug.overlay

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import app.error.ComponentConfig
import app.notification.LocalNotification
import app.notification.NotificationScheduler
import app.routes.Routes
import app.ui.binding.DebugOverlayBinding
import app.webbridge.StringCallback
import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import passwatch.co.R

class DebugOverlay
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  // attrs is not forwarded to the layout
  FrameLayout(context, null, defStyleAttr) {

  val notificationScheduler = NotificationScheduler(context)

  // Assigned in bind during init, so it is set before any public method can run.
  lateinit var viewBinding: DebugOverlayBinding

  // Set only by bindControls. Reading it earlier throws UninitializedPropertyAccessException,
  // which affects getCurrentScreen and RouteSpinnerListener.
  lateinit var pwmComponent: PasswordManagerComponent

  init {
    bind(context)
  }

  private fun bind(context: Context) {
    // Inflated without a parent, so the inflater does not attach the root; addView at the end of
    // bind attaches it.
    val binding =
      DebugOverlayBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.debug_overlay, null, false)
      )
    viewBinding = binding

    // Shows or hides the debug panel
    binding.debugFab.setOnClickListener {
      viewBinding.debugOverlay.visibility =
        if (viewBinding.debugOverlay.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
    }
    // The panel starts hidden, so the first tap on debugFab makes it visible.
    binding.debugOverlay.visibility = View.INVISIBLE

    addView(binding.root)
  }

  /**
   * Hands the overlay its component and sets each control's listener.
   */
  fun bindControls(component: PasswordManagerComponent, options: ComponentConfig) {
    // Stored before the listeners are set, so listeners that read pwmComponent through the overlay
    // find it initialized.
    pwmComponent = component
    viewBinding.apply {
      hideButton.setOnClickListener(VisibilityToggleClickListener(this@DebugOverlay))
      logoutButton.setOnClickListener(ComponentActionClickListener(component))
      backButton.setOnClickListener(ComponentCallClickListener(component))
      resumeButton.setOnClickListener(ComponentHideClickListener(component))
      testLoginButton.setOnClickListener(EmailSendClickListener(this@DebugOverlay))
      resetReviewButton.setOnClickListener(ReviewCountResetClickListener(this@DebugOverlay))
      // A test notification one minute ahead.
      val notification = LocalNotification("Test notification", "Debug overlay", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1), null)
      // The fire time is computed once, when bindControls runs. If binding happens at time T ms,
      // the time is T + 60000, and every later tap reuses that same notification.
      notificationButton.setOnClickListener(LocalNotificationClickListener(this@DebugOverlay, notification, options))
      storedKeysButton.setOnClickListener(StoredKeysToastClickListener(this@DebugOverlay, options))
      sendButton.setOnClickListener(SubmitTextClickListener(this@DebugOverlay))
      // Positions in this adapter line up with indexes into Routes.ROUTES, which
      // RouteSpinnerListener relies on.
      routeSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, Routes.ROUTES)
      routeSpinner.onItemSelectedListener = RouteSpinnerListener(this@DebugOverlay)
      ssoButton.setOnClickListener(SsoWindowClickListener(component))
      // The lambda passes the clicked view, which is ignored, and reaches getCurrentScreen through
      // the companion extension.
      currentScreenButton.setOnClickListener { onGetCurrentScreenClick(it) }
    }
  }

  private fun getCurrentScreen() {
    // Runs on the main dispatcher, which the WebView and Snackbar calls need.
    MainScope().launch {
      // suspendCoroutine below pauses this coroutine until StringCallback resumes the continuation
      // with the script's result.
      val webInterface = pwmComponent.webInterface
      val currentScreen =
        suspendCoroutine<String> { continuation ->
          webInterface.webView.evaluateJavascript(
            "window.getCurrentScreen()",
            StringCallback(continuation)
          )
        }
      val snackbar =
        com.google.android.material.snackbar.Snackbar.make(
          viewBinding.root,
          "Current screen: $currentScreen",
          Snackbar.LENGTH_SHORT
        )
      // The green tint only changes the snackbar's background.
      snackbar.view.backgroundTintList = ColorStateList.valueOf(Color.GREEN)
      snackbar.show()
    }
  }

  @Suppress("UNUSED_PARAMETER")
  private companion object {
    @JvmStatic
    fun ignoreView(view: View) {}

    /**
     * Declared as an extension inside the companion so it can call the private getCurrentScreen.
     * The unused view parameter is covered by the suppression on the companion.
     */
    @JvmStatic
    fun DebugOverlay.onGetCurrentScreenClick(
      view: View,
    ) {
      getCurrentScreen()
    }
  }
}
