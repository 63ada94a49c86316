package app.debug.overlay;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final BiometryPromptDialog promptDialog;

    public DialogDismissClickListener(BiometryPromptDialog biometryPromptDialog) {
        this.promptDialog = biometryPromptDialog;
    }

    @Override
    public final void onClick(View view) {
        BiometryPromptDialog this$0 = this.promptDialog;
        int initialState = BiometryPromptDialog.defaultFlags;
        // Nothing happens while getDialog() is null. cancel() rather than dismiss() also triggers the
        // dialog's cancel listener.
        Dialog dialog = this$0.getDialog();
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
