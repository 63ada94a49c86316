package app.debug.overlay;

import android.app.Dialog;
import android.view.View;

import i.i.b.Intrinsics;

public final class DialogDismissClickListener implements View.OnClickListener {
    public final BiometryPromptDialog promptDialog;

    public DialogDismissClickListener(BiometryPromptDialog biometryPromptDialog) {
        this.promptDialog = biometryPromptDialog;
    }

    @Override
    public final void onClick(View view) {
        BiometryPromptDialog this$0 = this.promptDialog;
        int initialState = BiometryPromptDialog.INITIAL_STATE;
        Intrinsics.e(this$0, "this$0");
        // Nothing happens while k0 is null. cancel() rather than dismiss() also triggers the
        // dialog's cancel listener.
        Dialog dialog = this$0.k0;
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
