/*
 * Exercises autofill end to end. A FillRequest built from a real view hierarchy goes to
 * AutoFillService, whose single dataset is locked behind a PendingIntent for
 * PasswordManagerAutoFillActivity. That activity is then launched with the saved intent and driven
 * through its PIN pad, account list and result. Requests come either from native EditTexts in a
 * throwaway Activity or from a View reporting virtual children with HTML attributes, as a
 * browser's WebView does. openAutofill prepares what the activity needs: a created PIN, saved
 * sharing keys and one cached account, all fed through the page bridge with values from
 * crypto-vectors.json. The last test calls AccountDecryptor directly on the same vectors.
 */
package com.elrilio.android

import android.app.Activity
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.ComponentName
import android.content.Intent
import android.os.CancellationSignal
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.IFillCallback
import android.text.InputType
import android.view.View
import android.view.ViewStructure
import android.view.autofill.AutofillManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.model.Credentials
import app.auth.model.SaltHolder
import app.crypto.decrypt.AccountDecryptor
import app.crypto.decrypt.DecryptionException
import app.storage.model.Account
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillActivity
import com.elrilio.android.sdk.ui.views.NotLoggedInScreen
import com.elrilio.android.sdk.ui.views.PinScreen
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import passwatch.co.R
import java.lang.reflect.Proxy

class AutofillTest : AppTest() {
    /**
     * Read lazily from the test classpath resource; if the file is missing, the !! fails on first
     * use.
     */
    private val vectors by lazy {
        JSONObject(javaClass.classLoader!!.getResource("crypto-vectors.json")!!.readText())
    }

    /** A login form of another app, as the autofill framework hands it to the service. */
    private fun fillRequest(packageName: String, withFields: Boolean = true): FillRequest {
        val form = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = LinearLayout(form)
        // The focused view is the username field. Without fields it is a plain TextView, which
        // gives the service nothing it can fill.
        val focused = if (withFields) EditText(form).apply { setAutofillHints(View.AUTOFILL_HINT_USERNAME) } else TextView(form)
        layout.addView(focused)
        if (withFields) {
            // The password field carries no autofill hint, only the password input type, yet the
            // first test expects it reported with the password hint.
            layout.addView(EditText(form).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD })
        }
        form.setContentView(layout)
        // The structure is captured from the live activity. Its component is then overwritten so
        // the service sees the form as belonging to packageName.
        val structure = AssistStructure(form, true, 0)
        structure.setActivityComponent(ComponentName(packageName, "$packageName.LoginActivity"))
        return FillRequest(1, arrayListOf(FillContext(1, structure, focused.autofillId)), arrayListOf<String>(), null, 0, null, null)
    }

    /** A login page in a browser: the WebView reports its inputs as virtual children with their html attributes. */
    private fun webFillRequest(vararg inputs: Map<String, String>): FillRequest {
        val form = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = object : View(form) {
            override fun onProvideAutofillVirtualStructure(structure: ViewStructure, flags: Int) {
                // Every virtual child is reported under this web domain, and the test expects the
                // same value as the intent's domain extra.
                structure.setWebDomain("login.fjordbank.example")
                structure.setChildCount(inputs.size)
                inputs.forEachIndexed { index, attributes ->
                    val input = structure.newChild(index)
                    // Child ids start at 1 under the page's own autofill id, giving each input a
                    // distinct virtual id.
                    input.setAutofillId(structure.autofillId!!, index + 1)
                    // Only inputs with an autocomplete attribute also get an autofill hint; the
                    // others carry just their html type and name.
                    attributes["autocomplete"]?.let { input.setAutofillHints(arrayOf(it)) }
                    val html = input.newHtmlInfoBuilder("input")
                    attributes.forEach { (name, value) -> html.addAttribute(name, value) }
                    input.setHtmlInfo(html.build())
                }
            }
        }
        page.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
        form.setContentView(page)
        val structure = AssistStructure(form, true, 0)
        // The component names a browser package, so the request's origin is a browser rather than
        // the form's own activity.
        structure.setActivityComponent(ComponentName("com.android.chrome", "com.android.chrome.Main"))
        return FillRequest(1, arrayListOf(FillContext(1, structure, page.autofillId)), arrayListOf<String>(), null, 0, null, null)
    }

    /** Runs the service on [request]; returns the response, or "failure" when it failed. */
    private fun fill(request: FillRequest): Any? {
        // A fresh service for every call, so no state carries over between fills.
        val service = Robolectric.buildService(AutoFillService::class.java).create().get()
        // Stays "none" if the service never calls back, which keeps that case apart from a null
        // response and from "failure".
        var answer: Any? = "none"
        // IFillCallback is an interface, so a dynamic Proxy implements it. The proxy records
        // onSuccess's argument or the marker "failure", and every other method returns null.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IFillCallback::class.java)) { _, method, args ->
            when (method.name) {
                "onSuccess" -> answer = args[0]
                "onFailure" -> answer = "failure"
            }
            null
        } as IFillCallback
        // answer is read right after this call returns, so only a callback made during
        // onFillRequest is seen.
        service.onFillRequest(request, CancellationSignal(), FillCallback(callback, 1))
        return answer
    }

    /** The intent the service locked its dataset behind. */
    private fun authIntent(): Intent {
        val target = Intent(activity, PasswordManagerAutoFillActivity::class.java)
        // FLAG_NO_CREATE only returns a PendingIntent already registered for this target, which is
        // the one the last fill created. If none exists, getActivity returns null and the test
        // fails here.
        val pending = PendingIntent.getActivity(activity, 0, target, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        // The shadow exposes the wrapped intent with its domain and hints extras.
        return shadowOf(pending).savedIntent
    }

    /**
     * Set by openAutofill. autofillPin looks the PIN screen up in the current autofill activity on
     * every read.
     */
    private lateinit var autofill: ActivityController<PasswordManagerAutoFillActivity>
    private val autofillPin: PinScreen get() = autofill.get().findViewById(R.id.pin_screen)

    /** A logged-in user with one cached account opens the autofill screen for the shop app's form. */
    private fun openAutofill() {
        // The PIN is created with the vectors' password, so the cached account can later be
        // decrypted with it.
        createPin(password = vectors.getJSONObject("sodium").getString("password"))
        pageCall("saveSharingKeys", "k1", vectors.getJSONObject("sodium").getString("keySalt"))
        pageCall("updateAccounts", "a1", "[" + vectors.getJSONObject("account") + "]")
        // Cache reads run through inBackground because database work must stay off the main
        // thread. Polling waits for updateAccounts' background write.
        idleUntil { inBackground { component.getCachedAccounts().size } == 1 }
        // This fill registers the PendingIntent that authIntent reads on the next line.
        fill(fillRequest("com.shop.android"))
        autofill = Robolectric.buildActivity(PasswordManagerAutoFillActivity::class.java, authIntent()).setup()
    }

    @Test
    fun loginFormsGetOneLockedDatasetOthersNone() {
        startApp()
        val response = fill(fillRequest("com.shop.android")) as FillResponse
        val dataset = response.datasets!!.single()
        assertEquals(2, dataset.fieldIds.size)
        val intent = authIntent()
        // The domain is taken from the package name: com.shop.android becomes "shop". The dataset
        // covers both fields and cannot be used without authentication.
        assertEquals("shop", intent.getStringExtra("domain"))
        assertEquals(listOf(View.AUTOFILL_HINT_USERNAME, View.AUTOFILL_HINT_PASSWORD), intent.getStringArrayExtra("hints")!!.toList())
        assertTrue(dataset.authentication != null)

        // Two browser forms, one recognised from html type and name, the other from autocomplete
        // attributes. Each must give two fields, the page's web domain, and the listed hints in
        // order.
        for ((form, hints) in listOf(
            arrayOf(mapOf("type" to "email", "name" to "email"), mapOf("type" to "password", "name" to "pass"))
                to listOf(View.AUTOFILL_HINT_EMAIL_ADDRESS, View.AUTOFILL_HINT_PASSWORD),
            arrayOf(mapOf("type" to "text", "autocomplete" to "username"), mapOf("type" to "password", "autocomplete" to "current-password"))
                to listOf(View.AUTOFILL_HINT_USERNAME, View.AUTOFILL_HINT_PASSWORD)
        )) {
            assertEquals(2, (fill(webFillRequest(*form)) as FillResponse).datasets!!.single().fieldIds.size)
            assertEquals("login.fjordbank.example", authIntent().getStringExtra("domain"))
            assertEquals(hints, authIntent().getStringArrayExtra("hints")!!.toList())
        }

        // No response at all for a form without fillable fields, for this app's own package, or
        // for the system settings app.
        assertNull(fill(fillRequest("com.shop.android", withFields = false)))
        assertNull(fill(fillRequest(activity.packageName)))
        assertNull(fill(fillRequest("com.android.settings")))
    }

    @Test
    fun rightPinListsTheDomainsAccountsAndPickingOneFillsTheDecryptedPassword() {
        openAutofill()
        val screen = autofill.get()
        // The activity opens on its PIN pad because a PIN already exists.
        assertEquals(View.VISIBLE, autofillPin.visibility)
        type("9999", autofillPin)
        // A wrong PIN switches the PIN screen title to the incorrect-PIN string, and the test
        // waits for that before typing the right one.
        idleUntil { autofillPin.findViewById<TextView>(R.id.screen_title_pin).text == screen.getString(R.string.PIN_SCREEN_INCORRECT_PIN) }
        type("1357", autofillPin)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter!!.itemCount == 1 }
        // The search field is prefilled with the request's domain, which filters the list to the
        // one matching account; "bank" matches none.
        assertEquals("shop", screen.findViewById<EditText>(R.id.search_field).text.toString())
        screen.findViewById<EditText>(R.id.search_field).setText("bank")
        assertEquals(0, list.adapter!!.itemCount)
        screen.findViewById<EditText>(R.id.search_field).setText("shop")
        // The list is measured and laid out by hand so that a row view exists as child 0 to click.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        // Picking the row finishes with RESULT_OK and a Dataset under EXTRA_AUTHENTICATION_RESULT.
        // Its values are the username and the password decrypted from the cached account.
        idleUntil { shadowOf(screen).resultCode == Activity.RESULT_OK }
        val dataset = shadowOf(screen).resultIntent.getParcelableExtra<Dataset>(AutofillManager.EXTRA_AUTHENTICATION_RESULT)!!
        assertEquals(listOf("alice@mail.example", "account-password-42"), dataset.fieldValues.map { it.textValue.toString() })
    }

    @Test
    fun notLoggedInOpensTheAppAndThreeWrongPinsLogItOut() {
        startApp()
        fill(fillRequest("com.shop.android"))
        // No PIN exists yet, so the autofill activity shows the not-logged-in screen; its button
        // starts the app with AUTO_FILL_LOGIN set.
        val screen = Robolectric.buildActivity(PasswordManagerAutoFillActivity::class.java, authIntent()).setup().get()
        val notLoggedIn = screen.findViewById<NotLoggedInScreen>(R.id.not_logged_in_screen)
        assertEquals(View.VISIBLE, notLoggedIn.visibility)
        notLoggedIn.findViewById<View>(R.id.open_app_btn).performClick()
        assertTrue(shadowOf(screen).nextStartedActivity.getBooleanExtra("AUTO_FILL_LOGIN", false))

        // openAutofill calls createPin, which replaces controller with a fresh MainActivity.
        openAutofill()
        // The attempt counter is re-read from default shared preferences on every call, so the
        // loop can wait for it to reach 1 and then 2.
        val attempts = { PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0) }
        for (attempt in 1..2) {
            type("9999", autofillPin)
            idleUntil { attempts() == attempt }
        }
        // The third wrong PIN does more than raise the counter: the activity starts an intent
        // carrying HANDLE_LOGOUT.
        type("9999", autofillPin)
        idleUntil { shadowOf(autofill.get()).peekNextStartedActivity() != null }
        val logout = shadowOf(autofill.get()).nextStartedActivity
        assertTrue(logout.getBooleanExtra("HANDLE_LOGOUT", false))
        // The not-logged-in screen is drawn over the PIN pad.
        val notLoggedInNow = autofill.get().findViewById<NotLoggedInScreen>(R.id.not_logged_in_screen)
        val root = notLoggedInNow.parent as android.view.ViewGroup
        assertEquals(View.VISIBLE, notLoggedInNow.visibility)
        // As the last child it is drawn above its siblings, the PIN pad included.
        assertEquals(root.childCount - 1, root.indexOfChild(notLoggedInNow))
        // The logout intent goes to a new MainActivity. create() alone is enough for it to send
        // window.logout() and clear the stored username.
        controller = Robolectric.buildActivity(MainActivity::class.java, logout).create()
        assertEquals("window.logout()", lastScript)
        assertNull(withPin.pinModule.getUsername())
    }

    @Test
    fun afterUnlockAutofillIsOfferedWithEnableSkipAndLearnMore() {
        startApp()
        // Autofill is marked supported before the PIN flow, so the app sees it as available when
        // deciding what to show after unlock.
        shadowOf(activity.getSystemService(AutofillManager::class.java)).setAutofillSupported(true)
        pageCall("setCredentials", "c1", credentials("master-pw"))
        type("1357")
        type("1357")
        // Once the PIN is confirmed, the fingerprint dialog appears first. Cancelling it and
        // idling the looper brings up the autofill offer.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("FingerprintAuthentication") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("FingerprintAuthentication") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.cancelBtn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val offer = withPin.viewBinding.autoFillView
        assertEquals(View.VISIBLE, offer.visibility)

        offer.findViewById<View>(R.id.enable_auto_fill_button).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.REQUEST_SET_AUTOFILL_SERVICE", settings.action)
        // The settings request names this app's package as its data.
        assertEquals("package:passwatch.co", settings.dataString)

        offer.findViewById<View>(R.id.learn_more).performClick()
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals(activity.getString(R.string.sp_auto_fill_learn_more_url, "password_manager", "3", "1033", "getting_started_app"), help.dataString)

        // Skipping hides the offer and leaves the password manager component visible.
        offer.findViewById<View>(R.id.enable_auto_fill_skip_button).performClick()
        assertEquals(View.GONE, offer.visibility)
        assertEquals(View.VISIBLE, component.visibility)
    }

    @Test
    fun accountDecryptionFailsWithoutTheSharingKeyOrWithAnotherPassword() {
        val account = Account(vectors.getJSONObject("account"))
        val sodium = vectors.getJSONObject("sodium")
        val decryptor = AccountDecryptor()
        val user = Credentials("alice@mail.example", sodium.getString("password"))
        // Decryption needs both the sharing-key salt and the right password. Without a key source
        // it throws, with the salt but a wrong password it throws, and only the salt plus the
        // vectors' password gives the expected account password.
        assertThrows(DecryptionException::class.java) { decryptor.decryptAccount(account, user) }
        decryptor.keySource = SaltHolder(sodium.getString("keySalt"))
        assertThrows(DecryptionException::class.java) { decryptor.decryptAccount(account, Credentials("alice@mail.example", "guess")) }
        assertEquals(vectors.getString("accountPassword"), decryptor.decryptAccount(account, user))
    }
}
