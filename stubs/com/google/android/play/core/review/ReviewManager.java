/* Stand-in for Google Play In-App Review (com.google.android.play.core.review), which needs the Play Store: see ReviewManagerFactory. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
