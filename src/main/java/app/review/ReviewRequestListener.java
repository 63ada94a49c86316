/*
 * Handles the result of a review-info request. On success it launches the review flow with the
 * activity and chains ReviewCompletedListener, which counts the completion. On failure it logs the
 * error and, when Sentry is enabled, also reports it there. Once the flow is launched, nothing
 * more happens here.
 */
package app.review;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import io.sentry.Sentry;

/**
 * Listener for InApp Review Request
 */
public final class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {
    public final ReviewManager manager;
    public final Activity activity;

    public ReviewRequestListener(final ReviewManager manager, final Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(@NonNull Task<ReviewInfo> task) {
        ReviewManager manager = this.manager;
        Activity activity = this.activity;
        // Only a successful task carries a ReviewInfo; calling getResult() on a failed task would
        // throw instead.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            // The review dialog activity gets the confirmation intent and reports back through the
            // returned task, which completes once the flow has finished.
            Task<Void> reviewFlowTask = manager.launchReviewFlow(activity, reviewInfo);
            reviewFlowTask.addOnCompleteListener(new ReviewCompletedListener(activity)); // Handle task completion
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                Exception e = exception;
                Log.e("Exception", e.getMessage(), e);
                // Capture happens only when the Sentry SDK is enabled; otherwise the error is only
                // written to the log.
                if (Sentry.isEnabled()) {
                    Sentry.captureException(e);
                }
            } else {
                // A failed task without an exception still gets one made here, so the log and
                // Sentry always receive a throwable with a message.
                Exception e = new java.lang.Exception("Unknown review exception");
                Log.e("Exception", e.getMessage(), e);
                if (Sentry.isEnabled()) {
                    Sentry.captureException(e);
                }
            }
        }
    }
}
