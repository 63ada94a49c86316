/*
 * Forwards a tap to the confirm callback stored on the given BiometryPromptDialog. The field is
 * read at click time, so a callback assigned after construction still runs. When it is null, the
 * tap does nothing.
 */
package app.debug.overlay;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScreenCallbackClickListener implements View.OnClickListener {
    public final BiometryPromptDialog promptDialog;

    public ScreenCallbackClickListener(BiometryPromptDialog biometryPromptDialog) {
        this.promptDialog = biometryPromptDialog;
    }

    @Override
    public final void onClick(View view) {
        BiometryPromptDialog this$0 = this.promptDialog;
        int initialState = BiometryPromptDialog.defaultFlags;
        Function0<Unit> action0 = this$0.onConfirmListener;
        if (action0 != null) {
            action0.invoke();
        }
    }
}
