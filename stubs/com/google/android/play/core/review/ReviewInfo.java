/* Stand-in for Google Play In-App Review (com.google.android.play.core.review), which needs the Play Store: see ReviewManagerFactory. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
