package app.debug.overlay;

import android.view.View;

import app.autofill.AppUtils;

import i.i.b.Intrinsics;

public final class SubmitTextClickListener implements View.OnClickListener {
    public final ProbeView probeView;

    public SubmitTextClickListener(ProbeView probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        ProbeView this$0 = this.probeView;
        Intrinsics.e(this$0, "this$0");
        // The field is read on the click thread before launching, so the task gets the text as it
        // was at the tap.
        String text = this$0.getViewBinding().inputField.getText().toString();
        AppUtils.launch$default(AppUtils.getScope(), null, null, new SendTextTask(this$0, text, null), 3, null);
    }
}
