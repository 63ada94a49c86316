/*
 * Builds the inline suggestion a keyboard shows for an autofill entry on Android 11 and later, in
 * the androidx v1 inline suggestion style.
 */
package app.autofill

import android.app.PendingIntent
import android.app.slice.Slice
import android.graphics.drawable.Icon
import android.os.Build
import android.view.autofill.AutofillId
import android.widget.inline.InlinePresentationSpec
import androidx.annotation.RequiresApi
import androidx.autofill.inline.UiVersions
import androidx.autofill.inline.v1.InlineSuggestionUi

@RequiresApi(Build.VERSION_CODES.R)
object InlineSuggestionFactory {
    /**
     * Builds the keyboard's suggestion chip, or null when the keyboard does not take the v1 style.
     */
    fun createSlice(
        spec: InlinePresentationSpec,
        title: String,
        subtitle: String,
        icon: Icon,
        autofillId: AutofillId?,
        clientLabel: String,
        authIntent: PendingIntent
    ): Slice? {
        // The spec's style bundle lists the UI versions the keyboard renders; without v1 there is
        // no slice to offer.
        if (!UiVersions.getVersions(spec.style).contains(UiVersions.INLINE_UI_VERSION_1)) return null
        val content = InlineSuggestionUi.newContentBuilder(authIntent)
            .setContentDescription(clientLabel)
            .setTitle(title)
            .setStartIcon(icon)
        // An empty subtitle is left out rather than set, so the chip shows the title alone.
        if (subtitle.isNotEmpty()) content.setSubtitle(subtitle)
        return content.build().slice
    }
}
