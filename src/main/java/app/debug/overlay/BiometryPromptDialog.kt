/*
 * Shows a dialog fragment built from the biometry prompt layout. onCreateView inflates the layout,
 * checks that each needed child view exists, wraps them in a binding, and hooks both buttons to
 * listener objects that receive this fragment. Callers set onCancelListener and onConfirmListener
 * before showing. onCancel runs the first when the dialog is cancelled, and taps outside cannot
 * cancel it.
 */
package app.debug.overlay

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.ui.binding.DialogButtonsBinding
import com.elrilio.android.sdk.ui.views.FormatTextView
import passwatch.co.R

class BiometryPromptDialog : DialogFragment() {

    private var binding: DialogButtonsBinding? = null
    var onCancelListener: (() -> Unit)? = null
    @JvmField
    var onConfirmListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.view_enable_biometry_prompt, container, false)
        // Each lookup fails fast with the resource name of the missing id, so a layout edit that
        // drops a view shows up the first time the dialog is displayed.
        val cancelBtn = rootView.findViewById<Button>(R.id.cancelBtn)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.cancelBtn)}")
        val divider = rootView.findViewById<View>(R.id.divider)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.divider)}")
        val enableBtn = rootView.findViewById<Button>(R.id.enableBtn)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.enableBtn)}")
        val imageView = rootView.findViewById<ImageView>(R.id.imageView)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.imageView)}")
        val textView3 = rootView.findViewById<FormatTextView>(R.id.textView3)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(R.id.textView3)}")
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        val dialogButtonsBinding = DialogButtonsBinding(rootView as LinearLayout, cancelBtn, divider, enableBtn, imageView, textView3)
        binding = dialogButtonsBinding

        // dialog is null when the fragment is not shown as a dialog, and the safe calls then skip
        // this setup.
        dialog?.setTitle("Fingerprint authentication")
        dialog?.setCanceledOnTouchOutside(false)

        dialogButtonsBinding.negativeButton.setOnClickListener(ScreenCallbackClickListener(this))
        dialogButtonsBinding.positiveButton.setOnClickListener(DialogDismissClickListener(this))
        return dialogButtonsBinding.root
    }

    override fun onCancel(dialog: DialogInterface) {
        onCancelListener?.invoke()
    }

    companion object {
        const val defaultFlags = 0
    }
}
