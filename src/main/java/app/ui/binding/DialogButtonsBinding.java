/*
 * Holds a dialog's root layout with its positive and negative buttons. The constructor also takes
 * a View, an ImageView and a FormatTextView, but it keeps only the root and the two buttons.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrilio.android.sdk.ui.views.FormatTextView;

public final class DialogButtonsBinding {
    public final LinearLayout root;
    public final Button positiveButton;
    public final Button negativeButton;

    public DialogButtonsBinding(final LinearLayout root, final Button positiveButton, final View view, final Button negativeButton, final ImageView imageView, final FormatTextView formatTextView) {
        this.root = root;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }
}
