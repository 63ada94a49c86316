/*
 * Shared base for the app's Robolectric tests. It launches MainActivity and reaches the PIN
 * wrapper, the password manager component and its WebView through view lookups, then drives the
 * web bridge from both sides. Tests must call startApp or createPin first, because every view
 * accessor reads through controller, which stays unset until then. Page-to-native traffic goes
 * through pageCall; native-to-page traffic is read back as the WebView shadow's last evaluated
 * script and answered with answerScript. Background work is awaited by idleUntil, which polls by
 * pumping the main looper and sleeping rather than blocking on one task.
 */
package com.elrilio.android

import android.os.Looper
import android.webkit.WebView
import com.elrilio.android.sdk.PasswordManagerComponent
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import passwatch.co.R
import stubs.keystore.AndroidKeyStoreStandIn

/**
 * Every test runs in one Robolectric sandbox (the JNI libraries load once) with the Keystore
 * stand-in installed.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun installStandIns() {
        // Runs before each test method, so no test starts the app without AndroidKeyStoreStandIn
        // installed.
        AndroidKeyStoreStandIn.install()
    }

    /**
     * Assigned by startApp; reading activity or any view accessor before that throws the
     * uninitialized-lateinit exception.
     */
    lateinit var controller: ActivityController<MainActivity>
    /**
     * Each accessor looks its view up again on every read. After a test replaces controller, as
     * the logout test does with a new MainActivity, they follow the new activity.
     */
    val activity: MainActivity get() = controller.get()
    val withPin: PasswordManagerComponentWithPin
        get() = activity.findViewById(R.id.password_manager_with_pin)
    val component: PasswordManagerComponent get() = withPin.viewBinding.passwordManager
    val webView: WebView get() = component.webView

    /**
     * Starts the app as the launcher does; with [pageLoaded] the web app is taken as loaded.
     */
    fun startApp(pageLoaded: Boolean = false): MainActivity {
        // setup() runs create, start, resume and visible, so the activity is fully shown before
        // startApp returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        if (pageLoaded) component.webInterface.pageLoaded = true
        return activity
    }

    /** The last script the app handed the page. */
    val lastScript: String? get() = shadowOf(webView).lastEvaluatedJavascript

    /** Runs [action] and waits for the script it hands the page. */
    fun scriptAfter(action: () -> Unit): String {
        // Remembers the callback object from before the action. A script counts as new only once a
        // different callback instance appears, because the script text alone may repeat.
        val before = shadowOf(webView).lastEvaluatedJavascriptCallback
        action()
        idleUntil { shadowOf(webView).lastEvaluatedJavascriptCallback.let { it != null && it !== before } }
        return lastScript!!
    }

    fun credentials(password: String) =
        JSONObject().put("username", "alice@mail.example").put("password", password).toString()

    /** Types [pin] on the PIN screen's keyboard inside [root]. */
    fun type(pin: String, root: android.view.View = withPin.viewBinding.pinScreen) {
        for (digit in pin) {
            // Button ids are resolved by name at runtime, so "1357" clicks the buttons named
            // sp_keyboard_button_1, _3, _5 and _7 in turn. A character with no such button finds
            // no view.
            val id = root.resources.getIdentifier("sp_keyboard_button_$digit", "id", root.context.packageName)
            root.findViewById<android.view.View>(id).performClick()
        }
    }

    /** The page hands over the login; the user creates [pin] and enters it again. */
    fun createPin(pin: String = "1357", password: String = "master-pw") {
        startApp()
        pageCall("setCredentials", "c1", credentials(password))
        // The PIN is typed twice, once to create it and once to confirm it. The wait ends only
        // when a username is stored and the progress dialog is gone.
        type(pin)
        type(pin)
        idleUntil { withPin.pinModule.getUsername() != null && withPin.progressDialog == null }
    }

    /** Runs [block] off the main thread, as the app's database work must. */
    fun <T> inBackground(block: () -> T): T {
        var result: Result<T>? = null
        // join() makes the call synchronous. runCatching carries any exception back to the calling
        // thread, where getOrThrow rethrows it.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Answers the last script as the page would. */
    fun answerScript(result: String) {
        // Answers through the callback attached to the most recent evaluateJavascript call, so it
        // always answers the latest script.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(result)
    }

    /** Calls a native command as the page does and lets it run. */
    fun pageCall(command: String, promiseId: String, data: String? = null) {
        component.webInterface.executeNativeCall(command, promiseId, data)
        // One idle runs only what the command posted to the main thread. Work still running on
        // background dispatchers is why callers follow up with settled or idleUntil.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the page's promise [promiseId] to be settled and returns the settling script. */
    fun settled(promiseId: String): String {
        // The id is matched with its surrounding quotes, so waiting for "p1" is not satisfied by a
        // script for "p10".
        idleUntil { lastScript?.contains("\"$promiseId\"") == true }
        return lastScript!!
    }

    /** The result a settling script hands the page. */
    fun resultOf(script: String): String =
        JSONObject("{\"v\":" + script.substringAfter(",").removeSuffix(")") + "}").getString("v")

    /**
     * Runs the main looper until [done] holds, while background work (Dispatchers.IO) finishes.
     */
    fun idleUntil(done: () -> Boolean) {
        // Twenty seconds of wall-clock time; after that, check throws IllegalStateException with
        // "timed out" and the test fails.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives Dispatchers.IO threads time to run between looper passes
            // instead of spinning.
            Thread.sleep(5)
        }
    }
}
