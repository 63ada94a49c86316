/*
 * Reads two string attributes and shows the first, used as a format pattern, with the second
 * substituted in; attribute 0 must be set or construction throws.
 */
package com.elrilio.android.sdk.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.pin.StyleAttributes

class FormatTextView(
  context: Context,
  attrs: AttributeSet,
) : AppCompatTextView(context, attrs) {
  init {
    context.obtainStyledAttributes(attrs, StyleAttributes.attributeIds).apply {
      var text = getString(0)
      val format = getString(1)
      text = String.format(text!!, format)
      setText(text)
      recycle()
    }
  }
}
