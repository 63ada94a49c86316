/*
 * Hosts a WebView running the password manager web app and drives it from native code by calling
 * functions on the page's window object. The constructor builds the WebView and attaches three
 * JavaScript interfaces. loadWebApp must be called next, because it sets the options and the
 * database holder that logout, the cached-account methods and getCachedUser read. Results come
 * back either through ValueCallback objects passed to evaluateJavascript, or, for
 * loginWithPairingId, through a promise id that the page settles. Accounts are cached in a local
 * database and the user in encrypted preferences.
 */
package com.elrilio.android.sdk

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import app.auth.model.Credentials
import app.autofill.AppUtils
import app.data.repo.AccountCleanupRunnable
import app.data.repo.AppDatabaseHolder
import app.storage.model.Account
import app.error.ComponentConfig
import app.auth.storage.EncryptedPrefs
import app.webbridge.BackButtonCallback
import app.webbridge.BooleanCallback
import app.webbridge.BridgeWebViewClient
import app.webbridge.EnvironmentBridge
import app.webbridge.LoginCallback
import app.webbridge.LogoutResultCallback
import app.webbridge.NoOpCallback
import app.webbridge.PromiseBridge
import app.webbridge.ResultForwarder
import app.webbridge.WebViewController
import org.json.JSONObject
import passwatch.co.R
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PasswordManagerComponent : FrameLayout {
    companion object {
        const val NO_FLAGS = 0
    }
    /**
     * Set by loadWebApp; because it is lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var options: ComponentConfig
    lateinit var webInterface: BridgeWebViewClient
    lateinit var webView: WebView
        private set
    private lateinit var databaseManager: AppDatabaseHolder
    /**
     * A secondary web view and its container; handleBackPress destroys and removes them when an
     * SSO redirect is pending.
     */
    var webContainer: WebViewController? = null
    private val environmentBridge = EnvironmentBridge()

    var scriptResultListener: ((result: String) -> Unit)? = null
    var updateAccountsListener: ((accounts: Array<Account>?) -> Unit)? = null
    var logoutListener: (() -> Unit)? = null
    var enableBiometryListener: (() -> Unit)? = null
    var enableScreenshotListener: ((isDisabled: Boolean) -> Unit)? = null

    /**
     * NO_FLAGS is passed as defStyleAttr, so no default style attribute is applied.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, NO_FLAGS) {
        webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val promiseBridge = PromiseBridge()
        // The bridge is given the WebView so it can settle promises back in the page, and the same
        // bridge instance goes to BridgeWebViewClient.
        promiseBridge.webView = webView
        webInterface = BridgeWebViewClient(this, webView, promiseBridge)
        webView.webViewClient = webInterface
        // The page settles native promises through NativePromiseResolver, asks for its environment
        // through NativeEnvironment and sends its commands through NativeInterface.
        webView.addJavascriptInterface(promiseBridge, "NativePromiseResolver")
        webView.addJavascriptInterface(environmentBridge, "NativeEnvironment")
        webView.addJavascriptInterface(webInterface, "NativeInterface")
        addView(webView)
    }

    /**
     * Takes the settings the component works with and loads the web app from the web_app_url
     * setting.
     */
    fun loadWebApp(options: ComponentConfig) {
        this.options = options
        // The environment bridge is exposed as NativeEnvironment, so the page reads these same
        // options.
        environmentBridge.options = options
        // A new database holder is made on each call; logout and the cached-account methods fail
        // if this has not run.
        databaseManager = AppDatabaseHolder(context, options)
        webView.loadUrl(context.getString(R.string.web_app_url))
    }

    /**
     * Loads the web app's page again.
     */
    fun reload() {
        // With pageLoaded false, isLoggedIn answers false without asking the page until the flag
        // is set again.
        webInterface.pageLoaded = false
        webView.reload()
    }


    /**
     * During an SSO redirect, a back press cancels it: the secondary web view is torn down and the
     * promise keyed by the redirect URL is rejected with "canceled". Otherwise the page's own back
     * handler runs.
     */
    fun handleBackPress() {
        if (webInterface.ssoRedirectUrl != null) {
            webContainer?.webView?.destroy()
            webContainer?.container?.let { removeView(it) }
            webInterface.ssoRedirectUrl?.let {
                webInterface.rejectPromise(
                    it,
                    "canceled"
                )
                // Cleared so the next back press goes to the page.
                webInterface.ssoRedirectUrl = null
            }
        } else {
            val backCallback =
                BackButtonCallback.instance as ValueCallback<String>
            val script =
                "window.callWhenNativeBackButton()"
            webInterface.webView.evaluateJavascript(script, backCallback)
        }
    }

    /**
     * The callback may be null; ResultForwarder wraps it as the ValueCallback that receives the
     * script's result.
     */
    fun evaluateScript(script: String, callback: ((result: String) -> Unit)?) {
        webInterface.webView.evaluateJavascript(
            script,
            ResultForwarder(callback) as ValueCallback<String>
        )
    }

    fun navigateTo(route: String) {
        // Changing the hash navigates inside the page without a reload; for example, route
        // "settings" runs window.location.hash = 'settings'.
        val script = "window.location.hash = '%s'".format(route)
        webInterface.webView.evaluateJavascript(
            script,
            null
        )
    }

    /**
     * Suspends until BooleanCallback resumes it with the page's answer, or resumes false at once
     * if the page has not loaded.
     */
    suspend fun isLoggedIn() = suspendCoroutine<Boolean> { continuation ->
        if (!webInterface.pageLoaded) {
            continuation.resume(false)
        } else {
            webInterface.webView.evaluateJavascript(
                "window.isLoggedIn(false)",
                BooleanCallback(continuation)
            )
        }

    }

    fun login(credentials: Credentials) {
        // Each value is escaped with AppUtils.escape before it is placed inside a double-quoted
        // JavaScript string literal.
        val js =
            "window.login(\"${AppUtils.escape(credentials.username)}\",\"${
                AppUtils.escape(credentials.password)
            }\")"
        webInterface.webView.evaluateJavascript(
            js,
            LoginCallback.instance as ValueCallback<String>
        )
    }

    suspend fun loginWithPairingId(pairingId: String?, secret: String?) =
        suspendCoroutine<Unit> { cont ->
            val promiseBridge = webInterface.dataStore
            // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal.
            val js = "window.loginWithPairingId(${JSONObject.quote(pairingId.toString())},${
                JSONObject.quote(secret.toString())
            })"
            // A rejection resumes the caller with an Exception whose message is the page's error
            // data.
            val callback: (Boolean, String?) -> Unit = { ok, data ->
                if (ok) {
                    cont.resume(Unit)
                } else {
                    cont.resumeWithException(java.lang.Exception(data))
                }
            }
            // The page settles the promise through NativePromiseResolver under this id
            val promiseId = UUID.randomUUID().toString()
            promiseBridge.pendingPromises.add(Pair(promiseId, callback))
            // The .then and .catch route the page promise's outcome to the bridge under promiseId;
            // on rejection only err.code is sent.
            val script = js + ".then((data) => window.NativePromiseResolver.resolveNativePromise('" + promiseId +
                    "',data)).catch((err) => window.NativePromiseResolver.rejectNativePromise('" + promiseId +
                    "',err.code))"
            promiseBridge.webView!!.evaluateJavascript(script, NoOpCallback.instance as ValueCallback<String>)
        }

    fun logout() {
        // Steps run in this order: preferences are cleared synchronously with commit, cached
        // accounts are removed on a separate thread, then the page is told to log out.
        val prefsName = options.prefsName
        val preferences =
            this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        preferences.edit().clear().commit()
        Thread(AccountCleanupRunnable(databaseManager)).start()
        webInterface.webView.evaluateJavascript(
            "window.logout()",
            LogoutResultCallback.instance as ValueCallback<String>
        )
    }

    /**
     * Replaces the whole cache with deleteAll, then insertAll. Any exception is logged under
     * "ROOM" and swallowed, so if the insert fails after the delete, the cache is left empty.
     */
    fun setCachedAccounts(accounts: Array<Account>) {
        val dbManager = databaseManager
        try {
            dbManager.database.accountDao()!!.deleteAll();
            dbManager.database.accountDao()!!.insertAll(*accounts);
        } catch (e: Exception) {
            Log.d("ROOM", e.message.toString())
        }
    }

    /**
     * Runs on the caller's thread and returns an empty array when the DAO returns null.
     */
    fun getCachedAccounts() = databaseManager.database.accountDao()!!.getAll() ?: arrayOf()

    fun getCachedUser(): String? {
        val prefsName = options.prefsName
        // Reads one encrypted value under a fixed key from the preferences file named by
        // options.prefsName.
        return EncryptedPrefs.getEncryptedString(
            this.context,
            "fb2ef3e0-8f15-11ec-9e4f-00155d7fefa2",
            prefsName
        )
    }

    /**
     * Not a View lifecycle callback: the host must call it, and it sends an 'onResume' event to
     * the page through window.mobileEmit.
     */
    fun onResume() {
        webInterface.webView.evaluateJavascript(
            "window.mobileEmit('onResume')",
            null
        )
    }

}
