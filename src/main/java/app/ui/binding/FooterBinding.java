/*
 * Holds a footer's root layout, its button and its label. Of the seven constructor arguments only
 * these three are stored; the inner layout, the guideline, the image and the first text view are
 * dropped.
 */
package app.ui.binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

public final class FooterBinding {
    public final ConstraintLayout root;
    public final Button button;
    public final TextView label;

    public FooterBinding(final ConstraintLayout root, final ConstraintLayout constraintLayout, final Guideline guideline, final ImageView imageView, final TextView textView, final Button button, final TextView label) {
        this.root = root;
        this.button = button;
        this.label = label;
    }
}
