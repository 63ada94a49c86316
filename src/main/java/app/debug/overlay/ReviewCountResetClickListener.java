/*
 * Resets the "review_count" entry in the app's default shared preferences to zero on every tap.
 * apply() updates the in-memory value at once and writes to disk in the background.
 */
package app.debug.overlay;

import android.view.View;

import androidx.preference.PreferenceManager;

public final class ReviewCountResetClickListener implements View.OnClickListener {
    public final DebugOverlay probeView;

    public ReviewCountResetClickListener(DebugOverlay probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        DebugOverlay this$0 = this.probeView;
        PreferenceManager.getDefaultSharedPreferences(this$0.getContext()).edit().putInt("review_count", 0).apply();
    }
}
