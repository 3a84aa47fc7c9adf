/*
 * Hands the periodic ongoing-notification job to the system JobScheduler. The job runs
 * OngoingNotificationJobService on any network connection and is kept across reboots. Its period
 * comes from the stored interval in minutes, and failed runs are retried with exponential backoff
 * starting at 180000 ms, which is three minutes.
 */
package com.cylara.news.core.extension

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.core.utils.MarketUtils
import com.cylara.news.ongoingnotification.OngoingNotificationJobService

/** Schedules the periodic ongoing-notification job when it is enabled. */
fun scheduleOngoingNotificationJob(
    context: Context,
    preferenceStorage: PreferenceStorage
) {
    // Disabled or sideloaded returns without scheduling; an already scheduled job is not cancelled
    // here.
    if (!preferenceStorage.isOngoingNotificationEnabled) return
    // Sideloaded installs never get the job, even with the setting on.
    if (MarketUtils.isSideloaded()) return

    val componentName = ComponentName(context, OngoingNotificationJobService::class.java)
    // Widened to Long before the multiplication, so even a large minute count cannot overflow Int.
    val minutes = preferenceStorage.ongoingNotificationInterval.toLong()
    // Example: 15 minutes gives 900000 ms. JobScheduler raises shorter periods to its 15 minute
    // minimum.
    val intervalMillis = minutes * 60L * 1000L

    // Fixed id 12, so scheduling again replaces the pending job.
    val jobBuilder = JobInfo.Builder(12, componentName)
        .setPeriodic(intervalMillis)
        .setBackoffCriteria(180000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        .setPersisted(true)

    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
        .schedule(jobBuilder.build())
}
