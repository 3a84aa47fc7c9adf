/*
 * Holds the settings screen's twenty-two views: the toolbar; the weather section with its
 * notification switch, alert interval row and temperature unit group; the video player switch; the
 * personal information row; and a column of link and version text views. bind resolves each of
 * them with requireViewById, so one missing id throws IllegalArgumentException and the screen gets
 * no binding at all.
 */
package com.cylara.news.home.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.nbcuni.nbcots.nbcdfw.android.R

/** Binds layout/settings_fragment. */
class SettingsFragmentBinding private constructor(
    private val rootView: View,
    val toolbar: MaterialToolbar,
    val weatherSectionHeader: TextView,
    val ongoingNotificationSwitch: SwitchCompat,
    val ongoingNotificationDivider: View,
    val alertWeatherNotificationInterval: LinearLayout,
    val alertWeatherNotificationIntervalValue: TextView,
    val alertWeatherNotificationDivider: View,
    val temperatureUnitGroup: RadioGroup,
    val weatherFormLink: TextView,
    val weatherSectionDivider: View,
    val videoPlayerSwitch: SwitchCompat,
    val doNotSellMyPersonalInfoButton: LinearLayout,
    val doNotSellMyPersonalInfoText: TextView,
    val doNotSellMyPersonalInfoIcon: ImageView,
    val termsOfService: TextView,
    val privacyPolicy: TextView,
    val caNotice: TextView,
    val adSolutions: TextView,
    val closedCaptioningFaq: TextView,
    val generalFeedback: TextView,
    val helpLink: TextView,
    val appVersionText: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SettingsFragmentBinding {
            val root = inflater.inflate(R.layout.settings_fragment, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = SettingsFragmentBinding(view, ViewCompat.requireViewById(view, R.id.toolbar), ViewCompat.requireViewById(view, R.id.weather_section_header), ViewCompat.requireViewById(view, R.id.ongoing_notification_switch), ViewCompat.requireViewById(view, R.id.ongoing_notification_divider), ViewCompat.requireViewById(view, R.id.alert_weather_notification_interval), ViewCompat.requireViewById(view, R.id.alert_weather_notification_interval_value), ViewCompat.requireViewById(view, R.id.alert_weather_notification_divider), ViewCompat.requireViewById(view, R.id.temperature_unit_group), ViewCompat.requireViewById(view, R.id.weather_form_link), ViewCompat.requireViewById(view, R.id.weather_section_divider), ViewCompat.requireViewById(view, R.id.video_player_switch), ViewCompat.requireViewById(view, R.id.do_not_sell_my_personal_info_button), ViewCompat.requireViewById(view, R.id.do_not_sell_my_personal_info_text), ViewCompat.requireViewById(view, R.id.do_not_sell_my_personal_info_icon), ViewCompat.requireViewById(view, R.id.terms_of_service), ViewCompat.requireViewById(view, R.id.privacy_policy), ViewCompat.requireViewById(view, R.id.ca_notice), ViewCompat.requireViewById(view, R.id.ad_solutions), ViewCompat.requireViewById(view, R.id.closed_captioning_faq), ViewCompat.requireViewById(view, R.id.general_feedback), ViewCompat.requireViewById(view, R.id.help_link), ViewCompat.requireViewById(view, R.id.app_version_text))
    }
}
