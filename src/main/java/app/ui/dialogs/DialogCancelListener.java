/*
 * Stateless cancel listener whose single shared INSTANCE does nothing when a dialog is cancelled.
 */
package app.ui.dialogs;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public static final DialogCancelListener INSTANCE = new DialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
