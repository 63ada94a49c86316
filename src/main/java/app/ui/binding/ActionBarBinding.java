/*
 * Groups an action bar's root layout, three icons and a text label so callers reach them as
 * fields. The constructor only stores references and does no inflating or lookup.
 */
package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ActionBarBinding {
    public final LinearLayout root;
    public final ImageView iconOne;
    public final ImageView iconTwo;
    public final ImageView iconThree;
    public final TextView label;

    public ActionBarBinding(final LinearLayout root, final ImageView iconOne, final ImageView iconTwo, final ImageView iconThree, final TextView label) {
        this.root = root;
        this.iconOne = iconOne;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.label = label;
    }
}
