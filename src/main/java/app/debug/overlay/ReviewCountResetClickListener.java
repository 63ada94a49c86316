package app.debug.overlay;

import android.view.View;

import i.i.b.Intrinsics;

public final class ReviewCountResetClickListener implements View.OnClickListener {
    public final ProbeView probeView;

    public ReviewCountResetClickListener(ProbeView probeView) {
        this.probeView = probeView;
    }

    @Override
    public final void onClick(View view) {
        ProbeView this$0 = this.probeView;
        Intrinsics.e(this$0, "this$0");
        // Sets "review_count" back to 0. apply() updates memory at once and writes to disk in the
        // background.
        f.q.a.a(this$0.getContext()).edit().putInt("review_count", 0).apply();
    }
}
