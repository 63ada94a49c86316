/*
 * Drives the JavaScript bridge in both directions on a started app. Page-to-native commands go
 * through executeNativeCall and are answered by resolveNativeCall or rejectNativeCall scripts
 * carrying the promise id, which settled waits for. Native-to-page calls are checked as the
 * literal script evaluated on the WebView. Calls awaiting an answer are settled by answerScript or
 * by the PromiseBridge registered as NativePromiseResolver. Coroutines start on the PIN wrapper's
 * scope through launchNow, which idles the main looper once so the call reaches the page before
 * the test answers.
 */
package com.elrilio.android

import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import app.auth.storage.EncryptedPrefs
import org.libsodium.jni.encoders.Encoder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import passwatch.co.R
import android.os.Looper
import android.webkit.WebResourceRequest
import app.webbridge.EnvironmentBridge
import app.webbridge.PromiseBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BridgeTest : AppTest() {
    private val vectors by lazy {
        JSONObject(javaClass.classLoader!!.getResource("crypto-vectors.json")!!.readText())
    }

    @Test
    fun pageCommandsResolveWithTheirHandlersResults() {
        startApp()
        pageCall("getLocale", "p1")
        // A resolved value is JSON-encoded, so a plain string such as the locale arrives in
        // quotes.
        assertEquals("window.resolveNativeCall(\"p1\",\"en\")", settled("p1"))

        pageCall("getMobileSettings", "p2")
        // Structured results arrive as a JSON string inside the script, so resultOf unwraps that
        // string before it is parsed.
        val settings = JSONObject(resultOf(settled("p2")))
        assertEquals("available", settings.getString("biometryStatus"))
        assertEquals(false, settings.getBoolean("hasBiometryBeenEnabledByUser"))
        assertEquals(false, settings.getBoolean("isAutoFillSupported"))
        // The app names no server environments, so the page keeps its own.
        assertNull((shadowOf(webView).getJavascriptInterface("NativeEnvironment") as EnvironmentBridge).getProductEnvironmentUrls())
    }

    @Test
    fun decryptSjclResolvesARealRecordAndRejectsATamperedOne() {
        startApp()
        val sjcl = vectors.getJSONObject("sjcl")
        val args = JSONObject().put("encryptedData", sjcl.getString("record")).put("password", sjcl.getString("password"))
        pageCall("decryptSjcl", "d1", args.toString())
        // The expected plaintext is quoted with JSONObject.quote, matching how a string result is
        // encoded in the script.
        assertEquals("window.resolveNativeCall(\"d1\",${JSONObject.quote(sjcl.getString("plaintext"))})", settled("d1"))

        val record = JSONObject(sjcl.getString("record"))
        val ct = record.getString("ct")
        // Swaps the first ciphertext character between A and B. The record stays well-formed but
        // its content no longer matches.
        record.put("ct", (if (ct[0] == 'A') "B" else "A") + ct.substring(1))
        pageCall("decryptSjcl", "d2", args.put("encryptedData", record.toString()).toString())
        assertEquals("window.rejectNativeCall(\"d2\",\"crypto_operation_failed\")", settled("d2"))

        // args is reused, and put changes it in place, so this call restores the original record
        // and changes only the password. Tampering and a wrong password both reject with the same
        // crypto_operation_failed reason.
        pageCall("decryptSjcl", "d3", args.put("password", "wrong").put("encryptedData", sjcl.getString("record")).toString())
        assertEquals("window.rejectNativeCall(\"d3\",\"crypto_operation_failed\")", settled("d3"))
    }

    @Test
    fun unknownCommandAndMissingArgumentsReject() {
        startApp()
        pageCall("noSuchCommand", "u1")
        // An unknown command rejects with its own name in the reason.
        assertEquals("window.rejectNativeCall(\"u1\",\"Unknown command: noSuchCommand\")", settled("u1"))
        pageCall("saveFile", "u2")
        // saveFile with no data rejects; only the prefix is checked, leaving the reason text free.
        assertTrue(settled("u2").startsWith("window.rejectNativeCall(\"u2\""))
        // A message has no promise: its failure is reported and the app goes on.
        component.webInterface.postNativeMessage("pingFromNewerWebApp", null)
        shadowOf(Looper.getMainLooper()).idle()
        // With no promise to reject, the failure is logged under the tag Exception with the same
        // text a rejection would carry.
        assertEquals("Unknown command: pingFromNewerWebApp", ShadowLog.getLogsForTag("Exception").last().msg)
    }

    @Test
    fun updateAccountsFillsTheCacheAndLogoutClearsIt() {
        startApp()
        val accounts = "[" + vectors.getJSONObject("account").toString() + "]"
        pageCall("updateAccounts", "a1", accounts)
        // The cache write can finish after the promise resolves, hence the background poll that
        // follows.
        assertEquals("window.resolveNativeCall(\"a1\",null)", settled("a1"))
        idleUntil { inBackground { component.getCachedAccounts().size } == 1 }
        assertEquals("https://shop.example/login", inBackground { component.getCachedAccounts()[0].url })
        // An account listed twice keeps its last entry.
        val renamed = JSONObject(vectors.getJSONObject("account").toString()).put("url", "https://shop.example/signin")
        pageCall("updateAccounts", "a2", "[" + vectors.getJSONObject("account").toString() + "," + renamed + "]")
        // The same account listed twice with different urls leaves a single cache entry holding
        // the later url.
        idleUntil { inBackground { component.getCachedAccounts().map { it.url } } == listOf("https://shop.example/signin") }

        // logout sends window.logout() at once, while the cache is emptied later in the
        // background.
        component.logout()
        assertEquals("window.logout()", lastScript)
        idleUntil { inBackground { component.getCachedAccounts().size } == 0 }
    }

    @Test
    fun nativeAsksThePage() {
        startApp()
        component.login(app.auth.model.Credentials("a\"b@mail.example", "p\\w"))
        // Arguments are JSON-escaped: the quote in the username gets a backslash and the backslash
        // in the password is doubled.
        assertEquals("window.login(\"a\\\"b@mail.example\",\"p\\\\w\")", lastScript)
        component.navigateTo("/settings")
        assertEquals("window.location.hash = '/settings'", lastScript)

        var loggedIn: Boolean? = null
        // With pageLoaded set, launchNow's single idle is enough for isLoggedIn to hand the page
        // its script.
        component.webInterface.pageLoaded = true
        withPin.coroutineScope.launchNow { loggedIn = component.isLoggedIn() }
        assertEquals("window.isLoggedIn(false)", lastScript)
        // The page's answer "true" resumes the suspended isLoggedIn, which then returns true.
        answerScript("true")
        idleUntil { loggedIn != null }
        assertEquals(true, loggedIn)
    }

    @Test
    fun loginWithPairingIdReturnsOnResolveAndThrowsOnReject() {
        startApp()
        // The same PromiseBridge the page would call when one of its promises settles.
        val promises = shadowOf(webView).getJavascriptInterface("NativePromiseResolver") as PromiseBridge
        var outcome: String? = null
        withPin.coroutineScope.launchNow {
            outcome = try { component.loginWithPairingId("pair-1", "s3cret"); "ok" } catch (e: Exception) { "error ${e.message}" }
        }
        // The pairing id and secret are followed by a promise callback, whose id promiseIdOf pulls
        // out of the script.
        assertTrue(lastScript!!.startsWith("window.loginWithPairingId(\"pair-1\",\"s3cret\")"))
        promises.resolveNativePromise(promiseIdOf(lastScript!!), "{}")
        idleUntil { outcome != null }
        assertEquals("ok", outcome)

        outcome = null
        withPin.coroutineScope.launchNow {
            // A null secret is accepted. Rejecting the promise makes loginWithPairingId throw with
            // the rejection reason as its message.
            outcome = try { component.loginWithPairingId("pair-2", null); "ok" } catch (e: Exception) { "error ${e.message}" }
        }
        promises.rejectNativePromise(promiseIdOf(lastScript!!), "PAIRING_EXPIRED")
        idleUntil { outcome != null }
        assertEquals("error PAIRING_EXPIRED", outcome)
    }

    @Test
    fun ssoWindowResolvesWithTheRedirectAndBackCancelsIt() {
        startApp()
        val args = JSONObject().put("url", "https://sso.example/start").put("redirectUrlPrefix", "https://app.example/done")
        pageCall("handleSSOWindow", "s1", args.toString())
        val sso = component.webContainer!!
        assertEquals("https://sso.example/start", shadowOf(sso.webView).lastLoadedUrl)
        // A URL not starting with redirectUrlPrefix keeps the window open, and ssoRedirectUrl
        // still holds the promise id s1.
        sso.shouldOverrideUrlLoading(sso.webView, request("https://idp.example/next"))
        assertEquals("s1", component.webInterface.ssoRedirectUrl)
        sso.shouldOverrideUrlLoading(sso.webView, request("https://app.example/done?code=7"))
        // A matching URL resolves s1 with {"url": ...} encoded as a JSON string, its slashes
        // escaped as \/. The window's container is removed from the component and ssoRedirectUrl
        // is cleared.
        assertEquals("window.resolveNativeCall(\"s1\",${JSONObject.quote("{\"url\":\"https:\\/\\/app.example\\/done?code=7\"}")})", lastScript)
        assertNull(component.webInterface.ssoRedirectUrl)
        assertEquals(-1, component.indexOfChild(sso.container))
        // The return URL's code stays out of the device log.
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("code=7") })

        pageCall("handleSSOWindow", "s2", args.toString())
        // The toolbar's navigation button is its only ImageButton; clicking it rejects the pending
        // call with "canceled".
        val toolbar = component.webContainer!!.container.findViewById<Toolbar>(R.id.sso_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertEquals("window.rejectNativeCall(\"s2\",\"canceled\")", lastScript)

        pageCall("handleSSOWindow", "s3", args.toString())
        // Back while the window is open cancels it the same way and clears the pending id.
        activity.onBackPressed()
        assertEquals("window.rejectNativeCall(\"s3\",\"canceled\")", lastScript)
        assertNull(component.webInterface.ssoRedirectUrl)

        // A refused window leaves none open: back reaches the page.
        pageCall("handleSSOWindow", "s4", JSONObject().put("url", "https://id.lakeside.example/authorize").toString())
        // Without redirectUrlPrefix the command rejects with the JSON parser's message and opens
        // no window, so back reaches the page's own handler.
        assertEquals("window.rejectNativeCall(\"s4\",\"No value for redirectUrlPrefix\")", settled("s4"))
        activity.onBackPressed()
        assertEquals("window.callWhenNativeBackButton()", lastScript)
    }

    @Test
    fun vaultSessionCommandsReachTheApp() {
        startApp()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "123 456"))
        // The space in "123 456" is dropped and the digits are returned as tfaCode; text without
        // digits, such as "hello", gives a null tfaCode.
        pageCall("clipboardTfa", "t1")
        assertEquals("{\"tfaCode\":\"123456\"}", resultOf(settled("t1")))
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "hello"))
        pageCall("clipboardTfa", "t2")
        assertEquals("{\"tfaCode\":null}", resultOf(settled("t2")))

        pageCall("saveCredentials", "v1", credentials("master-pw"))
        // saveCredentials stores a hex-encoded string under this key in cryptor_prefs; decoded
        // from hex, it must begin with the Argon2id hash prefix.
        val hash = EncryptedPrefs.getEncryptedString(activity, "08556033-7ed5-4af8-88c3-3eb2d32ac375", "cryptor_prefs")!!
        assertTrue(String(Encoder.HEX.decode(hash)).startsWith("\$argon2id\$"))

        pageCall("enableScreenshot", "v2", "false")
        // enableScreenshot with false sets FLAG_SECURE on the window, and true clears it again.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        pageCall("enableScreenshot", "v3", "true")
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)

        pageCall("showMessage", "v4", "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // The first handleBackPress only shows a toast; a second one finishes the activity.
        pageCall("handleBackPress", "v5")
        assertEquals(activity.getString(R.string.PRESS_BACK_TO_EXIT), ShadowToast.getTextOfLatestToast())
        pageCall("handleBackPress", "v6")
        assertTrue(activity.isFinishing)
    }

    /**
     * Takes the id from the first resolveNativePromise('…' in the script; a script without it
     * fails at the !!.
     */
    private fun promiseIdOf(script: String) = Regex("resolveNativePromise\\('([^']+)'").find(script)!!.groupValues[1]

    /**
     * A minimal request for shouldOverrideUrlLoading: a main-frame GET with no redirect, no
     * gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * One idle of the main looper lets the launched coroutine run up to its first suspension, so
     * any script it sends is already the last script when launchNow returns.
     */
    private fun CoroutineScope.launchNow(block: suspend () -> Unit) {
        launch { block() }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
