/*
 * Turns two notification broadcast actions into a launch of HomeActivity and ignores every other
 * action; action names are compared without regard to case. TWC_NOTIFICATION_ACTION opens a
 * tab/weather deep link built from the app's scheme string and copies all extras. The other action
 * forwards only the push-content bundle for HomeActivity to read.
 */
package com.cylara.news.news.notifications.airship.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cylara.news.HomeActivity
import com.nbcuni.nbcots.nbcdfw.android.R

class PushNotifyReceiver : BroadcastReceiver() {

    companion object {
        private const val TWC_NOTIFICATION_ACTION = "TWC_NOTIFICATION_ACTION"
        private const val PUSHNOTIFICATIONCONTENT = "push_notification_content"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val extras = intent.extras
        // A null action gives false for both comparisons, so the broadcast is ignored.
        if (action.equals("URBAN_NOTIFICATION_ACTION", true) || action.equals(TWC_NOTIFICATION_ACTION, true)) {
            val notifyIntent = Intent(context, HomeActivity::class.java)
            // The flags are separate bits, so adding them equals OR-ing them; NEW_TASK is required
            // because a receiver's context is not an activity.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            notifyIntent.action = Intent.ACTION_MAIN
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            if (TWC_NOTIFICATION_ACTION.equals(action, true)) {
                notifyIntent.data = Uri.parse("${context.getString(R.string.market_scheme)}://tab/weather")
                // Throws if the broadcast carried no extras.
                notifyIntent.putExtras(extras!!)
            } else {
                notifyIntent.putExtra(PUSHNOTIFICATIONCONTENT, intent.getBundleExtra(PUSHNOTIFICATIONCONTENT))
            }
            context.startActivity(notifyIntent)
        }
    }
}
