/*
 * Hosts three stacked views (a prompt to turn on autofill, the password manager's web view, and a
 * PIN screen) and shows one at a time. It also acts as the VaultSession that the web page calls
 * back into. loadWebApp registers the component as the page's command handler, and each finished
 * page load leads to a PIN check. Page callbacks, PIN results and biometric results then go
 * through showScreen, the two nullable dialogs and a few flags that steer finishLoginFlow and
 * checkPinState. The host must assign options, mainActivity, progressDialogBuilder, pinModule and
 * pinAuthenticator, and must call setActivityResultHandler before saving files. Biometric unlock
 * uses an encrypted preference entry and an Android Keystore entry named "BiometryKey", and
 * clearBiometryKey removes both.
 */
package com.elrilio.android.sdk

import android.app.KeyguardManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.view.autofill.AutofillManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar
import com.elrilio.android.sdk.ui.views.PinScreen

import app.autofill.AppUtils
import app.biometric.EncryptedMessage
import app.biometric.BiometricListener
import app.biometric.authenticateWithEncryptedMessage
import app.biometric.enrollBiometric
import app.biometric.loadEncryptedMessage
import app.ui.binding.AutoFillPromptBinding
import app.error.ComponentConfig
import app.error.VaultSession
import app.auth.model.BiometryStatus
import app.auth.model.Credentials
import app.auth.model.EncryptedFile
import app.auth.storage.AuthStore
import app.auth.storage.EncryptedPrefs
import app.debug.overlay.BiometryPromptDialog
import app.util.ui.FileChooserClient
import app.util.ui.FileChooserLauncher
import app.util.ui.FileDownloader
import app.util.ui.LocaleHelper
import app.pin.UnlockMethod
import app.pin.BiometricAuthHandler
import app.pin.CreatePinAction
import app.pin.NoOpAction
import app.pin.PinEntryHandler
import app.pin.ScreenshotToggleListener
import app.pin.checkWebViewSupport
import app.pin.openVerifyPinScreenIfNotLoggedIn
import app.pin.verifyPinFlow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import passwatch.co.R

import java.nio.charset.Charset
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import java.util.concurrent.TimeUnit

/**
 * Takes an AttributeSet and passes defStyleAttr 0, so it can be declared in XML layouts; all child
 * views come from the layout inflated in init.
 */
class PasswordManagerComponentWithPin(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0), VaultSession {

    /**
     * Every coroutine this component launches (page-load checks, setUsername's PIN check, PIN
     * verification) runs in this one scope.
     */
    val coroutineScope: CoroutineScope = AppUtils.createScope()

    /**
     * Assigned in init; the lateinit fields below are assigned by the host, and reading any of
     * them before that throws UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: AutoFillPromptBinding
    lateinit var progressDialogBuilder: AlertDialog.Builder
    lateinit var mainActivity: FragmentActivity
    lateinit var options: ComponentConfig
    lateinit var activityResultHandlers: FileDownloader
    /**
     * getUsername returning null is taken to mean no PIN has been created yet, by both
     * setCredentials and checkPinState.
     */
    lateinit var pinModule: AuthStore
    /**
     * A non-null value also works as a busy flag: verifyPin and showPrepareDialog create a dialog
     * only while this is null, and dismissProgressDialog resets it.
     */
    var progressDialog: AlertDialog? = null
    var pinDialog: BiometryPromptDialog? = null
    /**
     * setUsername and loadSession dereference this with !!, so it must be set before the page can
     * call either.
     */
    var pinAuthenticator: PinAuthenticator? = null
    var lastActivityTime = 0L
    /**
     * Set by setShared; while true, checkPinState shows the web view instead of the PIN screen.
     */
    var pinPending = false
    @JvmField
    var backPressedOnce: Boolean = false
    var biometryPending = false
    /**
     * Read and cleared by finishLoginFlow, which then reloads the page instead of doing its usual
     * steps.
     */
    var webAppReloadPending = false
    var urlLoading = false
    /**
     * Set by changeLocale just before the activity is recreated.
     */
    var recreatePending = false
    /**
     * Always matches the last value passed to showScreen.
     */
    var currentScreen = UnlockMethod.NONE
    var enableScreenshotListener: ((Boolean) -> Unit)? = null
    /**
     * When true, finishLoginFlow closes the activity once and clears the flag.
     */
    var loginFromAutoFill = false
    var urlFromIntent: String? = null

    init {
        // Inflated with attachToRoot false and attached below with addView, so the root
        // FrameLayout is a single child of this view.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.component_password_manager_with_pin, this, false) as FrameLayout
        // The views are looked up by id in the inflated root; the two middle binding slots are
        // left null.
        viewBinding = AutoFillPromptBinding(
            root,
            root.findViewById(R.id.auto_fill_view),
            null,
            null,
            root.findViewById(R.id.password_manager),
            root.findViewById(R.id.pin_screen)
        )
        addView(root)
        viewBinding.autoFillView.apply {
            // Each callback is a PinFlowStep or PinCreationCallback built from an index and this
            // component, then cast to the function type the view expects. If the cast type is not
            // implemented, the cast fails while this view is being constructed.
            onEnableListener = PinFlowStep(0, this@PasswordManagerComponentWithPin) as () -> Unit
            onSkipListener = PinFlowStep(1, this@PasswordManagerComponentWithPin) as () -> Unit
            onResultListener = PinCreationCallback(0, this@PasswordManagerComponentWithPin) as (String) -> Unit
        }
        viewBinding.passwordManager.apply {
            enableBiometryListener = PinFlowStep(2, this@PasswordManagerComponentWithPin) as () -> Unit
            scriptResultListener = PinCreationCallback(1, this@PasswordManagerComponentWithPin) as (String) -> Unit
            enableScreenshotListener = ScreenshotToggleListener(this@PasswordManagerComponentWithPin)
        }
        viewBinding.pinScreen.apply {
            createPinListener = CreatePinAction(this@PasswordManagerComponentWithPin)
            verifyPinListener = PinEntryHandler(this@PasswordManagerComponentWithPin)
            logoutListener = PinFlowStep(3, this@PasswordManagerComponentWithPin) as () -> Unit
            onDismissListener = PinFlowStep(4, this@PasswordManagerComponentWithPin) as () -> Unit
            logoClickListener = NoOpAction(this@PasswordManagerComponentWithPin)
        }
    }

    /**
     * Hands this component to the page as its command handler and loads the web app. Once the page
     * has loaded, the WebView is checked and the PIN is asked for when the page is logged out.
     */
    fun loadWebApp() {
        val passwordManager = viewBinding.passwordManager
        passwordManager.webInterface.nativeCommandHandler = this
        // Set before loadWebApp(options) so the first load is caught too; every later page load
        // starts a new coroutine that runs the same checks.
        passwordManager.webInterface.onPageLoaded = {
            coroutineScope.launch {
                checkWebViewSupport(this@PasswordManagerComponentWithPin)
                openVerifyPinScreenIfNotLoggedIn()
            }
        }
        passwordManager.loadWebApp(options)
    }

    /**
     * Dismisses any busy dialog and returns to the web view; the shared flag is stored for
     * checkPinState.
     */
    override fun setShared(shared: Boolean) {
        dismissProgressDialog()
        showScreen(UnlockMethod.WEB_VIEW)
        this.pinPending = shared
    }

    /**
     * Null credentials show a red snackbar. Credentials that arrive while no PIN exists open the
     * PIN screen in create mode with them. Otherwise only the web view stays visible.
     */
    override fun setCredentials(credentials: Credentials?) {
        dismissProgressDialog()
        viewBinding.pinScreen.clearVerifications()
        showScreen(UnlockMethod.WEB_VIEW)
        if (credentials == null) {
            showErrorSnackbar(R.string.PROBLEM_GET_JS_CREDENTIALS)
        } else if (pinModule.getUsername() == null) {
            viewBinding.pinScreen.showScreen(PinScreen.ScreenType.CREATE, credentials)
        }
    }

    /**
     * The biometry data is removed before the reload, so the reloaded page does not find an old
     * biometric unlock.
     */
    override fun clearSession() {
        clearBiometryKey()
        viewBinding.passwordManager.reload()
    }

    override fun logout() {
        viewBinding.passwordManager.logout()
    }

    override fun reset() {
        resetWebApp()
    }

    /**
     * Puts the password on the clipboard as a plain-text clip under a fixed label; a null password
     * still replaces the clip.
     */
    override fun setMasterPassword(password: String?) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(
            ClipData.newPlainText("KeyHaven", password)
        )
    }

    /**
     * Locks through pinAuthenticator first, then checks the PIN state in a coroutine, which may
     * bring up the PIN screen.
     */
    override fun setUsername(url: String) {
        pinAuthenticator!!.lock()
        urlLoading = true
        coroutineScope.launch {
            checkPinState()
        }
    }

    /**
     * The old web view is removed and destroyed before mainActivity.recreate(), so it is not
     * reused after the locale change.
     */
    override fun changeLocale(locale: String) {
        LocaleHelper.wrapContext(mainActivity.baseContext, locale)
        val passwordManagerComponent = viewBinding.passwordManager
        passwordManagerComponent.removeAllViews()
        passwordManagerComponent.webView.destroy()
        recreatePending = true
        mainActivity.recreate()
    }

    /**
     * The first press arms backPressedOnce and shows a toast; a second press within 2000 ms
     * finishes mainActivity. The reset is posted to the main looper.
     */
    override fun handleBackPress() {
        if (backPressedOnce) {
            mainActivity.finish()
        } else {
            backPressedOnce = true
            Toast.makeText(context, R.string.PRESS_BACK_TO_EXIT, Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed(
                { backPressedOnce = false },
                2000
            )
        }
    }

    /**
     * A null text skips the toast but still closes the busy dialog and shows the web view.
     */
    override fun showMessage(text: String?) {
        text?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }
        dismissProgressDialog()
        showScreen(UnlockMethod.WEB_VIEW)
    }

    /**
     * Builds a create-document intent and stores the file bytes in the downloader's pendingData
     * before launching the picker. The bytes wait there while the user picks a location. Any
     * exception is reported, not thrown.
     */
    override fun saveFile(downloadFile: EncryptedFile) {
        val fileDownloader = activityResultHandlers
        try {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            intent.type = downloadFile.fileType
            intent.putExtra(Intent.EXTRA_TITLE, downloadFile.fileName)
            if (SDK_INT >= 26) {
                // The picker takes a document uri: the shared storage's Downloads folder.
                intent.putExtra(
                    DocumentsContract.EXTRA_INITIAL_URI,
                    DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOWNLOADS)
                )
            }
            // PDF content arrives base64-encoded, anything else as plain text
            fileDownloader.pendingData = if (downloadFile.fileType == "application/pdf") {
                // Base64.DEFAULT accepts line breaks; malformed input throws
                // IllegalArgumentException, which the catch below reports.
                Base64.decode(downloadFile.data, Base64.DEFAULT)
            } else {
                downloadFile.data.toByteArray(Charset.forName("utf-8"))
            }
            fileDownloader.downloadLauncher.launch(intent, null)
        } catch (e: Exception) {
            fileDownloader.exceptionHandler.reportException(e)
        }
    }

    override fun cancelActivityResult() {
        activityResultHandlers.cancel()
    }

    /**
     * Reads options.errorReporter, so options must be assigned first. It also replaces the web
     * view's WebChromeClient with a FileChooserClient, so file inputs on the page open the
     * activity's file chooser.
     */
    fun setActivityResultHandler(activity: FragmentActivity) {
        val errorReporter = options.errorReporter
        activityResultHandlers =
            FileDownloader(activity, errorReporter)
                .apply {
                    // After a download the web view is shown again.
                    onComplete = { showScreen(UnlockMethod.WEB_VIEW) }
                }
        val fileChooserLauncher =
            FileChooserLauncher(activity)
        viewBinding.passwordManager.webView.webChromeClient =
            FileChooserClient(fileChooserLauncher)
    }

    /**
     * Same setup as the activity overload, with the downloader and file chooser bound to a
     * fragment.
     */
    fun setActivityResultHandler(fragment: Fragment) {
        val errorReporter = options.errorReporter
        activityResultHandlers =
            FileDownloader(fragment, errorReporter).apply {
                onComplete = { showScreen(UnlockMethod.WEB_VIEW) }
            }
        val fileChooserLauncher =
            FileChooserLauncher(fragment)
        viewBinding.passwordManager.webView.webChromeClient =
            FileChooserClient(fileChooserLauncher)
    }

    /**
     * Only acts on API 26 and up, where AutofillManager exists; the reload lets the page see the
     * new autofill state. Below 26 nothing happens.
     */
    override fun disableAutofill() {
        if (SDK_INT >= 26) {
            context.getSystemService(AutofillManager::class.java)
                .disableAutofillServices()
            viewBinding.passwordManager.reload()
        }
    }

    /**
     * Gathers the status the page needs to offer biometry, autofill and device-lock options. On
     * API levels below 26 both autofill values are false. hasPin suspends on pinAuthenticator.
     */
    override suspend fun loadSession(): BiometryStatus {
        val supportsAutofill = if (SDK_INT >= 26) {
            context.getSystemService(AutofillManager::class.java)
                .hasEnabledAutofillServices()
        } else false
        val autofillSupported = if (SDK_INT >= 26) {
            context.getSystemService(AutofillManager::class.java)
                .isAutofillSupported
        } else false
        // Only whether the encrypted entry exists counts, not its value.
        val fingerprintPreference = EncryptedPrefs.getEncryptedString(
            context,
            "60692eb6-e2ea-11eb-8d34-00155d66b226",
            options.prefsName
        ) != null
        // Maps the strong-biometry check to a string. For example, BIOMETRIC_ERROR_NONE_ENROLLED
        // gives "not-enrolled", and any code not listed gives "unknown".
        val fingerprintStatus =
            BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG).let {
                    when (it) {
                        BiometricManager.BIOMETRIC_SUCCESS -> "available"
                        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "hardware-not-available"
                        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "no-hardware"
                        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "not-enrolled"
                        BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> "security-vulnerability"
                        else -> "unknown"
                    }
                }
        val hasPin = pinAuthenticator!!.isPinEnabled()
        // A missing KeyguardManager service also gives false.
        val deviceAuth = if (SDK_INT > 23) {
            (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
                ?.let {
                    it.isDeviceSecure
                } ?: false
        } else false
        return BiometryStatus(
            fingerprintStatus,
            fingerprintPreference,
            supportsAutofill,
            autofillSupported,
            deviceAuth,
            hasPin
        )
    }

    override fun openUrlInBrowser(url: String?) {
        url ?: return
        val cleanUrl = if (url.startsWith("http://") || url.startsWith("https://"))
            url else "https://$url"
        mainActivity.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(cleanUrl))
        )
    }

    /**
     * Always opens the system's general security settings screen.
     */
    override fun openSecuritySettings(screenName: String) {
        val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
        context.startActivity(intent)
    }

    /**
     * Turns the resource-qualifier form "es-rMX" into the tag "es-MX"; any other value is returned
     * unchanged.
     */
    override fun getLocale(): String {
        val locale = LocaleHelper.getLanguage(context)
        return if (locale == "es-rMX") "es-MX" else locale
    }

    /**
     * Below API 26 the autofill prompt is never shown. On newer devices it is shown only when
     * autofill is supported but no service is enabled. For example, supported=true and
     * enabled=false shows ENABLE_AUTO_FILL.
     */
    fun updateAutofillScreen() {
        if (Build.VERSION.SDK_INT < 26) {
            showScreen(UnlockMethod.WEB_VIEW)
            return
        }
        val afm = context.getSystemService(AutofillManager::class.java)
        val supportsAutoFill = afm.hasEnabledAutofillServices()
        val afSupported = afm.isAutofillSupported
        if (afSupported && !supportsAutoFill)
            showScreen(UnlockMethod.ENABLE_AUTO_FILL)
        else showScreen(UnlockMethod.WEB_VIEW)
    }

    /**
     * Returns silently on API 23 and below or when no encrypted message is stored. Otherwise it
     * starts a biometric prompt tied to that message.
     */
    fun setupBiometry() {
        if (Build.VERSION.SDK_INT <= 23) return
        val encryptedMessage: EncryptedMessage =
        loadEncryptedMessage(context, options.prefsName) ?: return
        val biometricListener = object : BiometricListener {
            override fun onError(errorCode: Int, errorString: CharSequence) {
                when (errorCode) {
                    // A user cancel or a negative-button press is ignored, so the PIN screen stays
                    // up for manual entry.
                    BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {}
                    // No enrolled biometrics means the stored key can't be used again, so the key
                    // is removed and the PIN screen stops offering biometry.
                    BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                        clearBiometryKey()
                        viewBinding.pinScreen.biometryEnabled = false
                        AppUtils.notifyBiometryDisabled(context)
                    }
                    else -> options.errorReporter.captureMessage("Biometry exception code: $errorCode - $errorString")
                }
            }

            override fun onSuccess(result: BiometricPrompt.AuthenticationResult) {
                // The unlocked cipher decrypts the stored cipher text into the PIN, and verifyPin
                // then checks that PIN like typed input. A result without a cipher does nothing.
                result.cryptoObject?.cipher?.let {
                    val verified =
                        it.doFinal(encryptedMessage.cipherText).toString(Charsets.UTF_8)
                    verifyPin(verified)
                }
            }
        }
        try {
            authenticateWithEncryptedMessage(mainActivity, encryptedMessage, biometricListener)
        } catch (e: UnrecoverableKeyException) {
            clearBiometryKey()
            AppUtils.notifyBiometryDisabled(context)
        } catch (e: Exception) {
            options.errorReporter.reportException(e)
        }
    }

    /**
     * The finally block runs whether enrollBiometric returns or throws. It closes both dialogs,
     * finishes the login flow and returns to the web view, so the UI is never left on a dialog.
     */
    fun enableBiometry(password: String) {
        if (Build.VERSION.SDK_INT > 23) {
            try {
                enrollBiometric(mainActivity, BiometricAuthHandler(this, password))
            } catch (e: UnrecoverableKeyException) {
                clearBiometryKey()
                AppUtils.notifyBiometryDisabled(context)
            } catch (e: Exception) {
                options.errorReporter.reportException(e)
                Toast.makeText(
                    context,
                    R.string.UNABLE_TO_ENABLE_FINGERPRINT,
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                dismissPinDialog()
                finishLoginFlow()
                dismissProgressDialog()
                showScreen(UnlockMethod.WEB_VIEW)
            }
        }
    }

    /**
     * Works as a single-flight guard: while progressDialog is non-null, a second call is dropped
     * until dismissProgressDialog clears it.
     */
    fun verifyPin(userPin: String) {
        if (progressDialog == null) {
            progressDialog = progressDialogBuilder.apply {
                setTitle(R.string.DIALOG_TITLE_VERIFY_PIN)
            }.create()
            coroutineScope.launch {
                verifyPinFlow(userPin)
            }
        }
    }

    /**
     * The biometry option appears only when strong biometry is available and the entry is stored.
     * The password becomes the first Credentials field, with an empty second field.
     */
    fun showPinVerification(password: String) {
        val supportsBiometry = BiometricManager.from(context)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        val biometryEnabled = EncryptedPrefs.getEncryptedString(
            context,
            "60692eb6-e2ea-11eb-8d34-00155d66b226",
            options.prefsName
        ) != null
        viewBinding.pinScreen.showScreen(
            PinScreen.ScreenType.VERIFY,
            Credentials(password, ""),
            supportsBiometry && biometryEnabled
        )
        // stored biometry data is useless once strong biometry is no longer available
        if (!supportsBiometry && biometryEnabled) {
            clearBiometryKey()
            AppUtils.notifyBiometryDisabled(context)
        }
    }

    /**
     * Does nothing while the PIN screen is visible, so repeated calls don't reset an entry in
     * progress. A stored PIN with no pending share opens the PIN screen; any other case shows the
     * web view.
     */
    fun checkPinState() {
        if (viewBinding.pinScreen.visibility != VISIBLE) {
            val storedPin = pinModule.getUsername()
            if (storedPin != null && !pinPending) {
                showScreen(UnlockMethod.PIN)
                val biometryEnabled = EncryptedPrefs.getEncryptedString(
                    context, "60692eb6-e2ea-11eb-8d34-00155d66b226",
                    options.prefsName
                ) != null
                showPinVerification(storedPin)
                // Starts the biometric prompt only after the PIN screen is on screen.
                if (biometryEnabled) setupBiometry()
                dismissProgressDialog()
            } else {
                showScreen(UnlockMethod.WEB_VIEW)
            }
            dismissProgressDialog()
        }
    }

    /**
     * Resets the attempt count and verifications together with the page logout, so the next PIN
     * entry starts fresh.
     */
    fun resetWebApp() {
        showPrepareDialog()
        viewBinding.pinScreen.resetAttemptCount()
        viewBinding.passwordManager.logout()
        viewBinding.pinScreen.clearVerifications()
        showScreen(UnlockMethod.WEB_VIEW)
        dismissProgressDialog()
    }

    fun reloadWebApp() {
        showScreen(UnlockMethod.WEB_VIEW)
        viewBinding.passwordManager.reload()
    }

    /**
     * A pending reload takes priority and returns early, which skips the autofill screen, the PIN
     * dialog dismissal and the loginFromAutoFill exit.
     */
    fun finishLoginFlow() {
        if (webAppReloadPending) {
            webAppReloadPending = false
            reloadWebApp()
            return
        }
        updateAutofillScreen()
        dismissPinDialog()
        if (loginFromAutoFill) {
            loginFromAutoFill = false
            mainActivity.finish()
        }
    }

    /**
     * Does nothing below API 23. commit writes the preference removal before the Keystore step.
     * The Keystore entry is deleted in finally whatever getKey does, and every failure goes to the
     * error reporter.
     */
    fun clearBiometryKey() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                EncryptedPrefs.openEncryptedPrefs(context,
                    options.prefsName
                )
                    .edit()
                    .remove("60692eb6-e2ea-11eb-8d34-00155d66b226")
                    .commit()
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                try {
                    keyStore.getKey("BiometryKey", null)
                } catch (e: UnrecoverableKeyException) {
                    keyStore.deleteEntry("BiometryKey")
                } finally {
                    keyStore.deleteEntry("BiometryKey")
                }
            } catch (e: Exception) {
                options.errorReporter.reportException(e)
            }
        }
    }

    /**
     * Leaves an existing dialog in place, which keeps verifyPin's guard closed until it is
     * dismissed.
     */
    fun showPrepareDialog() {
        if (progressDialog == null) {
            progressDialog = progressDialogBuilder
                .apply { setTitle(R.string.DIALOG_TITLE_PREPARE_WEB_APP) }.create()
        }
    }

    /**
     * Clearing the reference after dismissing makes repeat calls harmless.
     */
    fun dismissPinDialog() {
        pinDialog?.let {
            it.dismiss()
            pinDialog = null
        }
    }

    /**
     * Setting progressDialog to null reopens the guard used by verifyPin and showPrepareDialog.
     */
    fun dismissProgressDialog() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
    }

    /**
     * Each branch leaves at most one of the three views visible (NONE hides all of them) and
     * records the choice in currentScreen.
     */
    fun showScreen(screen: UnlockMethod) {
        when (screen) {
            UnlockMethod.NONE -> {
                currentScreen = UnlockMethod.NONE
                viewBinding.pinScreen.visibility = GONE
                viewBinding.autoFillView.visibility = GONE
                viewBinding.passwordManager.visibility = GONE
            }
            UnlockMethod.WEB_VIEW -> {
                currentScreen = UnlockMethod.WEB_VIEW
                viewBinding.pinScreen.visibility = GONE
                viewBinding.autoFillView.visibility = GONE
                viewBinding.passwordManager.visibility = VISIBLE
            }
            UnlockMethod.PIN -> {
                currentScreen = UnlockMethod.PIN
                viewBinding.pinScreen.visibility = VISIBLE
                viewBinding.autoFillView.visibility = GONE
                viewBinding.passwordManager.visibility = GONE
            }
            UnlockMethod.ENABLE_AUTO_FILL -> {
                currentScreen = UnlockMethod.ENABLE_AUTO_FILL
                viewBinding.autoFillView.visibility = VISIBLE
                viewBinding.pinScreen.visibility = GONE
                viewBinding.passwordManager.visibility = GONE
            }
        }
    }

    /**
     * A null resId throws NullPointerException at the !!. The text is turned red by finding the
     * Material snackbar's text view by its id.
     */
    fun showErrorSnackbar(resId: Int?) {
        val snackBar = Snackbar.make(
            viewBinding.passwordManager,
            resId!!,
            Snackbar.LENGTH_SHORT
        )
        snackBar.view.findViewById<TextView>(R.id.snackbar_text)
            .setTextColor(Color.RED)
        snackBar.show()
    }

    /**
     * lock is called by setUsername, and the result of isPinEnabled becomes hasPin in loadSession.
     */
    interface PinAuthenticator {
        fun lock()

        suspend fun isPinEnabled(): Boolean
    }

    companion object {
        const val REQUEST_CODE_NONE = 0

        @JvmField
        val TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}
