/*
 * Numeric keypad view that inflates a grid of ten digit buttons and a delete button and wires each
 * one to edit the typed string held in value. A digit button appends its decimal text, and the
 * delete button removes the last character. After every press, the new string goes to
 * onChangeListener. Nothing here caps the length, so a caller that needs a maximum must check it
 * in the listener.
 */
package com.elrilio.android.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.GridLayout
import app.ui.binding.KeyboardBinding
import com.google.android.material.button.MaterialButton
import passwatch.co.R

class ElriLioKeyboard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
): FrameLayout(context, attrs, 0) {
    companion object {
        /**
         * Digit sent by the 0 button, which appendDigit turns into the character "0".
         */
        const val DEFAULT_INT = 0
    }
    /**
     * Starts empty and is public, so assigning it directly changes the keypad state without
     * calling onChangeListener.
     */
    @JvmField
    var value : String = ""
    /**
     * Called after each press with the updated value, even when delete is pressed on an already
     * empty value.
     */
    @JvmField
    var onChangeListener: ((String) -> Unit)? = null
    private var binding : KeyboardBinding

    init {
        // Inflated with no parent, so the root gets no layout params from this view; addView below
        // attaches it.
        val holder = LayoutInflater.from(context).inflate(R.layout.component_numberic_keyboard, null, false)
        // Each lookup throws a NullPointerException that names the missing ID, so a layout lacking
        // any of these buttons fails when the view is built.
        val button0 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_0)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_0))
        val button1 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_1)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_1))
        val button2 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_2)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_2))
        val button3 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_3)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_3))
        val button4 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_4)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_4))
        val button5 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_5)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_5))
        val button6 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_6)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_6))
        val button7 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_7)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_7))
        val button8 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_8)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_8))
        val button9 = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_9)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_9))
        val buttonDelete = holder.findViewById<MaterialButton>(R.id.sp_keyboard_button_delete)
            ?: throw NullPointerException("Missing required view with ID: " + holder.resources.getResourceName(R.id.sp_keyboard_button_delete))
        // Throws ClassCastException unless the layout root is a GridLayout, the root type
        // KeyboardBinding is given.
        holder as GridLayout
        binding = KeyboardBinding(
            holder,
            button0,
            button1,
            button2,
            button3,
            button4,
            button5,
            button6,
            button7,
            button8,
            button9,
            buttonDelete
        )

        addView(holder)

        binding.button0.setOnClickListener { appendDigit(DEFAULT_INT) }
        binding.button1.setOnClickListener { appendDigit(1) }
        binding.button2.setOnClickListener { appendDigit(2) }
        binding.button3.setOnClickListener { appendDigit(3) }
        binding.button4.setOnClickListener { appendDigit(4) }
        binding.button5.setOnClickListener { appendDigit(5) }
        binding.button6.setOnClickListener { appendDigit(6) }
        binding.button7.setOnClickListener { appendDigit(7) }
        binding.button8.setOnClickListener { appendDigit(8) }
        binding.button9.setOnClickListener { appendDigit(9) }
        // dropLast(1) on an empty string returns an empty string, so delete at length zero leaves
        // value unchanged and still calls the listener.
        binding.buttonDelete.setOnClickListener { value = value.dropLast(1); onChangeListener?.invoke(value)}
    }

    /**
     * The Number is appended through its string form, so with value "12", appendDigit(3) gives
     * "123", and a two-digit number would add two characters.
     */
    fun appendDigit(digit: Number) {
        value += digit
        onChangeListener?.invoke(value)
    }
}
