/*
 * Builds a screen that asks the user to log in, from a layout whose root must be a
 * ConstraintLayout. Five child views are looked up in order, and the first missing one ends
 * construction with a NullPointerException that names it. The views that are found are wrapped in
 * a FooterBinding. The label and button text both get the app name inserted, and the button gets a
 * click listener built with this view. The inflated tree is then added as this FrameLayout's
 * child.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.debug.overlay.OpenAppClickListener
import app.ui.binding.FooterBinding
import passwatch.co.R

class NotLoggedInScreen : FrameLayout {
  private lateinit var binding: FooterBinding
  var openAppListener: (() -> Unit)? = null
  
  /**
   * Unlike the other views here, no default style attribute is passed.
   */
  constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
    LayoutInflater.from(context).apply {
      val root = inflate(R.layout.not_logged_in, null, false) as ConstraintLayout
      // Id of the view being looked up, reported if it is missing
      var missingId = R.id.guideline2
      binding = root.let { rootView ->
        val guideline2 = rootView.findViewById<Guideline>(R.id.guideline2)
        if (guideline2 == null) return@let null
        missingId = R.id.imageView6
        val imageView6 = rootView.findViewById<ImageView>(R.id.imageView6)
        if (imageView6 == null) return@let null
        missingId = R.id.not_logged_in_text
        val not_logged_in_text = rootView.findViewById<TextView>(R.id.not_logged_in_text)
        if (not_logged_in_text == null) return@let null
        missingId = R.id.open_app_btn
        val open_app_btn = rootView.findViewById<Button>(R.id.open_app_btn)
        if (open_app_btn == null) return@let null
        missingId = R.id.please_log_in_text
        val please_log_in_text = rootView.findViewById<TextView>(R.id.please_log_in_text)
        if (please_log_in_text == null) return@let null
        // The root is passed twice, so two of the binding's slots hold the same view.
        FooterBinding(rootView, rootView, guideline2, imageView6, not_logged_in_text, open_app_btn, please_log_in_text)
      } ?: let {
        val resourceName = root.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
      }
      val appName = context.getString(R.string.app_name)
      binding.label.text = context.getString(R.string.AUTOFILL_PLEASE_LOG_IN, appName)
      // String.format fills the placeholder the same way that getString with arguments does on the
      // line above.
      binding.button.text = String.format(context.getString(R.string.OPEN_APP), appName)
      binding.button.setOnClickListener(OpenAppClickListener(this@NotLoggedInScreen))
      addView(binding.root)
    }
  }
  
  companion object {
    const val INITIAL_STATE = 0
  }
}
