/*
 * Runs the refresh from the job's start callback and reports completion through jobFinished when
 * the refresh calls back.
 */
package com.cylara.news.ongoingnotification

import android.app.job.JobParameters
import android.app.job.JobService
import com.cylara.news.weather.OngoingNotification
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The periodic job (scheduleOngoingNotificationJob) that fetches the ongoing weather notification's conditions again. */
@AndroidEntryPoint(JobService::class)
class OngoingNotificationJobService : Hilt_OngoingNotificationJobService() {
    @Inject
    lateinit var ongoingNotification: OngoingNotification

    override fun onStartJob(params: JobParameters?): Boolean {
        ongoingNotification.refresh(this) { jobFinished(params, false) }
        // True tells the system the work continues after returning, so the job stays held until
        // jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
