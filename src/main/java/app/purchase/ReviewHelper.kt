/*
 * Asks Play for in-app review info and, once it arrives, immediately launches the review flow on
 * the same activity; failures at either step are only logged. The manager and info are kept in
 * singleton fields and replaced on each requestReviewInfo call.
 */
package app.purchase

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewHelper {

    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null
    fun requestReviewInfo(context: Activity) {
        // 创建review管理器实例
        reviewManager = ReviewManagerFactory.create(context)

        // 请求获取应用评价信息
        val request = reviewManager?.requestReviewFlow()
        // 设置请求完成的监听器
        request?.addOnCompleteListener { task ->
            onReviewInfoReady(context, task)
        }
    }

    // 应用评价信息请求完成后的回调方法
    private fun onReviewInfoReady(context: Activity, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            // 如果请求成功，保存获取到的评价信息
            reviewInfo = task.result

            // The flow starts from inside the completion callback, so one call to
            // requestReviewInfo runs the whole sequence.
            launchReviewFlow(context)

            Log.d("ReviewHelper", "init: get reviewInfo sucess")
        } else {
            // 如果请求失败，记录失败日志
            Log.d("ReviewHelper", "init: get reviewInfo failed")
        }
    }


    private fun launchReviewFlow(activity: Activity) {

        // Returns early unless both fields are set, which makes the !! below hold.
        if(reviewInfo == null || reviewManager == null) return

        val flow = reviewManager!!.launchReviewFlow(activity, reviewInfo!!)
        // 设置内部评价完成的监听器
        flow.addOnCompleteListener { task ->
            onReviewFlowLaunched(task)
        }

    }

    private fun onReviewFlowLaunched(task: Task<Void?>) {
        if (task.isSuccessful) {
            // 内部评价成功，记录日志
            Log.d("ReviewHelper", "innerReview: launchReviewFlow success")
        } else {
            // 内部评价失败，记录日志
            Log.d("ReviewHelper", "innerReview: launchReviewFlow failed")
        }
    }
}
