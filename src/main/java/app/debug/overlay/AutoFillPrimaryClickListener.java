package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.EnableAutoFillView;

import i.Unit;
import i.i.a.Function0;
import i.i.b.Intrinsics;

public final class AutoFillPrimaryClickListener implements View.OnClickListener {
    public final EnableAutoFillView autoFillView;

    public AutoFillPrimaryClickListener(EnableAutoFillView enableAutoFillView) {
        this.autoFillView = enableAutoFillView;
    }

    @Override
    public final void onClick(View view) {
        EnableAutoFillView this$0 = this.autoFillView;
        int onClick$arrowAnimDuration = EnableAutoFillView.INITIAL_STATE;
        Intrinsics.e(this$0, "this$0");
        // Invokes the skip listener if one is set; with none set, the click does nothing.
        Function0<Unit> action0 = this$0.onSkipListener;
        if (action0 != null) {
            action0.invoke();
        }
    }
}
