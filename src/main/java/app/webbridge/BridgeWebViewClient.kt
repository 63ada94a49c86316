/*
 * Connects the vault's web page to native code. The page calls executeNativeCall or
 * postNativeMessage, and each posts a task to the main thread. executeCommand sends a command to
 * one of three places: a suspending handler on the app scope, the SSO window, or invoke, which
 * maps the remaining names onto actions or the VaultSession handler. Promises are settled by
 * evaluating window.resolveNativeCall or window.rejectNativeCall in the WebView. pageLoaded and
 * onPageLoaded let the activity hold back work until the page is ready.
 */
package app.webbridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import app.auth.model.Credentials
import app.auth.model.EncryptedFile
import app.auth.model.SaltHolder
import app.autofill.AppUtils
import app.error.VaultSession
import app.notification.NotificationScheduler
import app.pin.CancelNotificationAction
import app.pin.MasterPasswordAction
import app.pin.SaveCredentialsAction
import app.pin.SaveSharingKeysAction
import app.pin.ScheduleNotificationAction
import app.pin.ScreenshotListenerAction
import app.pin.StartWebAuthAction
import app.pin.UpdateAccountsAction
import app.storage.model.Account
import com.elrilio.android.sdk.PasswordManagerComponent
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page's native interface. The page calls in off the main thread; each call is posted to the
 * main thread, runs its command's handler, and settles the page's promise with the result
 * (window.resolveNativeCall) or the error (window.rejectNativeCall).
 */
class BridgeWebViewClient(
    private val component: PasswordManagerComponent,
    val webView: WebView,
    val dataStore: PromiseBridge
) : WebViewClient() {
    /**
     * Becomes true on the first finished page load. The activity reads it to choose between
     * navigating now and storing a route for later.
     */
    var pageLoaded = false
    var onPageLoaded: (() -> Unit)? = null
    var nativeCommandHandler: VaultSession? = null

    /**
     * The id of the page's promise that the open SSO window settles; null while none is open.
     */
    var ssoRedirectUrl: String? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on first use, that is, with the first scheduleNotification or cancelNotification
     * command.
     */
    private val scheduler by lazy { NotificationScheduler(webView.context) }

    /**
     * Runs on every finished load, so onPageLoaded can fire more than once.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        pageLoaded = true
        onPageLoaded?.invoke()
    }

    /**
     * Runs [command] with its argument [data] (a string, or a JSON object for several values) and
     * settles the page's promise [promiseId].
     */
    @JavascriptInterface
    fun executeNativeCall(command: String, promiseId: String, data: String?) {
        // The task class depends only on whether data is null; a null argument from the page
        // arrives here as null.
        mainHandler.post(
            if (data == null) ExecuteCommandWithoutDataTask(this, command, promiseId)
            else ExecuteCommandTask(this, command, promiseId, data)
        )
    }

    /**
     * Runs [command] with [data] when no promise waits for it; a failure is reported, as there is
     * no promise to reject.
     */
    @JavascriptInterface
    fun postNativeMessage(command: String, data: String?) {
        val task = InvokeCommandTask(this, command, data)
        mainHandler.post {
            try {
                task.run()
            } catch (e: Exception) {
                // Any Exception from the command, including an unknown name or a bad argument, is
                // reported here instead of propagating out of the posted task.
                component.options.errorReporter.reportException(e)
            }
        }
    }

    fun executeCommand(command: String, promiseId: String, data: String?) {
        // Four commands answer through handlers that settle the promise themselves, so their
        // result can come later. handleSSOWindow leaves the promise open. Every other command runs
        // synchronously through invoke and resolves with null.
        when (command) {
            "getLocale" -> settleLater(promiseId) { getLocale(this, promiseId) }
            "getMobileSettings" -> settleLater(promiseId) { getMobileSettings(this, promiseId) }
            "clipboardTfa" -> settleLater(promiseId) { clipboardTfa(this, promiseId) }
            "decryptSjcl" -> settleLater(promiseId) {
                // data must be a JSON object with encryptedData and password. Null data or a
                // missing key throws inside the coroutine and rejects the promise.
                val args = JSONObject(data!!)
                decryptSjcl(this, promiseId, args.getString("encryptedData"), args.getString("password"))
            }
            // The SSO window settles the promise itself: with {"url": ...} or "canceled".
            "handleSSOWindow" -> settle(promiseId) {
                val args = JSONObject(data!!)
                val url = args.getString("url")
                val redirectUrlPrefix = args.getString("redirectUrlPrefix")
                // Set before the window opens, so whatever settles the SSO result finds the
                // promise id. Returning false stops settle from resolving the promise now.
                ssoRedirectUrl = promiseId
                StartWebAuthAction(component)(url, redirectUrlPrefix)
                false
            }
            else -> settle(promiseId) {
                // An unknown name makes invoke throw IllegalArgumentException, so the promise is
                // rejected with "Unknown command: " followed by the name.
                invoke(command, data)
                true
            }
        }
    }

    /**
     * Where data is required, null throws NullPointerException, and malformed JSON or numbers
     * throw too. A missing nativeCommandHandler does the same for the commands routed to it.
     * Through settle, each of these becomes a rejection.
     */
    fun invoke(command: String, data: String?) {
        when (command) {
            "setMasterPassword" -> MasterPasswordAction(component)(data!!)
            "saveCredentials" -> SaveCredentialsAction(component)(credentialsOf(data)!!)
            "saveSharingKeys" -> SaveSharingKeysAction(component)(SaltHolder(data!!))
            "updateAccounts" -> {
                val accounts = JSONArray(data!!)
                // Builds one Account per element, in array order, so the action receives exactly
                // as many accounts as the page sent.
                UpdateAccountsAction(component)(Array(accounts.length()) { Account(accounts.getJSONObject(it)) })
            }
            "scheduleNotification" -> {
                val args = JSONObject(data!!)
                // For example, {"title":"Renewal","body":"Your plan
                // renews","time":...,"redirectUrl":"/settings"}. time is read as a long in epoch
                // milliseconds, and a missing or JSON-null redirectUrl becomes null.
                ScheduleNotificationAction(scheduler, component.options)(
                    args.getString("title"),
                    args.getString("body"),
                    args.getLong("time"),
                    if (args.isNull("redirectUrl")) null else args.getString("redirectUrl")
                )
            }
            "cancelNotification" -> CancelNotificationAction(scheduler)(data!!.toInt())
            "enableScreenshot" -> ScreenshotListenerAction(component)(data.toBoolean())
            "enableBiometry" -> component.enableBiometryListener?.invoke()
            "setCredentials" -> nativeCommandHandler!!.setCredentials(credentialsOf(data))
            "setShared" -> nativeCommandHandler!!.setShared(data.toBoolean())
            "setUsername" -> nativeCommandHandler!!.setUsername(data!!)
            "copyMasterPassword" -> nativeCommandHandler!!.setMasterPassword(data)
            "clearSession" -> nativeCommandHandler!!.clearSession()
            "reset" -> nativeCommandHandler!!.reset()
            "logout" -> nativeCommandHandler!!.logout()
            "changeLocale" -> nativeCommandHandler!!.changeLocale(data!!)
            "handleBackPress" -> nativeCommandHandler!!.handleBackPress()
            "showMessage" -> nativeCommandHandler!!.showMessage(data)
            "saveFile" -> {
                val file = JSONObject(data!!)
                nativeCommandHandler!!.saveFile(
                    EncryptedFile(file.getString("data"), file.getString("fileName"), file.getString("fileType"))
                )
            }
            "cancelActivityResult" -> nativeCommandHandler!!.cancelActivityResult()
            "disableAutofill" -> nativeCommandHandler!!.disableAutofill()
            "openUrlInBrowser" -> nativeCommandHandler!!.openUrlInBrowser(data)
            "openSecuritySettings" -> nativeCommandHandler!!.openSecuritySettings(data ?: "")
            else -> throw IllegalArgumentException("Unknown command: $command")
        }
    }

    fun resolvePromise(promiseId: String, result: String?) {
        // Both arguments are JSON-quoted, which also makes them valid JavaScript string literals.
        // resolvePromise("l2", "de") evaluates window.resolveNativeCall("l2","de"). A null result
        // is interpolated as the bare word null, giving window.resolveNativeCall("l2",null).
        webView.evaluateJavascript(
            "window.resolveNativeCall(${JSONObject.quote(promiseId)},${result?.let { JSONObject.quote(it) }})",
            ResolvePromiseCallback.instance as ValueCallback<String>
        )
    }

    fun rejectPromise(promiseId: String, error: String) {
        webView.evaluateJavascript(
            "window.rejectNativeCall(${JSONObject.quote(promiseId)},${JSONObject.quote(error)})",
            RejectPromiseCallback.instance as ValueCallback<String>
        )
    }

    /**
     * Runs [block]; resolves the promise when it returns true, rejects it when it throws.
     */
    private fun settle(promiseId: String, block: () -> Boolean) {
        // A block that returns false leaves the promise pending for something else to settle. The
        // error text falls back to the exception's simple class name when it has no message.
        try {
            if (block()) resolvePromise(promiseId, null)
        } catch (e: Exception) {
            rejectPromise(promiseId, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * Runs a suspending handler, which settles the promise itself, on the app scope; a failure
     * rejects the promise.
     */
    private fun settleLater(promiseId: String, block: suspend () -> Unit) {
        // The scope runs on the main dispatcher, so the handler starts on the main thread and may
        // suspend without blocking it. The catch turns a failure into a rejection rather than
        // leaving the promise pending.
        AppUtils.scope.launch {
            try {
                block()
            } catch (e: Exception) {
                rejectPromise(promiseId, e.message ?: e.javaClass.simpleName)
            }
        }
    }

    /**
     * Null data gives null credentials. Otherwise data must be a JSON object with username and
     * password, or JSONException is thrown.
     */
    private fun credentialsOf(data: String?): Credentials? =
        data?.let { JSONObject(it) }?.let { Credentials(it.getString("username"), it.getString("password")) }
}
