package app.debug.overlay;

import android.view.View;

import i.i.b.Intrinsics;

public final class VisibilityToggleClickListener implements View.OnClickListener {
    public final ProbeView probeView;

    public VisibilityToggleClickListener(ProbeView probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        ProbeView visibilityToggleClickListener$owner = this.probeView;
        Intrinsics.e(visibilityToggleClickListener$owner, "this$0");
        // 0 is View.VISIBLE and 4 is View.INVISIBLE. Invisible keeps its layout space, so the
        // overlay does not shift. Any other state, including GONE, is made visible.
        if (visibilityToggleClickListener$owner.getViewBinding().contentContainer.getVisibility() == 0) {
            visibilityToggleClickListener$owner.getViewBinding().contentContainer.setVisibility(4);
        } else {
            visibilityToggleClickListener$owner.getViewBinding().contentContainer.setVisibility(0);
        }
    }
}
