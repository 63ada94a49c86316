/*
 * Builds a prompt view by inflating a layout, checking that four required child views exist, and
 * wrapping them in a binding. Lookups run in a fixed order, and the first missing view ends
 * construction with a NullPointerException that names its resource. Once bound, the title gets the
 * app name substituted in, and three of the bound views get click listeners built with this view.
 * The inflated tree then becomes this FrameLayout's child.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.debug.overlay.AutoFillPrimaryClickListener
import app.debug.overlay.AutoFillSecondaryClickListener
import app.debug.overlay.LearnMoreClickListener
import app.ui.binding.EnableAutoFillBinding
import com.google.android.material.button.MaterialButton
import passwatch.co.R

class EnableAutoFillView : FrameLayout {
  private lateinit var binding: EnableAutoFillBinding
  @JvmField
  var onResultListener: ((String) -> Unit)? = null
  @JvmField
  var onEnableListener: (() -> Unit)? = null
  @JvmField
  var onSkipListener: (() -> Unit)? = null
  
  /**
   * Passes INITIAL_STATE, which is 0, as the default style attribute, so no theme attribute
   * supplies default styling.
   */
  constructor(context: Context, attrs: AttributeSet?): super(context, attrs, INITIAL_STATE) {
    LayoutInflater.from(context).apply {
      // Inflated without a parent, so nothing attaches it until addView at the end of this block.
      val root = inflate(R.layout.enable_auto_fill_view, null, false)
      // Id of the view being looked up, reported if it is missing
      var missingId = R.id.enable_auto_fill_button
      binding = root.let { rootView ->
        val id_enable_auto_fill_button = rootView.findViewById<MaterialButton>(R.id.enable_auto_fill_button)
        if (id_enable_auto_fill_button == null) return@let null
        missingId = R.id.enable_auto_fill_skip_button
        val id_enable_auto_fill_skip_button = rootView.findViewById<MaterialButton>(R.id.enable_auto_fill_skip_button)
        if (id_enable_auto_fill_skip_button == null) return@let null
        missingId = R.id.enable_auto_fill_title
        val id_enable_auto_fill_title = rootView.findViewById<TextView>(R.id.enable_auto_fill_title)
        if (id_enable_auto_fill_title == null) return@let null
        missingId = R.id.learn_more
        val id_learn_more = rootView.findViewById<Button>(R.id.learn_more)
        if (id_learn_more == null) return@let null
        // The cast throws ClassCastException if the layout's root is not a FrameLayout.
        EnableAutoFillBinding(rootView as FrameLayout, id_enable_auto_fill_button, id_enable_auto_fill_skip_button, id_enable_auto_fill_title, id_learn_more)
      } ?: let {
        val resourceName = root.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
      }
      
      binding.titleText.text = resources.getString(R.string.ENABLE_AUTOFILL_TITLE, resources.getString(R.string.app_name))
      
      binding.learnMoreButton.setOnClickListener(LearnMoreClickListener(context, this@EnableAutoFillView))
      binding.enableButton.setOnClickListener(AutoFillSecondaryClickListener(this@EnableAutoFillView))
      binding.skipButton.setOnClickListener(AutoFillPrimaryClickListener(this@EnableAutoFillView))
      addView(binding.root)
    }
  }
  
  companion object {
    const val INITIAL_STATE = 0 // attr
  }
}
