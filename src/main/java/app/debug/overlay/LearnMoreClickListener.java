/*
 * Builds a localized help-page URL and hands it to the EnableAutoFillView's result callback. It
 * takes the app language from LocaleHelper and rewrites plain "en" as "en-US". A string switch
 * then maps the code to a numeric locale id. That id is formatted into a string resource together
 * with three fixed arguments. Nothing checks the result callback before the URL is built, so with
 * no callback set the work is done and the URL is dropped.
 */
package app.debug.overlay;

import android.content.Context;
import android.view.View;

import app.util.ui.LocaleHelper;

import com.elrilio.android.sdk.ui.views.EnableAutoFillView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import passwatch.co.R;

public final class LearnMoreClickListener implements View.OnClickListener {
    public final Context context;
    public final EnableAutoFillView autoFillView;

    public LearnMoreClickListener(Context context, EnableAutoFillView enableAutoFillView) {
        this.context = context;
        this.autoFillView = enableAutoFillView;
    }

    @Override
    public final void onClick(View view) {
        Context onClick$context = this.context;
        EnableAutoFillView this$0 = this.autoFillView;
        int onClick$arrowAnimDuration = EnableAutoFillView.INITIAL_STATE;
        // The language is looked up on each tap, not when the handler is created.
        String languageCode = LocaleHelper.INSTANCE.getLanguage(onClick$context);
        // Only the exact string "en" is rewritten. Codes such as "en-GB" pass through unchanged
        // and, having no case below, end up with the default id.
        if (Intrinsics.areEqual(languageCode, "en")) {
            languageCode = "en-US";
        }
        String it = languageCode;
        // Numeric locale id of the language; falls back to en-US (1033)
        Number languageNumericCode = 1033;
        // The switch picks a case by hashCode, and each case confirms with equals because
        // different strings can share a hash. A failed check breaks out and keeps 1033. Example:
        // "de" hashes to 3201, passes equals, and yields 1031. "pt" alone hashes to 3588, matches
        // no case, and keeps 1033.
        switch (it.hashCode()) {
            case 3141:
                if (!it.equals("bg")) {
                    break;
                }
                languageNumericCode = 1026;
                break;
            case 3184:
                if (!it.equals("cs")) {
                    break;
                }
                languageNumericCode = 1029;
                break;
            case 3197:
                if (!it.equals("da")) {
                    break;
                }
                languageNumericCode = 1030;
                break;
            case 3201:
                if (!it.equals("de")) {
                    break;
                }
                languageNumericCode = 1031;
                break;
            case 3239:
                if (!it.equals("el")) {
                    break;
                }
                languageNumericCode = 1032;
                break;
            case 3241:
                // This case leaves the value at 1033 because the equals result is not used.
                // "en-US", the form plain "en" was rewritten to, has no case of its own and also
                // stays at 1033.
                it.equals("en");
                break;
            case 3246:
                if (!it.equals("es")) {
                    break;
                }
                // Spanish without a region maps to 3082 here, while "es-CL" further down has its
                // own id, 13322.
                languageNumericCode = 3082;
                break;
            case 3247:
                if (!it.equals("et")) {
                    break;
                }
                languageNumericCode = 1061;
                break;
            case 3267:
                if (!it.equals("fi")) {
                    break;
                }
                languageNumericCode = 1035;
                break;
            case 3276:
                if (!it.equals("fr")) {
                    break;
                }
                languageNumericCode = 1036;
                break;
            case 3325:
                if (!it.equals("he")) {
                    break;
                }
                languageNumericCode = 1037;
                break;
            case 3338:
                if (!it.equals("hr")) {
                    break;
                }
                languageNumericCode = 1050;
                break;
            case 3341:
                if (!it.equals("hu")) {
                    break;
                }
                languageNumericCode = 1038;
                break;
            case 3355:
                if (!it.equals("id")) {
                    break;
                }
                languageNumericCode = 1057;
                break;
            case 3371:
                if (!it.equals("it")) {
                    break;
                }
                languageNumericCode = 1040;
                break;
            case 3383:
                if (!it.equals("ja")) {
                    break;
                }
                languageNumericCode = 1041;
                break;
            case 3424:
                if (!it.equals("kk")) {
                    break;
                }
                languageNumericCode = 1087;
                break;
            case 3428:
                if (!it.equals("ko")) {
                    break;
                }
                languageNumericCode = 1042;
                break;
            case 3464:
                if (!it.equals("lt")) {
                    break;
                }
                languageNumericCode = 1063;
                break;
            case 3466:
                if (!it.equals("lv")) {
                    break;
                }
                languageNumericCode = 1062;
                break;
            case 3508:
                if (!it.equals("nb")) {
                    break;
                }
                languageNumericCode = 1044;
                break;
            case 3518:
                if (!it.equals("nl")) {
                    break;
                }
                languageNumericCode = 1043;
                break;
            case 3580:
                if (!it.equals("pl")) {
                    break;
                }
                languageNumericCode = 1045;
                break;
            case 3645:
                if (!it.equals("ro")) {
                    break;
                }
                languageNumericCode = 1048;
                break;
            case 3651:
                if (!it.equals("ru")) {
                    break;
                }
                languageNumericCode = 1049;
                break;
            case 3669:
                if (!it.equals("sh")) {
                    break;
                }
                languageNumericCode = 2074;
                break;
            case 3672:
                if (!it.equals("sk")) {
                    break;
                }
                languageNumericCode = 1051;
                break;
            case 3673:
                if (!it.equals("sl")) {
                    break;
                }
                languageNumericCode = 1060;
                break;
            case 3700:
                if (!it.equals("th")) {
                    break;
                }
                languageNumericCode = 1054;
                break;
            case 3710:
                if (!it.equals("tr")) {
                    break;
                }
                languageNumericCode = 1055;
                break;
            case 3734:
                if (!it.equals("uk")) {
                    break;
                }
                languageNumericCode = 1058;
                break;
            case 3763:
                if (!it.equals("vi")) {
                    break;
                }
                languageNumericCode = 1066;
                break;
            // Region-qualified codes match only in this exact spelling and case. For example,
            // "pt-BR" gives 1046, while "pt-br" or plain "pt" fall back to 1033.
            case 93023166:
                if (!it.equals("ar-EG")) {
                    break;
                }
                languageNumericCode = 3073;
                break;
            case 96746984:
                if (!it.equals("es-CL")) {
                    break;
                }
                languageNumericCode = 13322;
                break;
            case 97640703:
                if (!it.equals("fr-CA")) {
                    break;
                }
                languageNumericCode = 3084;
                break;
            case 106935481:
                if (!it.equals("pt-BR")) {
                    break;
                }
                languageNumericCode = 1046;
                break;
            // The region part is lower case in this case, so only "sv-se" matches. "sv-SE" would
            // keep the default 1033.
            case 109767164:
                if (!it.equals("sv-se")) {
                    break;
                }
                languageNumericCode = 1053;
                break;
            case 115813226:
                if (!it.equals("zh-CN")) {
                    break;
                }
                languageNumericCode = 2052;
                break;
            case 115813762:
                if (!it.equals("zh-TW")) {
                    break;
                }
                languageNumericCode = 1028;
                break;
            default:
                break;
        }
        // The resource is formatted with four positional arguments in this order. toString on the
        // Number yields decimal text such as "1031" for German.
        String string = onClick$context.getResources().getString(R.string.sp_auto_fill_learn_more_url, "password_manager", "3", languageNumericCode.toString(), "getting_started_app");
        // The callback is read on each tap. When it is null, the formatted URL is discarded and
        // the tap has no visible effect.
        Function1<? super String, Unit> action1 = this$0.onResultListener;
        if (action1 != null) {
            action1.invoke(string);
        }
    }
}
