package app.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import g.d.a.b.a.g.r;

/**
 * Listener for InApp Review Completed
 * <p>
 * Increments the stored review count
 */
public final class ReviewCompletedListener implements g.d.a.b.a.g.a {

    public final Activity activity;


    public ReviewCompletedListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(r task) {
        Activity activity = this.activity;
        i.i.b.e_2.e(activity, "$activity");
        i.i.b.e_2.e(task, "it");
        Context applicationContext = activity.getApplicationContext();
        i.i.b.e_2.d(applicationContext, "activity.applicationContext");
        // A missing count reads as 0, so the first completed flow stores 1. The count is read and
        // written in two separate calls.
        int reviewCount = f.q.a.a(applicationContext).getInt("review_count", 0);
        f.q.a.a(applicationContext).edit().putInt("review_count", reviewCount + 1).apply();
        Log.v("REVIEW", "Review flow completed");
    }
}
