/*
 * Sends the text typed in the overlay's input field. The text is read once on tap and handed to a
 * new SendTextTask. That task is launched as a coroutine on the shared app scope, so onClick
 * returns without waiting for the send.
 */
package app.debug.overlay;

import android.view.View;

import app.autofill.AppUtils;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SubmitTextClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;

    public SubmitTextClickListener(DebugOverlay probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay this$0 = this.probeView;
        // The text is copied now, so edits made while the send is in progress do not change what
        // this task sends.
        String text = this$0.getViewBinding().inputField.getText().toString();
        SendTextTask task = new SendTextTask(this$0, text);
        BuildersKt.launch(AppUtils.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> task.send(continuation));
    }
}
