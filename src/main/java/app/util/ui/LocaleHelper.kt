/*
 * Chooses the app's UI language and builds a context whose resources use it. getLanguage prefers a
 * language stored in default shared preferences, then a build-time default, then the system locale
 * matched against supportedLanguages, and falls back to en. wrapContext sets the JVM default
 * locale, returns a configuration context for that locale and stores the language, so later
 * getLanguage calls return it.
 */
package app.util.ui

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.preference.PreferenceManager
import passwatch.co.BuildConfig
import java.util.Locale

object LocaleHelper {
    /**
     * Tags are compared exactly as written, so region variants keep mixed case, such as es-MX and
     * pt-BR.
     */
    val supportedLanguages = "en,de,el,es,es-MX,fr,hu,it,ja,ko,nl,pl,pt,pt-BR,ro,sk,sv-SE,th,tr,vi".split(",")

    fun getLanguage(context: Context): String {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val selectedLanguage = preferences!!.getString("Locale.Helper.Selected.Language", null)

        selectedLanguage?.let {
            return selectedLanguage
        } ?: run {
            // Only a build value other than the literal default overrides the system locale.
            if (BuildConfig.DEFAULT_LANGUAGE != "default") {
                return BuildConfig.DEFAULT_LANGUAGE
            }
            // otherwise derive the language from the system locale

            val systemLocale = getSystemLocale()
            val systemLanguageCode = systemLocale.toLanguageTag()

            // For example, pt-BR matches exactly, while de-DE fails the first two checks and falls
            // back to its language, de. zh-CN matches nothing and ends at en.
            return if(supportedLanguages.contains(systemLanguageCode)) {
                systemLocale.toLanguageTag()
            } else if (supportedLanguages.contains(systemLanguageCode.lowercase())) {
                systemLocale.toLanguageTag().lowercase()
            } else if (supportedLanguages.contains(systemLocale.language)) {
                systemLocale.language
            } else {
                "en"
            }
        }
    }

    fun wrapContext(context: Context, language: String): Context {
        // A tag like pt-BR splits into language pt and country BR, and any third part is ignored.
        val localeList = language.split("-")

        // Because getSystemLocale returns Locale.getDefault, it reports this chosen locale from
        // now on, not the device setting.
        Locale.setDefault(
            if (localeList.size > 1) {
                Locale(
                    localeList[0],
                    localeList[1]
                ) // Element 0 is the locale language and element 1 is its country
            } else {
                Locale(localeList[0])
            }
        )

        val resources: Resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(Locale.getDefault())
        val ctx = context.createConfigurationContext(configuration)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences!!.edit()
        editor.putString("Locale.Helper.Selected.Language", language)
        editor.apply()

        return ctx
    }


    @Suppress("deprecation")
    fun getSystemLocale(): Locale{
        return Locale.getDefault()
    }
}
