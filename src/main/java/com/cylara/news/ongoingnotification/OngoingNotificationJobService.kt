package com.cylara.news.ongoingnotification

import android.app.job.JobParameters
import android.app.job.JobService
import com.cylara.news.core.PreferenceStorage
import com.cylara.news.weather.OngoingNotification
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The periodic job (scheduleOngoingNotificationJob) that refreshes the ongoing weather notification. */
@AndroidEntryPoint(JobService::class)
class OngoingNotificationJobService : Hilt_OngoingNotificationJobService() {
    @Inject
    lateinit var ongoingNotification: OngoingNotification

    @Inject
    lateinit var preferenceStorage: PreferenceStorage

    override fun onStartJob(params: JobParameters?): Boolean {
        ongoingNotification.show(this, preferenceStorage)
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
