// Stand-in for Play Core in-app review: without the Play Store there is no review sheet, so a flow
// is handed out and its launch completes at once; a ReviewInfo can be launched only once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Task<ReviewInfo> task = new Task<>();
                task.setResult(new ReviewInfo());
                return task;
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Task<Void> task = new Task<>();
                if (reviewInfo != null && reviewInfo.use()) {
                    task.setResult(null);
                } else {
                    task.setException(new IllegalStateException("ReviewInfo is missing or already used"));
                }
                return task;
            }
        };
    }
}
