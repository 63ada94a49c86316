/*
 * Stateless button-click listener whose single shared INSTANCE ignores every dialog button press
 * and its index.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final DialogClickListener INSTANCE = new DialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
    }
}
