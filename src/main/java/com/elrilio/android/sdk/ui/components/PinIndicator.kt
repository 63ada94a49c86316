/*
 * Horizontally centered row of PIN dots. setMaxPinLength rebuilds the row with one empty dot per
 * position and records each dot in pinDots. setCurrentPinLength then fills the first n dots and
 * empties the rest. Only dots recorded in pinDots respond to setCurrentPinLength, so the four
 * preview dots added in edit mode never change.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import passwatch.co.R
import java.util.LinkedList

class PinIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    var pinContainer: LinearLayout
    private val emptyPinDrawable: Drawable?
    private val filledPinDrawable: Drawable?
    private val pinDots: LinkedList<View>

    /**
     * Inflates a new dot with the empty drawable on every read, so it must only be read after init
     * has set pinContainer and emptyPinDrawable.
     */
    private val pinDot: View
        get() {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.component_pin_dot, pinContainer, false)
            view.background = emptyPinDrawable
            return view
        }

    init {
        pinContainer = LinearLayout(context)
        emptyPinDrawable = ContextCompat.getDrawable(context, R.drawable.pin_empty)
        filledPinDrawable = ContextCompat.getDrawable(context, R.drawable.pin_full)
        pinDots = LinkedList()

        pinContainer.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER_HORIZONTAL
        )
        pinContainer.orientation = LinearLayout.HORIZONTAL
        addView(pinContainer)

        // Preview shown only in the layout editor; these dots are not added to pinDots.
        if (isInEditMode) {
            val layoutInflater = LayoutInflater.from(context)

            repeat(4) {
                val pinDot =
                    layoutInflater.inflate(R.layout.component_pin_dot, pinContainer, false)
                pinContainer.addView(pinDot)
            }
        }
    }

    /**
     * For example, with 4 dots and pinLength 2, dots 0 and 1 are filled and dots 2 and 3 are
     * empty. A length above the dot count fills every dot, and zero or a negative length fills
     * none.
     */
    fun setCurrentPinLength(pinLength: Int) {
        pinDots.forEachIndexed { index, pinDot ->
            if (index < pinLength) {
                pinDot.background = filledPinDrawable
            } else {
                pinDot.background = emptyPinDrawable
            }
        }
    }

    fun setMaxPinLength(maxPinLength: Int) {
        // Clearing both the views and the list first means a repeated call replaces the dots
        // instead of adding to them, and zero or a negative count leaves the row empty.
        pinContainer.removeAllViews()
        pinDots.clear()
        if (maxPinLength <= 0) return
        repeat(maxPinLength) {
            val pinDot = this.pinDot
            pinContainer.addView(pinDot)
            pinDots.add(pinDot)
        }
    }
}
