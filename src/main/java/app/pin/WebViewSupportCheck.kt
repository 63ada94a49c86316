package app.pin

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import app.webbridge.ParsedBooleanCallback
import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import kotlin.coroutines.suspendCoroutine
import passwatch.co.R

/**
 * Checks whether the Android System WebView version installed on the device supports
 * **`Array.prototype.includes`**.
 * If the feature is absent (the WebView is too old), a captured
 * error message is sent to the error reporter and a persistent Snackbar is shown
 * informing the user that the WebView version is unsupported.
 */
internal suspend fun checkWebViewSupport(pinComponent: PasswordManagerComponentWithPin) {
  with(pinComponent.viewBinding.passwordManager) {
    // Suspends until ParsedBooleanCallback resumes the continuation with the script's boolean
    // result.
    val isWebViewSupported =
      suspendCoroutine<Boolean> { continuation ->
        webInterface.webView.evaluateJavascript(
          "typeof Array.prototype.includes === \"function\"",
          ParsedBooleanCallback(continuation)
        )
      }

    if (!isWebViewSupported) {
      // Reported before the Snackbar so the error is recorded whatever the user does.
      pinComponent.options.errorReporter.captureMessage("WEBVIEW_VERSION_NOT_SUPPORTED")

      // LENGTH_INDEFINITE keeps the message up until dismissed; no action button is added.
      val snackbar = Snackbar
        .make(
          pinComponent.viewBinding.container,
          pinComponent.context.getText(R.string.ERRORS_WEBVIEW_NOT_SUPPORTED),
          Snackbar.LENGTH_INDEFINITE
        )
      val colorStateList =
        ColorStateList.valueOf(ContextCompat.getColor(pinComponent.context, R.color.sp_persian_red_color))
      // Red tint marks it as an error.
      snackbar.view.setBackgroundTintList(colorStateList)
      snackbar.show()
    }
  }
}
