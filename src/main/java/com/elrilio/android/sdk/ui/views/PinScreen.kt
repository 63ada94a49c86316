/*
 * Provides a four-slot PIN entry screen that runs in one of three modes set by showScreen. The
 * constructor inflates the layout and checks each required child in order. It then wires click
 * listeners and a keyboard change handler, all built with this view, and attaches the tree.
 * showScreen sets the title, colors and button visibility for the mode, and it must run before
 * onPinIncorrect, which branches on the stored screenType. Failed verifications are counted in the
 * default shared preferences, so the count survives across instances until resetAttemptCount
 * writes zero.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.auth.model.Credentials
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import app.debug.overlay.PinEntryHandler
import app.debug.overlay.PinScreenActionClickListener
import app.debug.overlay.PinScreenCallbackClickListener
import app.debug.overlay.PinScreenCancelClickListener
import app.debug.overlay.PinScreenCompleteClickListener
import app.ui.binding.KeyboardBinding
import app.ui.binding.PinBinding
import com.google.android.material.button.MaterialButton
import com.elrilio.android.sdk.ui.components.PinIndicator
import com.elrilio.android.sdk.ui.components.PinVerification
import com.elrilio.android.sdk.ui.components.ElriLioKeyboard
import passwatch.co.R

class PinScreen : FrameLayout {
  /**
   * Selects the title and visible buttons in showScreen and the recovery path in onPinIncorrect.
   */
  enum class ScreenType {
    CREATE, REENTER, VERIFY;
  }
  
  var createPinListener: ((String, Credentials) -> Unit)? = null
  var verifyPinListener: ((String, Credentials) -> Unit)? = null
  @JvmField
  var logoClickListener: (() -> Unit)? = null
  @JvmField
  var logoutListener: (() -> Unit)? = null
  @JvmField
  var onDismissListener: (() -> Unit)? = null
  /**
   * Cleared to null by CREATE, VERIFY and hideScreen, and after a wrong PIN in CREATE or VERIFY;
   * REENTER leaves it as it was.
   */
  var currentPin: String? = null
  var screenType: ScreenType? = null
  var pinHint: Credentials? = null
  /**
   * The setter mirrors the flag onto the submit button's visibility, so it must not be set before
   * the constructor has assigned binding.
   */
  var biometryEnabled = false
    set(value) {
      field = value
      if (value) binding.submitButton.visibility = View.VISIBLE
      else binding.submitButton.visibility = View.GONE
    }
  /**
   * Read only in VERIFY mode, where true keeps the back button invisible.
   */
  var skipAllowed = false
  lateinit var binding: PinBinding
  
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, INITIAL_STATE) {
    LayoutInflater.from(context).apply {
      val root = inflate(R.layout.view_pin, null, false)
      // Id of the view being looked up, reported if it is missing
      var missingId = R.id.biometryIconButton
      binding = root.let { rootView ->
        val biometryIconButton = rootView.findViewById<MaterialButton>(R.id.biometryIconButton)
        if (biometryIconButton == null) return@let null
        
        missingId = R.id.choose_pin_widget
        val choose_pin_widget = rootView.findViewById<PinIndicator>(R.id.choose_pin_widget)
        if (choose_pin_widget == null) return@let null
        
        missingId = R.id.logoutBtn
        val logoutBtn = rootView.findViewById<Button>(R.id.logoutBtn)
        if (logoutBtn == null) return@let null
        
        missingId = R.id.pin_keyboard_scaler
        val pin_keyboard_scaler = rootView.findViewById<View>(R.id.pin_keyboard_scaler)
        if (pin_keyboard_scaler == null) return@let null
        // These two views are looked up inside the keyboard container, not the root. Only the
        // keyboard is checked, and if it is absent the code throws at once instead of going
        // through the shared handler, so missingId is not updated for it.
        val id_linearLayout = pin_keyboard_scaler.findViewById<LinearLayout>(R.id.linearLayout)
        val id_pin_screen_keyboard = pin_keyboard_scaler.findViewById<ElriLioKeyboard>(R.id.pin_screen_keyboard)
        if (id_pin_screen_keyboard == null) let {
          val resourceName = pin_keyboard_scaler.getResources().getResourceName(R.id.pin_screen_keyboard)
          throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
        val keyboardBinding = KeyboardBinding(pin_keyboard_scaler, id_linearLayout, id_pin_screen_keyboard)
        
        missingId = R.id.pinScreenLogo
        val pinScreenLogo = rootView.findViewById<ImageView>(R.id.pinScreenLogo)
        if (pinScreenLogo == null) return@let null
        
        missingId = R.id.pin_verification_continuous
        val pin_verification_continuous = rootView.findViewById<PinVerification>(R.id.pin_verification_continuous)
        if (pin_verification_continuous == null) return@let null
        
        missingId = R.id.pin_verification_unique
        val pin_verification_unique = rootView.findViewById<PinVerification>(R.id.pin_verification_unique)
        if (pin_verification_unique == null) return@let null
        
        missingId = R.id.pin_verifications
        val pin_verifications = rootView.findViewById<LinearLayout>(R.id.pin_verifications)
        if (pin_verifications == null) return@let null
        
        missingId = R.id.repeatPinBtn
        val repeatPinBtn = rootView.findViewById<Button>(R.id.repeatPinBtn)
        if (repeatPinBtn == null) return@let null
        
        missingId = R.id.screen_title_pin
        val screen_title_pin = rootView.findViewById<AppCompatTextView>(R.id.screen_title_pin)
        if (screen_title_pin == null) return@let null
        
        missingId = R.id.user_email
        val id_user_email = rootView.findViewById<AppCompatTextView>(R.id.user_email)
        if (id_user_email == null) return@let null
        
        PinBinding(rootView as ConstraintLayout, biometryIconButton, choose_pin_widget, logoutBtn, keyboardBinding, pinScreenLogo, pin_verification_continuous, pin_verification_unique, pin_verifications, repeatPinBtn, screen_title_pin, id_user_email)
      } ?: let {
        val resourceName = root.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
      }
      // Caps the indicator at four slots; showScreen, hideScreen and onPinIncorrect reset its
      // filled count to 0.
      binding.pinIndicator.setMaxPinLength(4)
      binding.backButton.setOnClickListener(PinScreenCallbackClickListener(this@PinScreen))
      binding.resetButton.setOnClickListener(PinScreenActionClickListener(this@PinScreen))
      binding.submitButton.setOnClickListener(PinScreenCancelClickListener(this@PinScreen))
      binding.secondPinVerification.setTitle(context.getString(R.string.PIN_VALIDATION_UNIQUE_NUMBERS))
      binding.firstPinVerification.setTitle(context.getString(R.string.PIN_VALIDATION_NOT_CONTINUOUS_NUMBERS))
      binding.icon.setOnClickListener(PinScreenCompleteClickListener(this@PinScreen))
      binding.keyboardBinding.keyboard.onChangeListener = PinEntryHandler(this@PinScreen, context)
      addView(binding.root)
    }
  }
  
  fun clearVerifications() {
    binding.secondPinVerification.showIdle()
    binding.firstPinVerification.showIdle()
  }
  
  fun clearPinInput() {
    // Empties the keyboard's value; each caller resets the indicator's count separately.
    binding.keyboardBinding.keyboard.value = ""
  }
  
  fun resetAttemptCount() {
    // Writes 0 to the same preference key that onPinIncorrect increments and showScreen reads, so
    // the next VERIFY shows the normal title.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0).apply()
  }
  
  fun hideScreen() {
    currentPin = null
    binding.pinIndicator.setCurrentPinLength(0)
    visibility = View.GONE
  }
  
  /**
   * Both flags default to false, so a call that omits them hides the biometry button and, in
   * VERIFY, shows the back button.
   */
  fun showScreen(screenType: ScreenType?, pinHint: Credentials?, biometryEnabled: Boolean = false, skipAllowed: Boolean = false) {
    this.biometryEnabled = biometryEnabled
    this.screenType = screenType
    this.pinHint = pinHint
    this.skipAllowed = skipAllowed
    // Both buttons start hidden on every call. Only REENTER shows reset again and only VERIFY may
    // show back again, so visibility from an earlier mode never carries over.
    binding.backButton.visibility = View.INVISIBLE
    binding.resetButton.visibility = View.INVISIBLE
    when (this.screenType) {
      ScreenType.CREATE -> {
        clearVerifications()
        binding.buttonRow.visibility = View.VISIBLE
        binding.titleText.setText(R.string.PIN_SCREEN_CREATE_PIN)
        binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
        currentPin = null
      }
      ScreenType.REENTER -> {
        binding.buttonRow.visibility = View.GONE
        binding.resetButton.visibility = View.VISIBLE
        binding.titleText.setText(R.string.PIN_SCREEN_CONFIRM_PIN)
        binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
      }
      ScreenType.VERIFY -> {
        binding.buttonRow.visibility = View.GONE
        if (!this.skipAllowed) binding.backButton.visibility = View.VISIBLE
        // The stored count decides the title: with 2 or more earlier failures the user sees the
        // last-attempt warning in the error color, otherwise the normal prompt.
        val attemptCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0)
        if (attemptCount >= 2) {
          binding.titleText.setText(R.string.PIN_SCREEN_LAST_ATTEMPT)
          binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_error_color))
        } else {
          binding.titleText.setText(R.string.PIN_SCREEN_ENTER_PIN)
          binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_pin_title_default_color))
        }
        currentPin = null
      }
      else -> {
      }
    }
    // With no hint the subtitle is set to empty, so text from an earlier call does not remain.
    if (pinHint != null) binding.subtitleText.setText((pinHint.username))
    else binding.subtitleText.setText("")
    if (this.biometryEnabled) binding.submitButton.visibility = View.VISIBLE
    else binding.submitButton.visibility = View.GONE
    binding.pinIndicator.setCurrentPinLength(0)
    visibility = View.VISIBLE
  }
  
  /**
   * Handles a rejected PIN according to the current screenType; a null type does nothing.
   */
  fun onPinIncorrect() {
    when (screenType) {
      ScreenType.CREATE -> {
        binding.pinIndicator.setCurrentPinLength(0)
        clearPinInput()
        currentPin = null
      }
      ScreenType.REENTER -> {
        clearVerifications()
        binding.pinIndicator.setCurrentPinLength(0)
        clearPinInput()
        // Falls back to CREATE with the default flags, so biometry is hidden and skipAllowed
        // becomes false even if they were set before.
        showScreen(ScreenType.CREATE, pinHint)
      }
      ScreenType.VERIFY -> {
        binding.pinIndicator.setCurrentPinLength(0)
        clearPinInput()
        currentPin = null
        // Increments the stored failure count, then picks the outcome from the new value. Going
        // from 0 to 1 shows the incorrect-PIN title, 1 to 2 shows the last-attempt title, and a
        // third failure (2 to 3) calls logoutListener if one is set.
        var newCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", 0)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFERENCES_PIN_ATTEMPT_COUNT_KEY", ++newCount).apply()
        // The indicator shakes on every failure, including the one that leads to logout.
        shake(binding.pinIndicator)
        when {
          newCount < 2 -> {
            binding.titleText.setText(R.string.PIN_SCREEN_INCORRECT_PIN)
            binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_persian_red_color))
            binding.root.requestFocus()
          }
          newCount == 2 -> {
            binding.titleText.setText(R.string.PIN_SCREEN_LAST_ATTEMPT)
            binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.sp_persian_red_color))
            binding.root.requestFocus()
          }
          else -> {
            // The count is not reset here, so it stays at 3 or more until resetAttemptCount is
            // called.
            logoutListener?.invoke()
          }
        }
      }
      else -> {
      }
    }
  }
  
  // Resets the view's transformation, then plays a shake animation on it
  fun shake(view: View) {
    // Runs the Shake technique for 600 ms, starting after a 250 ms delay.
    YoYo.with(Techniques.Shake)
      .duration(600L)
      .delay(250L)
      .playOn(view)
  }
  
  companion object {
    /**
     * Passed as defStyleAttr; 0 means no theme attribute supplies default styling.
     */
    const val INITIAL_STATE = 0 // attr
  }
}
