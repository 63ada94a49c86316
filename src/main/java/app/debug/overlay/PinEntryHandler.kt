/*
 * Reacts to each change of the typed PIN on a PinScreen. Two local checks flag weak PINs and drive
 * the first and second verification indicators, the pin indicator follows the length, and a
 * four-digit value is acted on according to screen type. CREATE refuses a flagged PIN, or else
 * stores it in pinScreen.currentPin and switches to REENTER. REENTER compares against that stored
 * value and hands a match to createPinListener, while VERIFY hands the value to verifyPinListener.
 * A fifth digit starts a new entry holding that digit alone.
 */
package app.debug.overlay

import android.content.Context
import androidx.core.content.ContextCompat
import com.elrilio.android.sdk.ui.views.PinScreen
import com.elrilio.android.sdk.ui.views.PinScreen.ScreenType
import passwatch.co.R

internal class PinEntryHandler(private val pinScreen: PinScreen, private val context: Context) : (String) -> Unit {

    override fun invoke(newPinValue: String) {
        // True when the digits run up or down one step at a time.
        fun adjacentDigitsAscending(pin: String): Boolean {
            // Character.getNumericValue maps '0'..'9' to 0..9. For example, "1234" gives [1,2,3,4]
            // and each next digit is one more, so ascending stays true. "4321" reversed is
            // [1,2,3,4], so descending stays true.
            val digits = pin.map { character -> Character.getNumericValue(character) }
            val flippedDigits = digits.reversed()
            var ascending = true
            var descending = true
            // The last index is skipped because it has no next digit to compare with.
            digits.forEachIndexed { index, digit ->
                if (index < digits.size - 1) {
                    if (digits[index + 1] != digit + 1) {
                        ascending = false
                    }
                    if (flippedDigits[index] != flippedDigits[index + 1] - 1) {
                        descending = false
                    }
                }
            }
            return ascending || descending
        }

        // Returns true when 4 or more digits form a run, which the caller rejects; firstPinVerification
        // shows showIdle() when short, showError() for a run, showSuccess() otherwise.
        fun pinLengthCriteriaIsValid(_newPinValue: String, _pinScreen: PinScreen): Boolean {
            val patternCriteriaIsValid: Boolean
            when {
                _newPinValue.count() < 4 -> {
                    patternCriteriaIsValid = false
                    _pinScreen.binding.firstPinVerification.showIdle()
                }
                adjacentDigitsAscending(_newPinValue) -> {
                    patternCriteriaIsValid = true
                    _pinScreen.binding.firstPinVerification.showError()
                }
                else -> {
                    patternCriteriaIsValid = false
                    _pinScreen.binding.firstPinVerification.showSuccess()
                }
            }
            return patternCriteriaIsValid
        }

        // Returns true when three or more digits hold fewer than three distinct characters. For
        // example, "1121" has the set {1,2} and is flagged. Under three digits it only resets the
        // indicator to idle.
        fun uniqueNumbersCriteriaIsValid(_newPinValue: String, _pinScreen: PinScreen): Boolean {
            val distinctCharsCountCriteriaIsValid: Boolean
            when {
                _newPinValue.count() < 3 -> {
                    distinctCharsCountCriteriaIsValid = false
                    _pinScreen.binding.secondPinVerification.showIdle()
                }
                _newPinValue.toSet().size < 3 -> {
                    distinctCharsCountCriteriaIsValid = true
                    _pinScreen.binding.secondPinVerification.showError()
                }
                else -> {
                    distinctCharsCountCriteriaIsValid = false
                    _pinScreen.binding.secondPinVerification.showSuccess()
                }
            }
            return distinctCharsCountCriteriaIsValid
        }

        // Both checks run before the length test, so the indicators update on every keystroke and
        // not only at four digits.
        val pinLengthCriteriaIsValid = pinLengthCriteriaIsValid(newPinValue, pinScreen)
        val uniqueNumbersCriteriaIsValid = uniqueNumbersCriteriaIsValid(newPinValue, pinScreen)
        pinScreen.binding.pinIndicator.setCurrentPinLength(newPinValue.length)
        if (newPinValue.length == 4) {
            // A flagged PIN is refused only on CREATE; on REENTER and VERIFY it falls through to
            // the screen handling below. For example, "1357" passes both checks, while "1234" and
            // "1121" are refused.
            if (pinLengthCriteriaIsValid || uniqueNumbersCriteriaIsValid) {
                if (pinScreen.screenType == ScreenType.CREATE) {
                    pinScreen.shake(pinScreen.binding.pinIndicator)
                    pinScreen.binding.titleText.setText(R.string.PIN_VALIDATION_DOESNT_MEET_CRITERIA)
                    pinScreen.binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_error_color))
                    pinScreen.binding.pinIndicator.setCurrentPinLength(0)
                    // Clearing the keyboard value restarts entry, and the return keeps the refused
                    // PIN out of currentPin.
                    pinScreen.binding.keyboardBinding.keyboard.value = ""
                    return
                }
            }
            when (pinScreen.screenType) {
                ScreenType.CREATE -> {
                    pinScreen.currentPin = newPinValue
                    pinScreen.showScreen(ScreenType.REENTER, pinScreen.pinHint)
                }
                ScreenType.REENTER -> {
                    // With no stored PIN there is nothing to compare, so the flow goes back to
                    // CREATE.
                    if (pinScreen.currentPin == null) {
                        pinScreen.showScreen(ScreenType.CREATE, pinScreen.pinHint)
                    } else if (pinScreen.currentPin != newPinValue) {
                        pinScreen.binding.pinIndicator.setCurrentPinLength(0)
                        pinScreen.shake(pinScreen.binding.pinIndicator)
                        pinScreen.binding.titleText.setText(R.string.PIN_SCREEN_NOT_SAME_PIN)
                        pinScreen.binding.titleText.setTextColor(ContextCompat.getColor(pinScreen.context, R.color.sp_persian_red_color))
                    } else {
                        // Without a pin hint, neither listener is called.
                        pinScreen.pinHint?.let {
                            pinScreen.createPinListener?.invoke(newPinValue, it)
                        }
                    }
                }
                ScreenType.VERIFY -> pinScreen.pinHint?.let {
                    pinScreen.verifyPinListener?.invoke(newPinValue, it)
                }
                else -> {
                }
            }
        }
        // Input past four digits keeps only the fifth character. For example, "13579" becomes "9"
        // with indicator length 1.
        if (newPinValue.length > 4) {
            pinScreen.clearVerifications()
            val newChar = newPinValue[4]
            pinScreen.binding.pinIndicator.setCurrentPinLength(1)
            pinScreen.binding.keyboardBinding.keyboard.value = "$newChar"
        }
    }
}
