/*
 * Answers autofill requests with one dataset that, when chosen, opens
 * PasswordManagerAutoFillActivity instead of filling values directly. onFillRequest takes the
 * newest view structure, lets FieldCollector map hints to AutofillIds and derives a domain.
 * createAuthIntent then packs the ids, hints and domain into a PendingIntent. Every field gets the
 * same popup, and on API 30+ with an inline request it also gets a keyboard chip carrying that
 * PendingIntent. pendingIntentIdCount is the only state kept between requests.
 */
package app.autofill

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.InlinePresentation
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.widget.RemoteViews

import androidx.annotation.RequiresApi

import com.elrilio.android.AutoFillService
import com.elrilio.android.sdk.autofill.PasswordManagerAutoFillActivity

import passwatch.co.R

@RequiresApi(Build.VERSION_CODES.O)
open class PasswordAutofillService : AutofillService() {
    /**
     * Request code for each PendingIntent, incremented on every call so intents differ and
     * FLAG_UPDATE_CURRENT never rewrites the extras of an earlier one.
     */
    var pendingIntentIdCount = 0

    /**
     * ids and hints are parallel arrays. Any failure is rethrown as a plain Exception carrying
     * only a message, and onFillRequest's catch handles it.
     */
    fun createAuthIntent(context: Context, ids: Array<AutofillId?>, hints: Array<String?>, domain: String): PendingIntent {
        return try {
            val intent = Intent(context, PasswordManagerAutoFillActivity::class.java)
            intent.putExtra("ids", ids)
            intent.putExtra("hints", hints)
            intent.putExtra("domain", domain)
            PendingIntent.getActivity(context, pendingIntentIdCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } catch (e: Exception) {
            throw Exception("UNABLE_TO_OPEN_ACTIVITY")
        }
    }

    override fun onFillRequest(fillRequest: FillRequest, cancellationSignal: CancellationSignal, fillCallback: FillCallback) {
        try {
            // The last fill context holds the screen currently being filled.
            val structure = fillRequest.fillContexts[fillRequest.fillContexts.size - 1].structure
            val packageName = structure.activityComponent.packageName

            // Skip this app and excluded apps
            if (packageName == this.packageName || AppUtils.isExcludedPackage(packageName!!)) {
                // A null response offers no suggestions for this app.
                fillCallback.onSuccess(null)
                return
            }
            val fieldCollector = FieldCollector(structure)

            //get usernames and passwords for autofill
            val fields = fieldCollector.collectFields()
            var domain = fieldCollector.domain

            //set application domain if no domain was found
            if (domain == null) {
                // Removes each "com." and ".android", so "com.example.android" splits into "",
                // "example", "" and joins to "example", while "org.foo.app" is left unchanged.
                domain = packageName.split(
                    "com.",
                    ".android"
                ).joinToString("")
            }

            //do not show dialog if no login or password input fields are found
            if (fields.isEmpty()) {
                fillCallback.onSuccess(null)
                return
            }
            val hints = arrayOfNulls<String>(fields.size)
            val ids: Array<AutofillId?> = arrayOfNulls(fields.size)
            val formDataset = Dataset.Builder()
            // One counter indexes both arrays, so hints[i] belongs to ids[i], in the map's
            // iteration order.
            var c = 0
            for (entry in fields.entries) {
                ids[c] = entry.value
                hints[c++] = entry.key
            }
            val name = applicationContext.getString(
                R.string.INLINE_AUTOFILL_TITLE,
                applicationContext.getString(
                    R.string.app_name
                )
            )
            val authIntent = createAuthIntent(this, ids, hints, domain)
            // With authentication set, choosing the dataset launches the activity rather than
            // filling the values set below.
            formDataset.setAuthentication(authIntent.intentSender)
            val presentation = RemoteViews(this.packageName, R.layout.autofill_popup)
            for (id in ids) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The let block ends in an if statement, so it yields Unit and never null. The
                    // run branch below executes only when there is no inline suggestions request.
                    fillRequest.inlineSuggestionsRequest?.let {
                        // Only the first presentation spec is used. If the slice is null, this id
                        // gets no value in the dataset.
                        val androidPresentation = InlineSuggestionFactory.createSlice(
                            spec = it.inlinePresentationSpecs[0],
                            title = name,
                            subtitle = "",
                            icon = Icon.createWithResource(applicationContext, R.drawable.icon_greyscale),
                            autofillId = null,
                            clientLabel = name,
                            authIntent = authIntent
                        )

                        // Add Inline Suggestion chip to keyboard
                        if (androidPresentation != null) {
                            val inlinePresentation = InlinePresentation(
                                androidPresentation,
                                it.inlinePresentationSpecs[0],
                                false
                            )

                            formDataset.setValue(id!!, AutofillValue.forText("authentication"), presentation, inlinePresentation)
                        }
                    } ?: run {
                        formDataset.setValue(
                            id!!,
                            AutofillValue.forText("authentication"),
                            presentation
                        )
                    }
                } else {
                    formDataset.setValue(
                        id!!,
                        AutofillValue.forText("authentication"),
                        presentation
                    )
                }
            }
            val response = FillResponse.Builder()
                .addDataset(formDataset.build())
                .build()
            fillCallback.onSuccess(response)
        } catch (e: Exception) {
            // Every exception ends the request with a failure message and is then passed to
            // autoFillOptions.onError. The cast requires the running service to be an
            // AutoFillService.
            fillCallback.onFailure("Auto fill error please contact support")
            (this as AutoFillService).autoFillOptions.onError(e)
        }
    }

    /**
     * Returns without calling saveCallback.
     */
    override fun onSaveRequest(saveRequest: SaveRequest, saveCallback: SaveCallback) {
        // Save requests are not handled
    }
}
