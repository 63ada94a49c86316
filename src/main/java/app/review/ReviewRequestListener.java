package app.review;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import g.d.a.b.a.e.f_2;
import g.d.a.b.a.g.n;
import g.d.a.b.a.g.r;

import io.sentry.Sentry;

/**
 * Listener for InApp Review Request
 */
public final class ReviewRequestListener implements g.d.a.b.a.g.a {
    public final f_2 manager;
    public final Activity activity;

    public ReviewRequestListener(final f_2 manager, final Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void a(r task) {
        f_2 manager = this.manager;
        Activity activity = this.activity;
        i.i.b.e_2.e(manager, "$manager");
        i.i.b.e_2.e(activity, "$activity");
        i.i.b.e_2.e(task, "task");
        // Only a successful task carries a ReviewInfo. A failure is logged, and is reported to
        // Sentry only when Sentry is enabled.
        if (task.d()) {
            Object result = task.c();
            i.i.b.e_2.d(result, "task.result");
            ReviewInfo reviewInfo = ((ReviewInfo) result);
            r reviewFlowTask;
            // Both branches set reviewFlowTask, so the completion listener below is attached
            // exactly once.
            if (reviewInfo.c()) {
                // Complete the flow without launching the dialog
                reviewFlowTask = new r();
                reviewFlowTask.f(null);
            } else {
                // The dialog activity receives the confirmation intent, the current system UI
                // visibility flags and a receiver tied to completionTask.
                Intent reviewDialogIntent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                reviewDialogIntent.putExtra("confirmation_intent", reviewInfo.a());
                reviewDialogIntent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                n completionTask = new n();
                g.d.a.b.a.e.e_2 resultReceiver = new g.d.a.b.a.e.e_2(manager.b, completionTask);
                reviewDialogIntent.putExtra("result_receiver", resultReceiver);
                activity.startActivity(reviewDialogIntent);
                // This task is handed back right after startActivity, before the dialog has
                // finished.
                reviewFlowTask = completionTask.a;
            }

            i.i.b.e_2.d(reviewFlowTask, "manager.launchReviewFlow(activity, reviewInfo)");
            reviewFlowTask.a(new ReviewCompletedListener(activity)); // Handle task completion
        } else {
            Exception exception = task.b();
            if (exception != null) {
                Exception e = exception;
                i.i.b.e_2.e(e, "e");
                Log.e("Exception", e.getMessage(), e);
                if (Sentry.isEnabled()) {
                    Sentry.captureException(e);
                }
            } else {
                // A failed task with no exception is still logged and reported, under a generic
                // message.
                Exception e = new java.lang.Exception("Unknown review exception");
                i.i.b.e_2.e(e, "e");
                Log.e("Exception", e.getMessage(), e);
                if (Sentry.isEnabled()) {
                    Sentry.captureException(e);
                }
            }
        }
    }
}
