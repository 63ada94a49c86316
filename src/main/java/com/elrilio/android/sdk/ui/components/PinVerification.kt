/*
 * Status line for PIN checking, made of an icon and a label. init inflates the layout, binds its
 * three icons and its text into an ActionBarBinding, and starts in the idle state. showError,
 * showIdle and showSuccess switch the visible icon and the label color. setTitle changes only the
 * text, so the title and the state can be set in either order.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.binding.ActionBarBinding
import passwatch.co.R

class PinVerification @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {
    var binding: ActionBarBinding
    val errorColor: Int
    val textColor: Int

    init {
        // Both colors are resolved once, here, and this view never looks them up again.
        errorColor = ContextCompat.getColor(context, R.color.sp_error_color)
        textColor = ContextCompat.getColor(context, R.color.sp_black)
        val holder = LayoutInflater.from(context)
            .inflate(R.layout.component_pin_verification, null, false)
        // A missing ID throws a NullPointerException that names it, so a layout lacking any of
        // these views fails when the view is built.
        val checkIcon = holder.findViewById<ImageView>(R.id.pinVerificationCheck)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.pinVerificationCheck))
        val crossIcon = holder.findViewById<ImageView>(R.id.pinVerificationCross)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.pinVerificationCross))
        val dotIcon = holder.findViewById<ImageView>(R.id.pinVerificationDot)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.pinVerificationDot))
        val verificationText = holder.findViewById<TextView>(R.id.verificationText)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.verificationText))
        // Throws ClassCastException unless the layout root is a LinearLayout.
        holder as LinearLayout

        // The icons are passed as cross, check, then dot, and the show methods reach them only
        // through the binding's iconOne, iconTwo and iconThree.
        binding = ActionBarBinding(
            holder,
            crossIcon,
            checkIcon,
            dotIcon,
            verificationText
        )

        addView(holder)
        // Sets a known starting state, with one icon visible and the normal text color, whatever
        // visibility the layout file gives the icons.
        showIdle()
    }

    /**
     * Each state shows exactly one icon: iconOne (the cross) for error, iconThree for idle,
     * iconTwo (the check) for success. Only error switches the label to errorColor; the others
     * restore textColor.
     */
    fun showError() {
        binding.iconOne.visibility = View.VISIBLE
        binding.iconThree.visibility = View.GONE
        binding.iconTwo.visibility = View.GONE
        binding.label.setTextColor(errorColor)
    }

    fun showIdle() {
        binding.iconOne.visibility = View.GONE
        binding.iconThree.visibility = View.VISIBLE
        binding.iconTwo.visibility = View.GONE
        binding.label.setTextColor(textColor)
    }

    fun showSuccess() {
        binding.iconOne.visibility = View.GONE
        binding.iconThree.visibility = View.GONE
        binding.iconTwo.visibility = View.VISIBLE
        binding.label.setTextColor(textColor)
    }

    /**
     * Leaves the color set by the last show call unchanged.
     */
    fun setTitle(title: String) {
        binding.label.text = title
    }
}
