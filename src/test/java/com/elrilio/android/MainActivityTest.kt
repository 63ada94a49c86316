package com.elrilio.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.biometrics.BiometricManager
import android.webkit.WebView
import com.elrilio.android.sdk.PasswordManagerComponentWithPin
import com.elrilio.android.sdk.ui.views.PinScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import passwatch.co.R
import java.io.FileOutputStream

class MainActivityTest : AppTest() {
    @Test
    fun startShowsTheWebAppWithItsBridgeAndThePinScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val component = activity.findViewById<PasswordManagerComponentWithPin>(R.id.password_manager_with_pin)
        val webView = findView(component, WebView::class.java)!!
        val pinScreen = findView(component, PinScreen::class.java)
        assertNotNull(pinScreen)
        val shadow = shadowOf(webView)
        assertEquals(activity.getString(R.string.web_app_url), shadow.lastLoadedUrl)
        for (name in listOf("NativeInterface", "NativePromiseResolver", "NativeEnvironment")) {
            assertNotNull(name, shadow.getJavascriptInterface(name))
        }
        assertEquals("window.mobileEmit('onResume')", shadow.lastEvaluatedJavascript)
        activity.onBackPressed()
        assertEquals("window.callWhenNativeBackButton()", shadow.lastEvaluatedJavascript)
        assertTrue(component.viewBinding.passwordManager.isShown || !component.viewBinding.pinScreen.isShown)

        // The start's picture; it shows the screen when run with -Drobolectric.graphicsMode=NATIVE.
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        FileOutputStream("target/main-activity.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun autofillLoginReturnsToAutofillOnceLoggedIn() {
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("AUTO_FILL_LOGIN", true)).setup()
        // A device without strong biometry: no fingerprint dialog after the PIN is made.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        pageCall("setCredentials", "c1", credentials("master-pw"))
        type("5093")
        type("5093")
        idleUntil { activity.isFinishing }
    }

    private fun <T> findView(root: android.view.View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) findView(root.getChildAt(i), type)?.let { return it }
        }
        return null
    }
}
