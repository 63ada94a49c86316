/*
 * Turns the debug overlay on through the shouldDisplayDebugOverlay preference, starts the app, and
 * finds the single DebugOverlay among the main container's children. It then clicks each control
 * and checks the result: the script handed to the page, the preference reset, or the toast shown.
 * The preference has to be written before startApp, because the overlay is looked up right after
 * launch.
 */
package com.elrilio.android

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.preference.PreferenceManager
import app.debug.overlay.DebugOverlay
import app.webbridge.PromiseBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import passwatch.co.R

class DebugOverlayTest : AppTest() {
    @Test
    fun everyControlOfTheOverlayWorks() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // commit() writes synchronously, so the values are in place when MainActivity is created.
        // review_count starts at 2 so that the reset to 0 shows.
        prefs.edit().putBoolean("shouldDisplayDebugOverlay", true).putInt("review_count", 2).commit()
        startApp()
        val overlay = (activity.findViewById<View>(R.id.main_container) as android.view.ViewGroup)
            .let { root -> (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<DebugOverlay>().single() }
        val panel = overlay.findViewById<View>(R.id.debug_overlay)
        // The panel starts INVISIBLE; the floating button shows it and the hide button hides it
        // again.
        assertEquals(View.INVISIBLE, panel.visibility)
        overlay.findViewById<View>(R.id.debug_fab).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        overlay.findViewById<View>(R.id.debug_hide).performClick()
        assertEquals(View.INVISIBLE, panel.visibility)

        overlay.findViewById<Spinner>(R.id.debug_route_spinner).apply {
            setSelection(2)
            // The listener is called directly with position 2, so the selection is handled without
            // a layout pass; position 2 leads to '/accounts'.
            onItemSelectedListener!!.onItemSelected(this, null, 2, 2)
        }
        assertEquals("window.location.hash = '/accounts'", lastScript)
        overlay.findViewById<View>(R.id.debug_logout).performClick()
        assertEquals("window.logout()", lastScript)
        overlay.findViewById<View>(R.id.debug_test_login).performClick()
        assertTrue(lastScript!!.startsWith("window.login(\"qa.user@mail.example\""))
        overlay.findViewById<View>(R.id.debug_back).performClick()
        assertEquals("window.callWhenNativeBackButton()", lastScript)
        overlay.findViewById<View>(R.id.debug_resume).performClick()
        assertEquals("window.mobileEmit('onResume')", lastScript)

        overlay.findViewById<View>(R.id.debug_reset_review).performClick()
        assertEquals(0, prefs.getInt("review_count", -1))

        pageCall("saveSharingKeys", "k1", "0011")
        overlay.findViewById<View>(R.id.debug_stored_keys).performClick()
        // After saveSharingKeys, the stored-keys button shows a toast that includes this key name.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("6840d904-8f10-11ec-b109-00155d7fefa2"))

        overlay.findViewById<EditText>(R.id.debug_input_field).setText("pair-9")
        overlay.findViewById<View>(R.id.debug_send).performClick()
        // Send passes the input field's text as a pairing id. Its promise is rejected below, and
        // the overlay shows "Error: " followed by the reason.
        idleUntil { lastScript!!.startsWith("window.loginWithPairingId(\"pair-9\"") }
        val promiseId = Regex("resolveNativePromise\\('([^']+)'").find(lastScript!!)!!.groupValues[1]
        (shadowOf(webView).getJavascriptInterface("NativePromiseResolver") as PromiseBridge).rejectNativePromise(promiseId, "EXPIRED")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Error: EXPIRED" }

        overlay.findViewById<View>(R.id.debug_sso).performClick()
        // The SSO control hands the page a script that itself calls executeNativeCall for
        // handleSSOWindow.
        assertTrue(lastScript!!.contains("executeNativeCall('handleSSOWindow'"))

        overlay.findViewById<View>(R.id.debug_current_screen).performClick()
        idleUntil { lastScript == "window.getCurrentScreen()" }
        // getCurrentScreen is answered with a JSON string, and the looper is idled so the answer
        // is handled before the test ends.
        answerScript("\"accounts\"")
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
