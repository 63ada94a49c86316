/*
 * Counts finished review flows in the app's default shared preferences under review_count, then
 * logs a verbose message. The task is never checked, so the count goes up whether or not the flow
 * succeeded.
 */
package app.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


/**
 * Listener for InApp Review Completed
 * <p>
 * Increments the stored review count
 */
public final class ReviewCompletedListener implements OnCompleteListener<Void> {

    public final Activity activity;


    public ReviewCompletedListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        Activity activity = this.activity;
        Context applicationContext = activity.getApplicationContext();
        // A missing key reads as 0, so the first completion stores 1. apply() writes the new value
        // asynchronously.
        int reviewCount = PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt("review_count", 0);
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putInt("review_count", reviewCount + 1).apply();
        Log.v("REVIEW", "Review flow completed");
    }
}
