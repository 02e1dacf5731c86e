package com.zaldenia.sdk;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zaldenia.sdk.model.listener.IPlayReviews;

/**
 * Google Play's in-app review: asks for the review flow and launches it. The listener hears
 * success once the flow has run, or failure when Play can't give one.
 */
public class PlayReviewsTools {

    public void requestReview(Activity activity, IPlayReviews listener) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                ReviewInfo reviewInfo = request.getResult();
                // reviewSuccess follows any completion of the launch, whatever its result. Play
                // never reports whether a review was written or the dialog shown.
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flow -> listener.reviewSuccess());
            } else {
                listener.reviewFail();
            }
        });
    }
}
