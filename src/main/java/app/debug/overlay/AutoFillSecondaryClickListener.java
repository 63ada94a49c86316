/*
 * Forwards a tap to the enable callback held by the given EnableAutoFillView. When that callback
 * is null, the tap does nothing.
 */
package app.debug.overlay;

import android.view.View;

import com.elrilio.android.sdk.ui.views.EnableAutoFillView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AutoFillSecondaryClickListener implements View.OnClickListener {
    public final EnableAutoFillView autoFillView;

    public AutoFillSecondaryClickListener(EnableAutoFillView enableAutoFillView) {
        this.autoFillView = enableAutoFillView;
    }

    @Override
    public final void onClick(View view) {
        EnableAutoFillView this$0 = this.autoFillView;
        int onClick$arrowAnimDuration = EnableAutoFillView.INITIAL_STATE;
        // The callback is read on each tap, so replacing it on the view takes effect at the next
        // click without recreating this handler.
        Function0<Unit> action0 = this$0.onEnableListener;
        if (action0 != null) {
            action0.invoke();
        }
    }
}
