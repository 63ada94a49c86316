/*
 * Toggles the overlay panel between visible and invisible on each tap. Invisible still keeps its
 * layout space. Any state other than visible, including gone, is switched to visible.
 */
package app.debug.overlay;

import android.view.View;

public final class VisibilityToggleClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;

    public VisibilityToggleClickListener(DebugOverlay probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay visibilityToggleClickListener$owner = this.probeView;
        // 0 is View.VISIBLE and 4 is View.INVISIBLE.
        if (visibilityToggleClickListener$owner.getViewBinding().debugOverlay.getVisibility() == 0) {
            visibilityToggleClickListener$owner.getViewBinding().debugOverlay.setVisibility(4);
        } else {
            visibilityToggleClickListener$owner.getViewBinding().debugOverlay.setVisibility(0);
        }
    }
}
