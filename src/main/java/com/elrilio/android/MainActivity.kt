/*
 * Hosts the password manager component. onCreate builds the config and the PIN store, hands them
 * and the window callbacks to the component, and then loads the web app. Intents from the start
 * and from onNewIntent both go through handleIntent. Back presses and resumes are passed to the
 * inner component, and a debug overlay is stacked on top when the config enables it.
 */
package com.elrilio.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.auth.storage.AuthStore
import app.debug.overlay.DebugOverlay
import app.pin.openVerifyPinScreenIfNotLoggedIn
import app.review.AppConfig
import app.review.ReviewPrompt
import app.ui.holder.PasswordManagerHolder
import app.util.ui.LocaleHelper
import kotlinx.coroutines.launch
import passwatch.co.R

/**
 * The app's start: shows the vault's web app with PIN and fingerprint unlock.
 */
class MainActivity : AppCompatActivity() {
    lateinit var viewBinding: PasswordManagerHolder
    lateinit var options: AppConfig
    lateinit var pinModule: AuthStore

    /**
     * Applies the stored language before any resources resolve; an empty language keeps the system
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val language = LocaleHelper.getLanguage(newBase)
        // Runs before onCreate, so the wrapped context's locale is in force for every resource the
        // activity loads, including the layout.
        super.attachBaseContext(if (language.isNotEmpty()) LocaleHelper.wrapContext(newBase, language) else newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        options = AppConfig(this)
        pinModule = AuthStore(applicationContext, options)
        // Inflated with no parent, so the FrameLayout itself becomes the content view and can take
        // the overlay as a child later.
        val root = layoutInflater.inflate(R.layout.activity_main, null, false) as FrameLayout
        viewBinding = PasswordManagerHolder(root, root, root.findViewById(R.id.password_manager_with_pin))
        setContentView(root)
        viewBinding.passwordManager.apply {
            mainActivity = this@MainActivity
            options = this@MainActivity.options
            pinModule = this@MainActivity.pinModule
            pinAuthenticator = this@MainActivity.pinModule
            progressDialogBuilder = AlertDialog.Builder(this@MainActivity)
            setActivityResultHandler(this@MainActivity)
            // The page turns screenshots on or off; off marks the window secure.
            enableScreenshotListener = { enabled ->
                if (enabled) window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
            // Comes last, after the component has been given everything it reads.
            loadWebApp()
        }
        if (options.isEnabled) {
            val overlay = DebugOverlay(this)
            overlay.bindControls(viewBinding.passwordManager.viewBinding.passwordManager, options)
            // Added after the content view is set, so it is the last child of the FrameLayout and
            // is drawn above the page.
            root.addView(overlay)
        }
        // A cold start handles its launch intent here; a running activity receives later intents
        // through onNewIntent.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * redirectUrl opens that route of the web app, AUTO_FILL_LOGIN returns to autofill once the user
     * is logged in, and HANDLE_LOGOUT logs out.
     */
    private fun handleIntent(intent: Intent) {
        val component = viewBinding.passwordManager
        intent.getStringExtra("redirectUrl")?.let {
            if (component.viewBinding.passwordManager.webInterface.pageLoaded) {
                component.viewBinding.passwordManager.navigateTo(it)
            } else {
                // Before the first page load the route cannot be navigated to yet, so it is parked
                // here for the component to open once the page is ready.
                component.urlFromIntent = it
            }
        }
        // An intent without the extra does not clear an earlier true.
        if (intent.getBooleanExtra("AUTO_FILL_LOGIN", false)) component.loginFromAutoFill = true
        if (intent.getBooleanExtra("HANDLE_LOGOUT", false)) component.viewBinding.passwordManager.logout()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super.onBackPressed is not called, so the activity is not finished by default; whether
        // back leaves the app is up to the handler.
        viewBinding.passwordManager.viewBinding.passwordManager.handleBackPress()
    }

    override fun onResume() {
        super.onResume()
        val component = viewBinding.passwordManager
        component.viewBinding.passwordManager.onResume()
        // The PIN check is skipped until the page has loaded; onResume runs again on each return
        // to the foreground.
        if (component.viewBinding.passwordManager.webInterface.pageLoaded) {
            component.coroutineScope.launch { component.openVerifyPinScreenIfNotLoggedIn() }
        }
        // Called on every resume; the prompt's own stored count and timestamp decide whether a
        // review is asked for.
        ReviewPrompt.maybeRequestReview(this)
    }
}
