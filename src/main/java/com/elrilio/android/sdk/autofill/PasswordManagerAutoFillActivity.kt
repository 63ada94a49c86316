/*
 * Hosts a PIN screen, a not-logged-in screen and an account list component, and answers the
 * autofill request that started it with a Dataset. onCreate wires the listeners. A PIN entry runs
 * VerifyPinCoroutine. Logout and open-app relaunch the host app through launchIntent with an
 * extra. Picking an account builds a Dataset from the "ids" and "hints" extras plus the stored
 * credentials, returns it and finishes. onResume picks the visible screen from the stored username
 * and starts biometric authentication when an encrypted message is stored. onDestroy closes the
 * database opened in onCreate.
 */
package com.elrilio.android.sdk.autofill

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.service.autofill.Dataset
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.autofill.AutofillManager.EXTRA_AUTHENTICATION_RESULT
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.model.Credentials
import app.auth.storage.AuthStore
import app.auth.storage.EncryptedPrefs
import app.autofill.AccountSelectedListener
import app.autofill.AppUtils
import app.autofill.BiometricAuthCallback
import app.autofill.ClearSearchClickListener
import app.autofill.SearchTextWatcher
import app.autofill.VerifyPinCoroutine
import app.autofill.VisibilityToggle
import app.autofill.buildDataset
import app.biometric.authenticateWithEncryptedMessage
import app.biometric.hasEncryptedMessage
import app.biometric.loadEncryptedMessage
import app.error.DefaultComponentConfig
import app.data.repo.AppDatabaseHolder
import app.ui.binding.AccountListBinding
import app.ui.binding.AutoFillBinding
import app.util.ui.LocaleHelper
import com.elrilio.android.sdk.ui.views.PinScreen
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.security.KeyStore
import java.security.UnrecoverableKeyException

/**
 * The Autofill composite activity. This activity is invoked via the Autofill service and only used
 * by the Autofill service.
 *
 * Shows the pin verification screen and account list.
 */
class PasswordManagerAutoFillActivity : AppCompatActivity() {
    lateinit var viewBinding: AutoFillBinding
    lateinit var pinModule: AuthStore

    /**
     * A non-empty saved language replaces the base context with a localized wrapper before the
     * superclass attaches it, so resources resolve in that language; an empty value keeps the
     * incoming context unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        val language = LocaleHelper.getLanguage(newBase)
        val contextToWrap =
            if (language.isNotEmpty()) {
                LocaleHelper.wrapContext(newBase, language)
            } else {
                newBase
            }
        super.attachBaseContext(contextToWrap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // pinModule must be assigned here, before onResume and the account listener run, because
        // both read the username or credentials from it and it is lateinit.
        pinModule = AuthStore(applicationContext, DefaultComponentConfig())
        viewBinding =
            AutoFillBinding.inflate(layoutInflater).apply {
                // Relaunches the app with HANDLE_LOGOUT set, then resets the PIN attempt counter
                // and shows the not-logged-in screen. launchIntent throws when the package has no
                // launch intent, and nothing here catches it.
                pinScreen.logoutListener = {
                    val appIntent: Intent = launchIntent
                    /** tell the app to logout via Intent */
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appIntent.putExtra("HANDLE_LOGOUT", true)
                    startActivity(appIntent)
                    pinScreen.resetAttemptCount()
                    notLoggedInScreen.visibility = View.VISIBLE
                }
                // Only the entered PIN is passed on; the Credentials argument is ignored.
                pinScreen.verifyPinListener = { pin: String, _: Credentials ->
                    /** the pin entered by the user */
                    launchPinVerification(this@PasswordManagerAutoFillActivity, pin)
                }
                notLoggedInScreen.openAppListener = {
                    /** Launch the app via its launch intent */
                    val appIntent: Intent = launchIntent
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    appIntent.putExtra("AUTO_FILL_LOGIN", true)
                    startActivity(appIntent)
                }
            }
        // Inside this apply, viewBinding, options and databaseManager resolve to the component's
        // own lateinit fields, not the activity's. They must all be set here, before the adapter,
        // search watcher or setDomainSearch touch them.
        viewBinding.autoFillComponent.apply {
            options = DefaultComponentConfig()
            viewBinding = AccountListBinding.inflate(LayoutInflater.from(context))
            viewBinding.icon.setOnClickListener(
                ClearSearchClickListener(this@apply)
            )
            viewBinding.also {
                databaseManager = AppDatabaseHolder(context, options)
                it.recyclerView.layoutManager = LinearLayoutManager(context)
                resultsAdapter.visibilityListener = VisibilityToggle(this@apply)
                resultsAdapter.accountClickListener =
                    AccountSelectedListener(this@apply)
                it.recyclerView.adapter = resultsAdapter
                it.recyclerView.itemAnimator = DefaultItemAnimator()
                it.searchField.addTextChangedListener(
                    SearchTextWatcher(this@apply)
                )
            }
            // The inflated list layout becomes the FrameLayout's only child added here.
            addView(viewBinding.root)
        }
        // Called by AccountSelectedListener when the user picks an account from the list.
        viewBinding.autoFillComponent.accountSelectedListener = { account ->
            try {
                /** Finish this activity with an Autofill Dataset for the selected account. */
                val androidIds: Array<Parcelable>? =
                    intent.getParcelableArrayExtra("ids")
                val hints: Array<String>? = intent.getStringArrayExtra("hints")

                val credentials: Credentials? = pinModule.getCredentials()
                // If the ids, hints or stored credentials are missing, no result is set and the
                // activity stays open.
                if (androidIds != null && hints != null && credentials != null) {
                    val dataset: Dataset =
                        buildDataset(
                            this@PasswordManagerAutoFillActivity,
                            packageName,
                            androidIds,
                            hints,
                            credentials,
                            account,
                            DefaultComponentConfig()
                        )
                    /** We obtained our Autofill dataset => return to client  */
                    val mReplyIntent = Intent()
                    mReplyIntent.putExtra(
                        EXTRA_AUTHENTICATION_RESULT,
                        dataset
                    )
                    // RESULT_OK with the Dataset under EXTRA_AUTHENTICATION_RESULT hands the fill
                    // values back to the autofill framework.
                    setResult(RESULT_OK, mReplyIntent)
                    finish()
                }
            } catch (e: Exception) {
                // Any failure while building the Dataset is only printed, so the activity remains
                // open without a result.
                e.printStackTrace()
            }
        }
        setContentView(viewBinding.root)
        // The "domain" extra is optional; when present it pre-filters the account list and fills
        // the search field.
        val host = intent.getStringExtra("domain")
        host?.also {
            viewBinding.autoFillComponent.setDomainSearch(it)
        }
    }

    companion object {

        /**
         * The coroutine is launched with the activity's lifecycleScope context, so its Job is a
         * child of that scope's Job. It is therefore cancelled when the activity is destroyed,
         * despite using GlobalScope.launch.
         */
        fun launchPinVerification(activity: PasswordManagerAutoFillActivity, pin: String) =
            GlobalScope.launch(activity.lifecycleScope.coroutineContext) {
                /** launch a coroutine to verify the entered pin */
                VerifyPinCoroutine(activity, pin)()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the database opened by the AppDatabaseHolder created in onCreate; databaseManager
        // must have been set there or this throws.
        viewBinding.autoFillComponent.databaseManager.database.close()
    }

    override fun onResume() {
        // Read before super.onResume. True when an encrypted message is stored in "cryptor_prefs".
        // It both changes how the PIN screen is shown and gates the biometric prompt below.
        val isInitialLaunch: Boolean =
            hasEncryptedMessage(applicationContext, "cryptor_prefs")
        super.onResume()
        // A stored username means a logged-in user, so the PIN screen is shown; a null username
        // falls through to the not-logged-in screen.
        pinModule.getUsername()?.also { name: String ->
            viewBinding.notLoggedInScreen.visibility = View.GONE
            // Only the username is known at this point, so the Credentials passed to the PIN
            // screen carry the name alone.
            viewBinding.pinScreen.showScreen(
                PinScreen.ScreenType.VERIFY,
                Credentials(name, ""),
                isInitialLaunch, true
            )
            /**
             * Authenticate with biometry when an encrypted message is stored.
             */
            if (isInitialLaunch) {
                // A null load result skips the biometric prompt and leaves only PIN entry.
                loadEncryptedMessage(applicationContext, "cryptor_prefs")?.also { encryptedMsg ->
                    try {
                        authenticateWithEncryptedMessage(
                            this@PasswordManagerAutoFillActivity,
                            encryptedMsg,
                            BiometricAuthCallback(
                                this@PasswordManagerAutoFillActivity,
                                encryptedMsg
                            )
                        )
                    } catch (e: UnrecoverableKeyException) {
                        // An unrecoverable key cannot decrypt the stored message again, so the
                        // stored entry and key are removed and the user is notified. Any other
                        // exception is only printed.
                        clearBiometryKey()
                        AppUtils.notifyBiometryDisabled(applicationContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } ?: run {
            viewBinding.notLoggedInScreen.visibility = View.VISIBLE
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.hide()
    }

    /**
     * On API 23 and above, removes the stored preference entry with a synchronous commit, then
     * deletes the BiometryKey entry from AndroidKeyStore. The finally block deletes it whether or
     * not getKey throws. All errors are printed rather than rethrown. Below API 23 it does nothing
     * and returns Unit.
     */
    fun clearBiometryKey() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                /** Remove the stored entry from the preferences. */
                EncryptedPrefs.openEncryptedPrefs(applicationContext, "cryptor_prefs")
                    .edit().remove("60692eb6-e2ea-11eb-8d34-00155d66b226").commit()
                /** Delete the biometry key. */
                KeyStore.getInstance("AndroidKeyStore").apply {
                    // The AndroidKeyStore must be loaded, with a null parameter, before any key
                    // can be read or deleted.
                    load(null)
                    try {
                        getKey("BiometryKey", null) // throws if the key can no longer be recovered
                    } catch (e: UnrecoverableKeyException) {
                        deleteEntry("BiometryKey")
                    } catch (e: Exception) {
                        throw e
                    } finally {
                        deleteEntry("BiometryKey")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else Unit

    /**
     * Resolved on each access; it throws when the package manager has no launch intent for this
     * package.
     */
    val launchIntent: Intent
        get() {
            applicationContext.packageName.let {
                return packageManager.getLaunchIntentForPackage(it)
                    ?: throw Exception("Intent not found for package name: $it")
            }
        }
}
